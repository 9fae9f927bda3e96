/*
 * Callbacks an emoticon panel uses to report taps. ChatEditorView implements them: it inserts
 * normal emoticons into its text, sends custom ones at once and deletes on the delete button.
 */
package com.ray.antush.widgets.chat;

public interface OnEmoClickListener
{
	/*
	 * 普通表情的回调，第一个值表情的名字，第二个是一个Res资源
	 */
	public void onNormalEmoClick(String emo_name, int resId);
	/*
	 * 自定义表情的回调，第一个值为group_id，第二个值为emo_name
	 */
	public void onCustomEmoClick(String group_id, String emo_name);
	/*
	 * Delete按钮被点击的回调
	 */
	public void onDeleteButtonClick();
	/*
	 * 添加更多按钮被点击的回调
	 */
	public void onEmoAddMoreClick();
}
