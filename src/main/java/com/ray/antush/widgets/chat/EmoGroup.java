/*
 * Describes an emoticon group through public fields: count, page count, identifiers, type and
 * resource. getDefault builds the normal group with count 143, 7 pages and emoji_001 as its
 * resource, leaving url, id and name null and startIndex 0.
 */
package com.ray.antush.widgets.chat;

import com.ray.antush.R;

/**
 * 表情组数据
 *
 */
public class EmoGroup
{
	/*
	 * 表情的数量
	 */
	public int count;
	/*
	 * 表情的URL
	 */
	public String url;
	/*
	 * 表情组的ID
	 */
	public String id;
	/*
	 * 表情的名字
	 */
	public String name;
	/*
	 * 表情的页面数量
	 */
	public int page;
	/*
	 * 表情的起始位置的Id
	 */
	public int startIndex;
	/*
	 * 标识某个表情，比如是普通表情
	 */
	public EmoType type;
	
	/*
	 * 普通表情组的资源Id
	 */
	public int resId;
	
	public static EmoGroup getDefault()
	{
		EmoGroup group = new EmoGroup();
		group.count = 143;
		group.page = 7;
		group.type = EmoType.normal;
		group.resId = R.drawable.emoji_001;
		return group;
	}
}
