/*
 * Provides the chat input bar: an edit text, an emoticon panel, a plugin button and a send button
 * that swaps places with the plugin button depending on whether there is text. Text, emoticon
 * choices and button taps go out through the OnPluginListener set with setOnPluginListener.
 * initializeData must supply the keyboard manager and conversation type before any button is used.
 * A tap on send delivers the text at once, encrypted only in private conversations. In group
 * conversations a long press instead runs a Handler-driven countdown that fills two bars and sends
 * the text encrypted when it reaches 100; releasing earlier cancels the countdown.
 */
package com.ray.antush.widgets.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ray.antush.R;
import com.ray.antush.utils.EmoParser;

import io.rong.imlib.model.Conversation;

public class ChatEditorView extends RelativeLayout implements View.OnClickListener,OnEmoClickListener,TextWatcher
{

	//长按发送时的倒计时进度
	private  ProgressBar mChatEmoProgressBar;
	private  SeekBar mChatEmoSeekBar;
	private final int MSG_START = 4;
	private int mTime = 0;
	private boolean isEncrypt = true;
	private Conversation.ConversationType  conversationType;
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Each MSG_START tick raises the countdown by 10: arg1 0 gives 10 and arg1 9 gives
			// 100. The next tick is queued 100 ms later before the check, so 100 is reached about
			// 900 ms after the first tick. reSetProgress must remove that queued tick to stop the
			// loop.
			if (msg.what == MSG_START)
			{
				mChatEmoSeekBar.setVisibility(VISIBLE);
				mChatEmoProgressBar.setVisibility(VISIBLE);
				mTime = (msg.arg1 + 1) * 10;
				mChatEmoSeekBar.setProgress(mTime);
				mChatEmoProgressBar.setProgress(mTime);

				Message msg1 = mHandler.obtainMessage(MSG_START);
				msg1.arg1 = msg.arg1 + 1;
				mHandler.sendMessageDelayed(msg1, 100);
				// At 100 the text is sent encrypted whatever the conversation type, the field is
				// cleared, and the bars and pending ticks are reset.
				if (mTime ==100){
					isEncrypt = true;
					listener.onSendMsg(mChatEdt.getText(), isEncrypt);
					mChatEdt.setText(null);
					reSetProgress();
				}
			}
		}
	};
	/**
	 * Set by a group long press so that the click which follows the release cancels the countdown
	 * instead of sending.
	 */
	private boolean isLogClick = false;
	/**
	 * Pixel edge of inserted emoticon images: 25 dp scaled by density, for example 50 at density
	 * 2.0.
	 */
	private int mEmoSize;
	private InputMethodManager mKeyboardManager;
	private OnPluginListener listener;

	public EmoView mChatEmoView;
	private Button mChatSendBtn;
	private ImageButton mChatPluginBtn;
	private ImageButton mChatEmoBtn;
	public EditText mChatEdt;

	public ChatEditorView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initializeView();
	}

	public ChatEditorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeView();
	}

	public ChatEditorView(Context context)
	{
		super(context);
		initializeView();
	}

	@SuppressWarnings({"deprecation", "ResourceType"})
	private void initializeView()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.widget_chat_editor_pannel, this);
		mChatEdt = (EditText) findViewById(R.id.mChatEdt);
		mChatEmoProgressBar = (ProgressBar) findViewById(R.id.mChatEmoProgressBar);
		mChatEmoSeekBar = (SeekBar) findViewById(R.id.mChatEmoSeekBar);
		mChatEmoSeekBar.setMax(100);
		mChatEmoSeekBar.setProgress(0);
		mChatEdt.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (mChatEmoView.getVisibility() == View.VISIBLE)
				{
					mChatEmoView.setVisibility(View.GONE);
				}
				listener.scrollBottom();
				// Returning false lets the edit text still handle the touch, so the cursor moves
				// and the keyboard opens after the panel is hidden.
				return false;
			}
		});
		mChatEdt.addTextChangedListener(this);
		mChatEmoBtn = (ImageButton) findViewById(R.id.mChatEmoBtn);
		mChatEmoBtn.setOnClickListener(this);

		mChatPluginBtn = (ImageButton) findViewById(R.id.mChatPluginBtn);
		mChatPluginBtn.setOnClickListener(this);
		mChatSendBtn = (Button) findViewById(R.id.mChatSendBtn);
		mChatSendBtn.setOnClickListener(this);
		mChatEmoView = (EmoView) findViewById(R.id.mChatEmoView);
		mChatEmoView.initializeData(this);
		float density = getResources().getDisplayMetrics().density;
		mEmoSize = (int) (25 * density);

		mChatSendBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Only group conversations start the countdown. In other conversation types
				// nothing happens here, and the release click sends normally.
				if (Conversation.ConversationType.GROUP.equals(conversationType)){
					if (mChatEdt.getText().toString().trim() != null){
						isLogClick = true;
						Message msg = mHandler.obtainMessage(MSG_START);
						msg.arg1 = 0;
						mHandler.sendMessage(msg);
					}
				}
				// Returning false leaves the long press unconsumed, so Android still delivers a
				// click on release; onClick relies on that click to cancel the countdown.
				return false;
			}
		});
	}

	public void initializeData(InputMethodManager manager , Conversation.ConversationType onver)
	{
		mKeyboardManager = manager;
		conversationType = onver;
	}

	public void closePannel()
	{
		if (mChatEmoView.getVisibility() == View.VISIBLE)
		{
			mChatEmoView.setVisibility(View.GONE);
		}
		// mKeyboardManager comes from initializeData, which must have been called first.
		if (mKeyboardManager.isActive())
		{
			mKeyboardManager.hideSoftInputFromWindow(mChatEdt.getWindowToken(), 0);
		}
	}

	public void setOnPluginListener(OnPluginListener olistener)
	{
		listener = olistener;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.mChatEmoBtn:
				// Opening the panel hides the soft keyboard, while closing it leaves the keyboard
				// alone; in both cases the listener is asked to scroll to the bottom.
				if (mChatEmoView.getVisibility() == View.GONE)
				{
					mKeyboardManager.hideSoftInputFromWindow(mChatEdt.getWindowToken(), 0);
					mChatEmoView.setVisibility(View.VISIBLE);
				} else
				{
					mChatEmoView.setVisibility(View.GONE);
				}
				listener.scrollBottom();
				break;

			case R.id.mChatPluginBtn:
				mKeyboardManager.hideSoftInputFromWindow(mChatEdt.getWindowToken(), 0);
				mChatEmoView.setVisibility(View.GONE);
				listener.onImgPluginClicked();
				break;

			case R.id.mChatSendBtn:
				// A click that follows a long press only cancels the countdown. isLogClick is
				// cleared after either branch, so the next plain tap sends again.
				if(!isLogClick && mChatEdt.getText().toString() != null) {
					// Encryption follows the conversation type, compared by name: PRIVATE sends
					// encrypted and every other type sends plain.
					if (Conversation.ConversationType.PRIVATE.getName().equals(conversationType.getName())) {
						isEncrypt = true;
					} else {
						isEncrypt = false;
					}
					listener.onSendMsg(mChatEdt.getText(), isEncrypt);
					mChatEdt.setText(null);
				}else {
					reSetProgress();
				}
				isLogClick = false;
				break;
		}
	}

	@Override
	public void onDeleteButtonClick()
	{
		// A DEL press-and-release pair lets the edit text run its own backspace handling at the
		// cursor, just as a keyboard delete would.
		mChatEdt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		mChatEdt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}

	@Override
	public void onEmoAddMoreClick()
	{
		
	}
	

	@SuppressLint("NewApi")
	@Override
	public void onNormalEmoClick(String emo,int resId)
	{
		Editable editable = mChatEdt.getText();
		int index = mChatEdt.getSelectionEnd();
		// The emoticon is stored in the text as the token #[name.png]#, with one ImageSpan
		// covering the whole token so it shows as a single image. For example, smile becomes
		// #[smile.png]#, which is 13 characters.
		String s = "#[" + emo + ".png]#";
		
		SpannableStringBuilder builder = new SpannableStringBuilder(s);
		Drawable d = getResources().getDrawable(resId);
		d.setBounds(0, 0, mEmoSize, mEmoSize);
		ImageSpan span = new ImageSpan(d);
		builder.setSpan(span, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Inside the text the token is inserted at the cursor; at the end it is appended. The
		// cursor then jumps past the token, for example from 4 to 17 for smile.
		if (index < mChatEdt.length())
		{
			editable.insert(index, builder);
		} else
		{
			editable.append(builder);
		}
		mChatEdt.setSelection(index + s.length());
	}

	@Override
	public void onCustomEmoClick(String group_id, String emo_name)
	{
		// Custom emoticons are not inserted into the text; they are sent at once as
		// group_id:emo_name.
		listener.onSendEmo(group_id + ":" + emo_name);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// The send button shows only while there is text; an empty field shows the plugin button
		// instead.
		if (s.length() > 0)
		{
			
			mChatSendBtn.setVisibility(View.VISIBLE);
			mChatPluginBtn.setVisibility(View.GONE);
		}
		else
		{
			mChatPluginBtn.setVisibility(View.VISIBLE);
			mChatSendBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides and zeroes both bars and removes any queued MSG_START tick, which is what ends the
	 * countdown loop.
	 */
	private void reSetProgress() {
		mChatEmoSeekBar.setProgress(0);
		mChatEmoSeekBar.setVisibility(View.GONE);
		mChatEmoProgressBar.setProgress(0);
		mChatEmoProgressBar.setVisibility(View.GONE);
		mTime = 0;
		mHandler.removeMessages(MSG_START);
	}

	public interface OnPluginListener
	{
		public void onImgPluginClicked();
		public void onSendMsg(CharSequence text,boolean isEncrypt);
		public void onSendEmo(String group_id_emo_name);
		public void scrollBottom();
	}

	public String getChatEdtText(){
		// The text is trimmed, so input made only of spaces yields an empty string.
		return mChatEdt.getText().toString().trim();
	}

	public void setChatEdtText(final String text){
		if (text != null) {
			// A null argument is ignored; otherwise the text is passed through EmoParser before it
			// is shown.
			mChatEdt.setText(EmoParser.parseEmo(getContext(), text));
		}
	}
}
