/*
 * Runs a private chat screen with one contact, identified by the "targetId" extra: it loads that
 * conversation from the IM client, filters each message through a receipt table, and shows it in a
 * pull-to-refresh list. The adapter and this activity share one `messages` list, with `msgSet`
 * holding the ids already added; `initChatList` and `checkMessage` fill that list, while the
 * broadcast receiver, `sendHandler` and the countdown timers add to it or remove from it. A
 * received text stays hidden until tapped, then counts down and is deleted. An emoji panel writes
 * `#[name]#` tokens drawn as images into the input, and the draft is saved whenever the user
 * leaves. `onCreate` must run `initData`, then `initView`, then `handleData`, because later steps
 * use the list, the adapter and the views that earlier ones create.
 */
package com.ray.antush.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.constant.Constant;
import com.ray.antush.constant.ConstantEnum;
import com.ray.antush.core.view.CommonDialog;
import com.ray.antush.widgets.MySpannableStringBuilder;
import com.ray.antush.core.view.SendFailDialog;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.db.LogInfoService;
import com.ray.antush.db.MsgDraftInfoDao;
import com.ray.antush.db.MsgRecInfoDao;
import com.ray.antush.db.RyConversationInfoDao;
import com.ray.antush.db.RymessageFileInfoDAO;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.im.model.MsgDraftInfo;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.share.adapter.FaceGVAdapter;
import com.ray.antush.share.adapter.FaceVPAdapter;
import com.ray.antush.share.adapter.MessageAdapter;
import com.ray.antush.util.RongIMUtil;
import com.ray.antush.utils.Utils;
import com.ray.antush.view.PopuwindowDialog;
import com.ray.antush.view.xlistview.XListView;
import com.ray.antush.utils.DateUtil;
import com.ray.core.util.DigitUtil;
import com.ray.core.util.FileTool;
import com.ray.core.util.RongyunUtil;
import com.ray.core.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.RongIMClient;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is also the pull-to-refresh listener of the message list; only `onRefresh` does
 * work, loading older history.
 */
public class ShareDialoguActivity extends ShareBaseActivity implements XListView.IXListViewListener {
	/*********** 图片 ******************/
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/************************************/
	private InputMethodManager imm;
	private View mView;
	/**
	 * Backing list handed to `MessageAdapter`; the adapter and this activity mutate the same
	 * instance, so clearing it here empties the screen once the adapter is notified.
	 */
	private List<RongIMClient.Message> messages = null;
	private Context context = this;
	/**
	 * Message ids (as strings) already placed in `messages`, used by `checkMessage` to skip
	 * duplicates when the same history is fetched again.
	 */
	private Set<String> msgSet = null;
	private MessageAdapter adapter;
	private XListView listView;
	private Button messageInput;
	private EditText context_edit;
	private Button facepic_Btn;
	/**
	 * Becomes true after the first pull-to-refresh; from then on every countdown tick also calls
	 * `notifyDataSetChanged`.
	 */
	private boolean flag = false;
	/**
	 * Id of the last message handled by `initChatList`; it anchors the next `getHistoryMessages`
	 * call that pages further back.
	 */
	private int lastMessageId = 0;
	/**********************************************/
	private LinearLayout chat_face_container;
	private LinearLayout mDotsLayout;
	private ViewPager mViewPager;
	/**
	 * Six columns by four rows per emoji page; one of the 24 cells is kept for the delete icon,
	 * leaving 23 emoji per page.
	 */
	private int columns = 6;
	private int rows = 4;
	private List<View> views = null;
	// 表情列表
	private List<String> staticFacesList;
	private String facepng = "face/png/";
	/********************************************************************************/
	private PopuwindowDialog dialog;
	private ImageView persiondata;
	private Dialog first_dialog = null;
	private ImageView knoew_iv; // 第一次提示
	private RelativeLayout screenshot_layout;
	private TextView screenshot_tv;
	private ImageView cancle_iv;
	private ArrayList<Long> timeList = new ArrayList<Long>();
	public TextView destroynotice_tv;
	/**
	 * Sent time of the last message that got a time header; a new message more than 120000 ms (two
	 * minutes) later gets a header of its own.
	 */
	public long lastNewReceiveTime = 0l;
	/**
	 * Adapter data as it was before `initChatList` last replaced it; it stays null if no history
	 * has been loaded, which `firstReminder` checks.
	 */
	private List<RongIMClient.Message> messageList = null;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The same button sends typed text or, when the input is empty, opens the secret album; it
		// first requires a network connection and an initialised IM client, and starts a reconnect
		// if the client is not ready.
		case R.id.picsend_Btn:
			boolean isConnctionNet = isConnectingToInternet(context);
			if (!isConnctionNet) {
				showToast("网络连接失败,请检查网络！", 0);
				break;
			} else if (!RongIMUtil.getInstance(context).isInit()) {
				showToast("连接服务器失败,请稍后再试！", 0);
				initRongyun();
				break;
			}
			String msgContent = context_edit.getText().toString().trim();
			if (msgContent.trim().length() != 0) {
				sendMessage();
			} else {
				// Resets the button to its picture style before leaving for the album screen.
				initeSendBtn(false);
				Intent mIntent = new Intent(new Intent(this, SecreteAlbumActivity.class));
				mIntent.putExtra("targetId", targetId);
				startActivity(mIntent);
			}
			
			break;
		case R.id.context_edit:
			// Tapping the input hides the emoji panel so that it and the soft keyboard are not
			// shown together.
			if (chat_face_container.getVisibility() == View.VISIBLE) {
				chat_face_container.setVisibility(View.GONE);
			}
			break;
		case R.id.facepic_Btn:
			// Closes the keyboard before toggling, so opening the emoji panel never stacks it
			// under the keyboard.
			closeSoftKeyboard();
			if (chat_face_container.getVisibility() == View.GONE) {
				chat_face_container.setVisibility(View.VISIBLE);
			} else {
				chat_face_container.setVisibility(View.GONE);
			}
			break;
		case R.id.screenshot_layout:
			screenshot_layout.setVisibility(View.GONE);
			break;
		case R.id.cancle_iv:
			screenshot_layout.setVisibility(View.GONE);
			break;
		default:

			break;
		}

	}

	// 传递过来的参数******************
	private String targetId;
	private CtsInfo ctsInfo;
	/*****************/
	private MsgDraftInfo draftInfo;
	private String draft;

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_sharedialogue);
		// FLAG_SECURE stops the window content from appearing in screenshots or screen recordings
		// while this setting is on.
		if (Constant.IS_SCREEN) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		mView = getWindow().peekDecorView();
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		// targetId is held per instance, so each open screen keeps its own contact.
		targetId = getIntent().getStringExtra("targetId");
		// A missing or non-numeric "receiveTime" extra parses to 0, so the first message received
		// gets a time header.
		String receiveTimeStr = getIntent().getStringExtra("receiveTime");
		lastNewReceiveTime = DigitUtil.parseToLong(receiveTimeStr, 0l);
		//查询当前会话对象的信息
		if (ctsInfo == null) {
			ctsInfo = CtsInfoDAO.getInstance(context).getCtsInfoByGuid(
					MyLocalInfo.uid, targetId);
			// 如果本地没有的话，再调用网络接口获取
			if (ctsInfo == null) {
				// Contact not stored locally: the result arrives later in `ctsHandler` under what
				// code 101001, which fills in the title and the adapter.
				RequestHandler.getCtsInfo(context, ctsHandler, null, targetId, "2");
			}
		}
		
		// Makes sure the contact's public certificate is cached before any message is exchanged.
		initFriendCert(targetId, ctsInfo);

		// `initData` must create `messages` before `initView` builds the adapter on it and loads
		// history.
		initData();
		initTitle();
		initView();
		// Runs after `initView`, because the reminder is shown only when `loadDataInit` left
		// `messageList` null, meaning nothing was loaded.
		firstReminder();
		// Adds the first scripted assistant message, the item at index 0, when this is the first
		// chat with the assistant contact.
		atsFirstDialog(0);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.broadcastAction);
		intentFilter.addAction(Constant.broadcastAction_rec);
		// On API 33 and above the receiver is registered as not exported, so only broadcasts from
		// inside the app reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mRefreshBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		}
		// Placed after `initView` because restoring the draft writes into `context_edit` and
		// restyles `messageInput`.
		handleData();
		if (!RongIMUtil.getInstance(context).isInit()) {
			initRongyun();
		}
		// Clears the timestamp marker that `initChatList` set while loading, so the next load
		// measures time gaps from scratch.
		lastTime = 0l;
	}
	/**
	 * 
	 * @Function: ShareDialoguActivity.java 
	 * @Description: Ats私信功能开启后，首屏提示
	 */
	private boolean ananDialog = false;
	/**
	 * One-time start of the assistant script: for the assistant target, when the stored flag is
	 * still false, it inserts `Constant.atsMsg[pst]` as a received local message and resets the
	 * sequence counter to 0, so `atsMsg` continues from index 1.
	 */
	private void atsFirstDialog(int pst) {
		ananDialog = MyLocalInfo.getAtsChatFlag(this);
		if (!ananDialog) {
			// 第一次
			if (ConstantEnum.SysLinkMan.TIYAN.getGuid().equals(targetId)) {
				MyLocalInfo.setAtsChatFlag(this, true);
				AtsMessage content = new AtsMessage();
				content.setContent(Constant.atsMsg[pst]);
				content.setGuid("0");
				content.setPushContent("0");
				RongIMClient.Message atsMessage = insertMessage(targetId, MyLocalInfo.guid, content);
				atsMessage.setMessageDirection(RongIMClient.MessageDirection.RECEIVE);
				messages.add(atsMessage);
				adapter.setData(messages);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				MyLocalInfo.setSerialTimeFlag(context, 0);
			}
		}
	}

	/*
	 * 初始化数据
	 */
	private void initData() {
		// Empties `messages` and `msgSet` in place instead of replacing them, because the adapter
		// still holds the same `messages` list.
		timeList.clear();
		if (messages == null) {
			messages = new ArrayList<RongIMClient.Message>();
		} else {
			messages.clear();
		}
		if (msgSet == null) {
			msgSet = new HashSet<String>();
		} else {
			msgSet.clear();
		}

	}
	/*
	 * 处理其他数据
	 */
	private void handleData() {
		// Builds the emoji pager, resets unread counts both locally and in the IM client, and
		// restores any saved draft.
		initStaticFaces();
		// 更新右上角的未读数量为0
		if (targetId != null) {
			RyConversationInfoDao.getInstance(context).updateUnReadCount(targetId,0);
			if(RongIMUtil.getInstance(context).getClient() != null){
				RongIMUtil.getInstance(context).clearMessagesUnreadStatus(targetId);
			}	
			// Drops the stored screenshot notice; by now `loadDataInit` has already shown it if
			// one existed.
			MsgRecInfoDao.getInstance(this)
					.deleteByGuid(RongIMUtil.RecMsgType.SCREENSHOT.getName() + "_" + targetId);
		}
		// 获取草稿信息
		draftInfo = MsgDraftInfoDao.getInstance(this).getDraftByTargetId(MyLocalInfo.uid, targetId);
		// A stored draft is rendered with emoji images and switches the button to send mode.
		if (draftInfo != null) {
			draft = draftInfo.getContent();
			initeDraft();
			initeSendBtn(true);
		}
	}

	@Override
	protected void onRestart() {
		// Also called directly after the history is cleared, so it reloads the contact, the title
		// and the whole message list.
		super.onRestart();
		System.out.println("-ShareDialoguActivity.client-" + RongIMUtil.client);
		Log.e("-ShareDialoguActivity.client-", RongIMUtil.client + "");
		System.out.println("-ShareDialoguActivity.uid-" + MyLocalInfo.uid);
		lastTime = 0l;
		if (targetId != null) {
			ctsInfo = CtsInfoDAO.getInstance(context).getCtsInfoByGuid(MyLocalInfo.uid, targetId);
		}
		// A "nickName" extra sets the title first, but a stored contact then overrides it with its
		// nickname or, when that is blank, its `fname`.
		String name = getIntent().getStringExtra("nickName");
		if (name != null) {
			setTitleText(name);
		}
		if (ctsInfo != null) {
			String nickmane = ctsInfo.getNickName();
			if (StringUtils.isBlank(nickmane)) {
				nickmane = ctsInfo.getFname();
			}
			setTitleText(nickmane);
		}
		// Clears the list before reloading, so messages that were deleted while the screen was
		// away do not stay visible.
		initData();
		loadDataInit();
		// The emoji panel always starts hidden when the screen returns.
		chat_face_container.setVisibility(View.GONE);
	}

	public void initTitle() {
		if (ctsInfo != null) {
			// Any status other than "1" blanks the nickname, so the title falls back to `fname`.
			if (!"1".equals(ctsInfo.getStatus())) {
				ctsInfo.setNickName("");
			}
			String nickmane = ctsInfo.getNickName();
			if (StringUtils.isBlank(nickmane)) {
				nickmane = ctsInfo.getFname();
			}
			setTitleText(nickmane);
		}

		ImageView leftBtn = getLeftBtn();
		persiondata = this.getpersonalBtn();
		leftBtn.setVisibility(View.VISIBLE);
		persiondata.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Saves the draft and sets the gesture-guard flag before finishing, the same steps
				// that `onBackPressed` performs.
				draftSave();
				MyLocalInfo.setGestureGuard(ShareDialoguActivity.this, true);
				finish();
			}
		});
		persiondata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog();
			}
		});
	}
	/**
	 * 
	 * @Function: ShareDialoguActivity.java 
	 * @Description: 保存草稿
	 */
	private void draftSave(){
		// Stores nonblank input as the draft for this contact and deletes the stored draft when
		// the input is blank, so at most one draft is kept per uid and target.
		if(context_edit != null){
			String draft = context_edit.getText().toString();
			if(!StringUtils.isBlank(draft)){
				MsgDraftInfoDao draftInfoDao = MsgDraftInfoDao.getInstance(context);
				draftInfoDao.insertOrUpdate(MyLocalInfo.uid, targetId, draft);
			}else{
				MsgDraftInfoDao.getInstance(this).deleteByUidAndTargetId(MyLocalInfo.uid, targetId);
			}
		}
	}
	@Override
	public void onBackPressed(){
		// Saves the draft after the default back handling; the view is still reachable at this
		// point because finishing does not tear it down at once.
		super.onBackPressed();
		draftSave();
		MyLocalInfo.setGestureGuard(this, true);
	}

	private void initView() {
		listView = (XListView) this.findViewById(R.id.messageListview);
		/**************** edit ***********************/
		chat_face_container = (LinearLayout) findViewById(R.id.chat_face_container);
		mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);
		mViewPager = (ViewPager) findViewById(R.id.face_viewpager);
		mViewPager.setOnPageChangeListener(new PageChange());
		messageInput = (Button) this.findViewById(R.id.picsend_Btn);
		facepic_Btn = (Button) this.findViewById(R.id.facepic_Btn);
		context_edit = (EditText) this.findViewById(R.id.context_edit);
		// Places the cursor at the end so that emoji inserted later are appended.
		context_edit.setSelection(context_edit.getText().length());
		screenshot_tv = (TextView) this.findViewById(R.id.screenshot_tv);
		destroynotice_tv = (TextView) this.findViewById(R.id.destroynotice_tv);
		screenshot_layout = (RelativeLayout) this.findViewById(R.id.screenshot_layout);
		cancle_iv = (ImageView) this.findViewById(R.id.cancle_iv);

		messageInput.setOnClickListener(this);
		facepic_Btn.setOnClickListener(this);
		listView.setXListViewListener(this);
		context_edit.setOnClickListener(this);
		screenshot_layout.setOnClickListener(this);
		cancle_iv.setOnClickListener(this);
		// Any touch on the list hides the keyboard and the emoji panel; it returns false so
		// scrolling and clicks still work.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeSoftKeyboardAndFace();
				return false;
			}

		});
		context_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					chat_face_container.setVisibility(View.GONE);
				}
			}
		});
		context_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				String text = context_edit.getText().toString().trim();
				if (!StringUtils.isBlank(draft) && StringUtils.isBlank(text)) {
					MsgDraftInfoDao.getInstance(ShareDialoguActivity.this).deleteByUidAndTargetId(MyLocalInfo.uid,targetId);
				}
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Any text at all, even spaces, shows the send style; `sendMessage` trims and
				// rejects blank content later.
				if (context_edit.getText().toString().length() != 0) {
					initeSendBtn(true);
				} else {
					initeSendBtn(false);
				}
			}
		});
		// The adapter is given the shared `messages` list and the contact, which may still be null
		// until `ctsHandler` supplies it.
		adapter = new MessageAdapter(this,messages,ctsInfo);
		loadDataInit();
	}

	private void initeDraft(){
		insert(getDraftFace(draft));
	}
	/**
	 * Rebuilds image spans for every emoji token in a draft: the two characters at each end are
	 * cut off the match to get the asset file name, so `#[emoji_012.png]#` loads
	 * `face/png/emoji_012.png`.
	 */
	private SpannableStringBuilder getDraftFace(String draft) {
		SpannableStringBuilder sb = new SpannableStringBuilder(draft);
		Pattern p = Pattern.compile(Constant.regex); 
	    Matcher m = p.matcher(draft);  
	    while (m.find()) {  
	    	String tempText = m.group();
	        String png = tempText.substring(2, tempText.length()-2);
	        png = "face/png/" + png;
	        try {
				InputStream is = context.getAssets().open(png);
				try {
					// The span covers the whole token, so the visible image stands in for the text
					// while the token stays in the string that is sent.
					sb.setSpan(new ImageSpan(context, BitmapFactory.decodeStream(is)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} finally {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
	    } 
	    return sb;
	}
	/**
	 * 
	 * @Function: ShareDialoguActivity.java 
	 * @Description: 切换发送按钮样式
	 */
	private void initeSendBtn(boolean flage){
		// True gives the text "发送" on the send background; false gives a blank label on the
		// picture-send selector, which marks the tap as opening the album.
		if (flage) {
			messageInput.setBackgroundResource(R.drawable.send_shap);
			messageInput.setText("发送");
			messageInput.setTextSize(14);
			// -1 as an ARGB int is 0xFFFFFFFF, which is opaque white.
			messageInput.setTextColor(-1);
		} else {
			messageInput.setText(" ");
			messageInput.setBackgroundResource(R.drawable.sendpic_selector);
		}
	}
	/**
	 * 
	 * @Function: ShareDialoguActivity.java 
	 * @Description: 弹出风险提示框
	 */
	private void firstReminder() {
		// The flag is set before the dialog is shown, so the reminder appears at most once however
		// it is dismissed.
		boolean dialogFlag = MyLocalInfo.getDialogFirstReminderFlag(this);
		MyLocalInfo.setDialogFirstReminderFlag(this, true);
		if (!dialogFlag &&  messageList == null) {
			LayoutInflater inflater = getLayoutInflater();
			first_dialog = new Dialog(this, R.style.first_HalfScreen);
			// 获取自定义Dialog布局中的控件
			first_dialog.setContentView(inflater.inflate(
					R.layout.dialog_firstreminder,
					(ViewGroup) findViewById(R.id.dialog)));
			// With FILL gravity and the width and height set to the display size below, the dialog
			// covers the whole screen.
			first_dialog.getWindow().setGravity(Gravity.FILL);
			first_dialog.show();
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = first_dialog.getWindow().getAttributes();
			lp.width = display.getWidth(); // 设置宽度
			lp.height = display.getHeight(); // 设置高度
			first_dialog.getWindow().setAttributes(lp);
			knoew_iv = (ImageView) first_dialog.findViewById(R.id.knoew_iv);
			knoew_iv.setOnClickListener(new MyClick());

		}

	}

	/**
	 * Builds the contact menu popup, half the screen wide and 154 dp tall, below the personal
	 * button.
	 */
	private void dialog() {
		OnClickLintener dialogclick = new OnClickLintener();
		dialog = new PopuwindowDialog(this, dialogclick,
				MyLocalInfo.screenWidth / 2, DigitUtil.dip2px(context, 154.0f));
		// Dismisses the popup when its content view loses focus; `setFocusable(true)` lets it take
		// focus in the first place.
		dialog.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View arg0, boolean arg1) {
						if (!arg1) {
							dialog.dismiss();
						}
					}
		});
		dialog.setFocusable(true);
		dialog.showAsDropDown(persiondata, 0, 0);
		dialog.update();
	}
	/**
	 * 
	 * @Function: ShareDialoguActivity.java 
	 * @Description: 清空聊天记录
	 */
	private void emptyTalkData() {
		// Marks the first reminder as seen, so clearing the history cannot bring it back.
		MyLocalInfo.setDialogFirstReminderFlag(this, true);
		Constant.isConnectNet = isConnectingToInternet(context);
		if (!Constant.isConnectNet) {
			Log.i("ShareDialog", "网络连接失败");
			showToast("网络连接失败,请检查网络！", 0);
		} else {
			showConfirmDialog("删除确认", "确认要删除所有记录吗？", new CommonDialog.OnDialogBtnClick() {
						@Override
						public void confirmClick() {
							dialog.dismiss();
							destroynotice_tv.setVisibility(View.VISIBLE);
							// 清空聊天记录
							if (RongIMUtil.getInstance(context).getClient() == null) {
								initRongyun();
							} else {
								if (targetId != null) {
									// 清除聊天记录
									RongIMUtil.getInstance(context).getClient().clearMessages(RongIMClient.ConversationType.PRIVATE, targetId);
									// 清除本地的文件
									FileTool.deleteDir(Constant.DIR_SF_PATH + targetId + File.separator);
									RequestHandler.clearQiniuFile(context, null, null, MyLocalInfo.uid, targetId + Constant.FILENAME_SUBFIX + MyLocalInfo.aaNo);
								}
								// Reloads the screen from the now empty store.
								onRestart();
							}
						}
						@Override
						public void cancelClick() {
							
						}
					}).setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Loads the 10 newest messages, then pages older history until enough are shown, and finally
	 * checks for a pending screenshot notice.
	 */
	private void loadDataInit() {
		if (targetId != null && RongIMUtil.getInstance(context).getClient() != null) {
			List<RongIMClient.Message> list = RongIMUtil.getInstance(context).getLatestMessages(targetId, 10);
			if (list != null && list.size() > 0) {
				initChatList(list,false);
				loadMoreData();
			} else {
				// An empty or null result is handed to the adapter as is, and the screen shows no
				// messages.
				adapter.setData(list);
				adapter.notifyDataSetChanged();
			}
			// 加载是否有屏幕截取的动作
			showScreenShot(targetId);
		}
	}
	/**
	 * 
	 * @Function: ShareDialoguActivity.java 
	 * @Description: 处理截屏信息
	 * @param tarId
	 *          目标对象id
	 */
	private void showScreenShot(String tarId) {
		// Screenshot notices are stored under `SCREENSHOT-name_targetId` with a time value; a
		// positive time shows the banner, and the record is then deleted so the banner appears
		// once per notice.
		String guid = RongIMUtil.RecMsgType.SCREENSHOT.getName() + "_" + tarId;
		String timeStr = MsgRecInfoDao.getInstance(context).getTimeByGuid(guid);
		Long time = DigitUtil.parseToLong(timeStr, 0l);
		if (time > 0l) {
			String datestring = DateUtil.getShareDateByLongTime(time);
			screenshot_layout.setVisibility(View.VISIBLE);
			screenshot_tv.setText("对方截屏了    " + datestring);
			// 如果已经显示了，删除截屏标记
			MsgRecInfoDao.getInstance(context).deleteByGuid(guid);
		}
	}

	/**
	 * Filtering in `checkMessage` can hide messages, so this keeps fetching 10 more before
	 * `lastMessageId` until the adapter shows at least 10 items or the store returns nothing, then
	 * scrolls to the bottom.
	 */
	private void loadMoreData() {
		if(adapter.getCount() < 10){
			List<RongIMClient.Message> list = RongIMUtil.getInstance(context).getHistoryMessages(targetId, lastMessageId, 10);
			if (list != null && list.size() > 0) {
				initChatList(list,true);
				loadMoreData();
			}
		}
		listView.setSelection(adapter.getCount());
	}

	private long lastTime = 0l;
	/**
	 * Passes each fetched message through `checkMessage`, marks time headers, and records the last
	 * id as the paging anchor; `isUp` true puts messages at the front of the list and false puts
	 * them at the end.
	 */
	private void initChatList(List<RongIMClient.Message> list,boolean isUp) {
		if (list != null) {
			final int size = list.size();
			// Both values are reset for every batch, so time gaps are measured only within the
			// messages fetched in this call.
			lastMessageId = 0;
			lastTime = 0l;
			for (int i = 0; i < size; i++) {
				RongIMClient.Message message = list.get(i);
				if (message != null) {
					RongIMClient.MessageContent content = message.getContent();
					// Push content "0" or "1" marks locally inserted assistant messages; these are
					// shown as received even though they were stored through this account.
					if("0".equals(content.getPushContent()) || "1".equals(content.getPushContent()) ){
						message.setMessageDirection(RongIMClient.MessageDirection.RECEIVE);
					}
					if(content instanceof AtsMessage){
						// A gap of more than 120000 ms from the previous timestamped message
						// starts a new header; the first Ats message in a batch always qualifies,
						// because `lastTime` is 0.
						if(Math.abs(message.getSentTime() - lastTime) > 120000L){
							lastTime = message.getSentTime();
							/**
							 * 总在前面找时间戳的那条就可以了
							 */
							if (messages.size() > 0) {
								// The header flag "1" goes on the current head of `messages`, or
								// on the new message when that slot holds null; nothing is marked
								// while `messages` is empty.
								RongIMClient.Message m = messages.get(0);
								if(m != null){
									m.setObjectName("1");
								}else{
									message.setObjectName("1");
								}
							}
						}
					}

					lastMessageId = message.getMessageId();
					// 最新的消息加入
					checkMessage(message,true);
				}
			}
		}
		// Keeps the adapter's earlier data before pointing the adapter back at the shared list and
		// reattaching it.
		messageList = adapter.getData();
		adapter.setData(messages);
		listView.setAdapter(adapter);
	}

	/*** -------------------------------------设置聊天窗口的MessageAdapter里调用这个*-------------------------------------- ***/
	public void clickCheckMessage(int position, MessageAdapter.ViewHolder viewHolder,
			Context context, String messagecontent,
			final RongIMClient.Message message, RongIMClient.MessageDirection direction, AtsMessage msg) {
		// Called by `MessageAdapter` when a message is tapped: with a network connection and
		// nonblank content it reveals a not-yet-opened message and, for received ones, sends a
		// read receipt and starts the burn countdown.
		boolean ss = isConnectingToInternet(context);
		if (!ss) {
			Log.i("ShareDialog", "网络连接失败");
			showToast("网络连接失败,请检查网络！", 0);
		} else {
			if (!StringUtils.isBlank(messagecontent)) {
				String extra = message.getExtra();
				// 判断点击的消息是否标记阅后即焚
				MySpannableStringBuilder faceBuilder = new MySpannableStringBuilder(context, messagecontent);
				// An empty `extra` means the message has not been opened; once opened, `extra`
				// holds the remaining seconds, so a second tap does nothing.
				if (extra == null || extra.trim().length() <= 0) {
					viewHolder.contentView.setVisibility(View.VISIBLE);
					viewHolder.contentView.setText(faceBuilder);
					viewHolder.messageTime.setBackgroundResource(R.drawable.checktime);
					// 如果是接收的消息需要同步一下
					if (RongIMClient.MessageDirection.RECEIVE == direction) {
						// 发送查收消息
						sendReviceMsg(msg.getGuid(), targetId,RongIMUtil.RecMsgType.MSG_READ);
						/**
						 * 计算3+n/10 计算剩余显示时间 默认3s 每显示10个字儿，在当前时间基础上加1s
						 */
						int msgLength = faceBuilder.getSize();
						// Three seconds plus one for each full 10 characters, plus one more for a
						// partial group above 10: 7 chars gives 3, 20 gives 5, 25 gives 2+3+1 = 6.
						int time = msgLength / 10 + 3;
						if ((msgLength > 10) && (msgLength % 10 != 0)) {
							time = time + 1;
						}
						// Writing the seconds into `extra` marks the message as opened before the
						// timer starts.
						message.setExtra("" + time);
						TimeCount timeCount = new TimeCount(time,
								viewHolder.contentView, viewHolder.messageTime,
								message, position);
						timeCount.start();
						// Opening a scripted assistant message (push content "0") triggers the
						// next step of the script.
						if("0".equals(msg.getPushContent())){
							atsMsg();
						}
					}
				}
			} else {
				viewHolder.contentView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Advances the assistant script: it reads the stored step, and while it is below 10 it moves
	 * to the next index of `Constant.atsMsg`, builds an Ats message for it, inserts it as
	 * received, and stores the new step.
	 */
	public void atsMsg(){
		// 内部客服
		if (ConstantEnum.SysLinkMan.TIYAN.getGuid().equals(targetId)) {
			MyLocalInfo.setAtsChatFlag(this, true);
			int times = MyLocalInfo.getSerialTimeFlag(context);
			if(times < 10){
				AtsMessage content = new AtsMessage();
				times++;
				String text = Constant.atsMsg[times];
				// Entries starting with "asset" are images: steps 1 and 5 get 3 seconds, steps 3
				// and 8 get 10, and any other step gets 0.
				if(text.startsWith("asset")){
					int picTime = 0;
					ArrayList<String> thumbUrls = new ArrayList<String>();
					if (times == 1) {
						picTime = 3;
					} else if (times == 3 ) {
						 picTime = 10;
					} else if(times == 5){
						picTime = 3;
					} else if (times == 8 ){
			        picTime = 10;
					}
					// Step 8 sends four pictures, the script entry plus three fixed asset images,
					// and records the same time for each of them in the file table.
					if(times != 8){
        		thumbUrls.add(text);
        		RymessageFileInfoDAO.getInstance(this).insertOrUpdateEffTime(text,""+picTime,""+times);
        	} else if(times == 8){
        		thumbUrls.add(text);
        		thumbUrls.add("asset://msg2_2.jpg");
        		thumbUrls.add("asset://msg2_3.jpg");
        		thumbUrls.add("asset://msg2_4.jpg");
        		RymessageFileInfoDAO.getInstance(this).insertOrUpdateEffTime(text,""+picTime,""+times);
        		RymessageFileInfoDAO.getInstance(this).insertOrUpdateEffTime("asset://msg2_2.jpg",""+picTime,""+times);
          	RymessageFileInfoDAO.getInstance(this).insertOrUpdateEffTime("asset://msg2_3.jpg",""+picTime,""+times);
          	RymessageFileInfoDAO.getInstance(this).insertOrUpdateEffTime("asset://msg2_4.jpg",""+picTime,""+times);
        	}
					content.setEffTime(picTime);
					content.setThumbUrls(thumbUrls);
				}else if(times == 0){
					ArrayList<String> thumbUrls = new ArrayList<String>();
					thumbUrls.add(Constant.atsMsg[1]);	
					RymessageFileInfoDAO.getInstance(this).insertOrUpdateEffTime(Constant.atsMsg[1],"3",""+times);
					content.setEffTime(3);
					content.setThumbUrls(thumbUrls);	
				} else {
					content.setContent(text);
				}
				// The step number becomes the guid and push content is "0", so `checkMessage` and
				// the receiver treat the message as a scripted local one.
				content.setGuid("" + times);
				content.setPushContent("0");
				RongIMClient.Message atsMessage = insertMessage(targetId, MyLocalInfo.guid, content);
				atsMessage.setMessageDirection(RongIMClient.MessageDirection.RECEIVE);
				messages.add(atsMessage);
				adapter.setData(messages);
				// The step is saved only after the message is inserted, so the next call continues
				// from here.
				MyLocalInfo.setSerialTimeFlag(context, times);
			}
		}
	}
	/**
	 * 
	 * @Function: ShareDialoguActivity.java 
	 * @Description: 阅后即焚倒计时
	 */
	class TimeCount extends CountDownTimer {
		private TextView textView;
		private Button timeBtn;
		private RongIMClient.Message message;
		private int pos;
		/**
		 * Burn countdown for one opened message; the seconds are converted to milliseconds and it
		 * ticks once per second.
		 */
		public TimeCount(long millisInFuture, TextView textView,
				Button timeBtn, RongIMClient.Message message, int pos) {
			super(millisInFuture * 1000, 1000);
			this.textView = textView;
			this.timeBtn = timeBtn;
			this.message = message;
			this.pos = pos;
			// The message is deleted from storage as soon as the countdown starts, so leaving
			// mid-countdown does not bring it back.
			deleteMessage(message);
		}
		@Override
		public void onFinish() {
			// On finish it removes the row if visible, passes the time header on, then drops the
			// message from the adapter and storage; with an empty list it only does the last step.
			if (listView.getCount() != 0) {
				int start = listView.getFirstVisiblePosition();
				int msgId = message.getMessageId();
				int end = listView.getLastVisiblePosition();
				for (int i = start; i <= end; i++) {
					RongIMClient.Message msg = (RongIMClient.Message) listView.getItemAtPosition(i);
					if (msg != null && msgId == msg.getMessageId()) {
						View view = listView.getChildAt(i - start);
						// List positions run one ahead of adapter indexes, so position i is
						// rebound through adapter index i - 1.
						View vv = adapter.getView(i - 1, view, listView);
						listView.removeViewInLayout(vv);
						// Here the removed item is still in the adapter, so i + 1 is the next
						// message; a header flag "1" on the removed message moves to that next one
						// so the time header is not lost.
						if (i < end) {
							try {
								RongIMClient.Message nextMsg = (RongIMClient.Message) listView.getItemAtPosition(i + 1);
								if (nextMsg != null && "1".equals(msg.getObjectName())) {
									if (!"1".equals(nextMsg.getObjectName())) {
										nextMsg.setObjectName("1");
										View nextListView = listView.getChildAt(i + 1 - start);
										adapter.getView(i, nextListView, listView);
									}
								}
							} catch (Exception e) {
							}
						}
						break;
					}
				}
				
				adapter.removeData(message);
				deleteMessage(message);
				this.cancel();
			} else {
				adapter.removeData(message);
				deleteMessage(message);
				this.cancel();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Remaining whole seconds go into `extra` every tick, so a rebound row shows the
			// current count.
			long time = millisUntilFinished / 1000;
			message.setExtra("" + time);
			boolean isShow = checkIsShow(message.getMessageId());
			if (isShow) {
				timeBtn.setText(""+time);
				// Only the visible button text is updated unless a refresh has happened, after
				// which the whole adapter is notified each tick.
				if(flag){
					adapter.notifyDataSetChanged();
				}
			}
		}

		/**
		 * Reports whether the message with this id lies within the visible range of list
		 * positions.
		 */
		private boolean checkIsShow(int messageId) {
			boolean isShow = false;
			int start = listView.getFirstVisiblePosition();
			int end = listView.getLastVisiblePosition();
			for (int i = start ; i <= end; i++) {
				RongIMClient.Message msg = (RongIMClient.Message) listView.getItemAtPosition(i);
				if (msg != null && messageId == msg.getMessageId()) {
					isShow = true;
					break;
				}
			}
			return isShow;
		}

	}

	/**
	 * 
	 * @Function: ShareDialoguActivity.java 
	 * @Description: 消息内容判断
	 * @param message
	 * @return isShow - true 显示
	 */
	private boolean checkMessage(final RongIMClient.Message message,boolean isUp) {
		// Routes one fetched message by type and returns true only when an Ats message is added
		// without any pending receipt. Text messages are always shown, Ats messages are checked
		// against receipts, command messages are turned into receipts, and other types are not
		// added.
		boolean result = false;
		if (!msgSet.contains(message.getMessageId() + "")
				&& !messages.contains(message)) {
			RongIMClient.MessageContent content = message.getContent();
			// `isUp` decides the end of the list: front for older pages, back for newer ones.
			if (content instanceof TextMessage) {
				if (isUp) {
					messages.add(0, message);
				} else {
					messages.add(message);
				}
				msgSet.add(message.getMessageId() + "");
			} else if (content instanceof AtsMessage) {
				AtsMessage msg = (AtsMessage) content;
				// Ats messages sent more than 86400000 ms (24 hours) ago are deleted along with
				// their thumbnail files instead of being shown.
				if((System.currentTimeMillis() - message.getSentTime()) > 86400000l){
					deleteMessage(message.getMessageId(), msg.getThumbUrls());
				} else {
					String guid = msg.getGuid();
					if("0".equals(msg.getPushContent())){
						message.setMessageDirection(RongIMClient.MessageDirection.RECEIVE);
					}
					// A row in the receipt table for this guid means a read or undo receipt
					// arrived before the message was loaded.
					int count = MsgRecInfoDao.getInstance(context).getCountByGuid(guid);
					if (count == 0) {
						if (isUp) {
							messages.add(0, message);
						} else {
							messages.add(message);
						}
						msgSet.add(message.getMessageId() + "");
						result = true;
					} else {
						String timeStr = MsgRecInfoDao.getInstance(context).getTimeByGuid(guid);
						// 消息已被撤销
						if ("-1".equals(timeStr)) {
							// A time of "-1" is the undo marker written by `undoMessageByGuid`;
							// the message is still shown, but in the destroyed state.
							message.setSentStatus(RongIMClient.SentStatus.DESTROYED);
							undoMessage(message.getMessageId(), msg.getThumbUrls());
							if (isUp) {
								messages.add(0, message);
							} else {
								messages.add(message);
							}
							msgSet.add(message.getMessageId() + "");
						} else {
							// 删除消息
							deleteMessage(message.getMessageId(), msg.getThumbUrls());
						}
						// The receipt is used up once it has been applied, whichever branch ran.
						MsgRecInfoDao.getInstance(context).deleteByGuid(guid);
					}
				}
			} else if (content instanceof CommandNotificationMessage) {
				// The data of a command message is the guid of the message it refers to.
				CommandNotificationMessage msg = (CommandNotificationMessage) content;
				String guid = msg.getData();
				// 发送消息 处理回执失败重新发送功能
				if (RongIMClient.MessageDirection.SEND == message.getMessageDirection()) {
					// A sent command that failed is sent again.
					if (RongIMClient.SentStatus.FAILED == message.getSentStatus()) {
						sendReviceMsg(msg, message.getTargetId());
					}
				} else {
					// A received command is stored as a pending receipt with a null time, which a
					// later `checkMessage` treats as a delete.
					MsgRecInfoDao.getInstance(context).insertOrUpdate(MyLocalInfo.uid, guid, null);
				}
				// The command itself is never displayed and is removed once handled.
				deleteMessage(message);
			}
		}
		return result;
	}

	@Override
	public void onRefresh() {
		// Pull-down pages 10 older messages before `lastMessageId` and from then on makes
		// countdown ticks notify the adapter.
		loadData(true);
		flag= true;
		if (!RongIMUtil.getInstance(context).isInit()) {
			initRongyun();
		}
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * `stopRefresh` runs whether or not older messages were found, so the pull indicator always
	 * closes.
	 */
	private void loadData(boolean isUp) {
		List<RongIMClient.Message> list = RongIMUtil.getInstance(context)
				.getHistoryMessages(targetId, lastMessageId, 10);
		if (list != null && !list.isEmpty()) {
			initChatList(list,isUp);
			listView.stopRefresh();
		} else {
			listView.stopRefresh();
		}
	}

	/*
	 *每屏分几个表情到 GridView
	 */
	private int getPagerCount() {
		// Number of pages at 23 emoji each, rounded up: 50 faces gives 50 / 23 = 2 with remainder
		// 4, so 3 pages.
		int count = staticFacesList.size();
		int num = columns * rows - 1;
		return count % num == 0 ? count / num : count / num + 1;
	}

	private ImageView dotsItem(int position) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dot_image, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
		// Each dot's id is its page index.
		iv.setId(position);
		return iv;
	}

	class PageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

			// Clears every dot and then selects the one at the page index, so exactly one dot is
			// highlighted when it exists.
			for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
				View view = mDotsLayout.getChildAt(i);
				if (view != null) {
					view.setSelected(false);
				}
			}

			View view = mDotsLayout.getChildAt(arg0);
			if (view != null) {
				view.setSelected(true);
			}
		}

	}

	/**
	 * Builds one grid page per emoji page, then posts to `faceHandler` to create the dots and
	 * attach the pager adapter.
	 */
	private void InitViewPager() {
		if (views == null) {
			views = new ArrayList<View>();
		}
		int pageCount = getPagerCount();
		for (int i = 0; i < pageCount; i++) {
			if (viewPagerItem(i) != null) {
				views.add(viewPagerItem(i));
			}
		}
		faceHandler.sendEmptyMessage(1);
	}

	/*
	 * 初始化显示表情的 viewpager
	 */
	private void initStaticFaces() {
		try {
			// The delete icon is taken out of the face list here because `viewPagerItem` appends
			// it to every page.
			staticFacesList = new ArrayList<String>();
			String[] faces = getAssets().list("face/png");
			// 将 Assets 中的表情名称转为字符串一一添加进 staticFacesList
			for (int i = 0; i < faces.length; i++) {
				staticFacesList.add(faces[i]);
			}
			staticFacesList.remove("emotion_del_normal.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		InitViewPager();
	}

	/*
	 * @Function: ShareDialoguActivity.java @Description: 初始化 viewpager界面
	 */
	private View viewPagerItem(int position) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.face_gridview, null);
		GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
		List<String> subList = new ArrayList<String>();
		/**
		 * 因为数量不确定，so 列表按position来 i要小于等于每页显示的个数,i+position做当前项
		 * 不能大于当前所有表情的总数
		 **/
		int num = columns * rows - 1;
		// Page p shows faces p*23 up to the lesser of (p+1)*23 and the total: with 50 faces, page
		// 2 shows indexes 46 to 49 and then the delete icon.
		subList.addAll(staticFacesList.subList(position * num,
				(position + 1) * num > staticFacesList.size() ? staticFacesList.size() : (position + 1) * num));
		// 末尾添加删除图标
		subList.add("emotion_del_normal.png");
		FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
		gridview.setAdapter(mGvAdapter);
		gridview.setNumColumns(columns);
		// 单击表情执行的操作
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The face name is read from the second child of the grid cell, and any path
					// before the last slash is cut off.
					String png = ((TextView) ((LinearLayout) view).getChildAt(1)).getText().toString();
					png = png.substring(png.lastIndexOf("/") + 1);
					if (!png.contains("emotion_del_normal")) {
						// 如果不是删除图标执行添加图标
						insert(getFace(png));
					} else {
						delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return gridview;
	}

	/*
	 * @Function: ShareDialoguActivity.java @Description: 向输入框里添加表情
	 */
	private SpannableStringBuilder getFace(String png) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		try {
			// The emoji is stored as the text token `#[name]#` with an image span over it, the
			// same form `getDraftFace` parses.
			String tempText = "#[" + png + "]#";
			sb.append(tempText);
			InputStream is = getAssets().open(facepng + png);
			try {
				sb.setSpan(new ImageSpan(this, BitmapFactory.decodeStream(is)),
						sb.length() - tempText.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb;
	}

	/*
	 *向输入框里添加表情
	 */
	private void insert(CharSequence text) {
		// Replaces any selected text and then inserts at the cursor.
		int iCursorStart = Selection.getSelectionStart((Editable) context_edit.getText());
		int iCursorEnd = Selection.getSelectionEnd((Editable) context_edit.getText());
		if (iCursorStart != iCursorEnd) {
			((Editable) context_edit.getText()).replace(iCursorStart,iCursorEnd, "");
		}
		int iCursor = Selection.getSelectionEnd((Editable) context_edit.getText());
		(context_edit.getText()).insert(iCursor, text);
	}

	/*
	 * @Function: ShareDialoguActivity.java @Description: 判断光标前的字符串是否为表情
	 */
	private boolean isDeletePng(int cursor) {
		// Checks whether the 17 characters before the cursor, the length of the token template,
		// form a token; since the length is fixed, only a three-digit `#[emoji_NNN.png]#` matches.
		String st = "#[emoji_000.png]#";
		String content = context_edit.getText().toString().substring(0, cursor);
		if (content.length() >= st.length()) {
			String checkStr = content.substring(content.length() - st.length(),
					content.length());

			// 正则表达式匹配表情
			String regex = "(\\#\\[emoji_)\\d{0,5}(.png\\]\\#)";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(checkStr);
			return m.matches();
		}
		return false;
	}

	/*
	 * @Function: ShareDialoguActivity.java @Description: 删除表情
	 */
	private void delete() {
		// With a collapsed cursor it removes a whole 17-character emoji token or one character;
		// with a selection it removes the selection; at position 0 it does nothing.
		if (context_edit.getText().length() != 0) {
			int iCursorEnd = Selection.getSelectionEnd((Editable) context_edit.getText());
			int iCursorStart = Selection.getSelectionStart((Editable) context_edit.getText());
			if (iCursorEnd > 0) {
				if (iCursorEnd == iCursorStart) {
					if (isDeletePng(iCursorEnd)) {
						String st = "#[emoji_000.png]#";
						((Editable) context_edit.getText()).delete(iCursorEnd - st.length(), iCursorEnd);
					} else {
						((Editable) context_edit.getText()).delete(iCursorEnd - 1, iCursorEnd);
					}
				} else {
					((Editable) context_edit.getText()).delete(iCursorStart, iCursorEnd);
				}
			}
		}
	}

	private void sendMessage() {
		// Blank input shows a toast; a missing client starts a reconnect, and the text stays in
		// the input for a retry.
		String msgContent = context_edit.getText().toString().trim();
		// 不能发送空消息
		if (msgContent.trim().length() == 0) {
			showToast("不能发送空消息", 0);
		// client 为空时重新连接
		} else if (RongIMUtil.getInstance(context).getClient() == null) {
			connectRongyun();
			showToast("通讯失败", 0);
		} else {//client 不为空 隐藏销毁时间提示
			// The input is cleared before sending, and the result arrives later in `sendHandler`.
			context_edit.setText("");
			destroynotice_tv.setVisibility(View.GONE);
			RongIMClient.MessageContent content = RongyunUtil.obtainMessage(msgContent,"");
			sendMessage(content);
		}
	}

	// 发送消息
	public void sendMessage(RongIMClient.MessageContent content) {
		// A null content is ignored; without a network connection the user is told and nothing is
		// sent.
		if (content != null) {
			Constant.isConnectNet = isConnectingToInternet(context);
			if (!Constant.isConnectNet) {
				showToast("网络连接失败,请检查网络！", 0);
			} else {
				RongIMUtil.getInstance(context).sendMessage(targetId, content, sendHandler);
			}
		}
	}

	/**
	 * Receives the contact looked up over the network, blanks the nickname unless status is "1",
	 * gives the contact to the adapter, and sets the title only if it is still empty.
	 */
	final Handler ctsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 查询联系人信息
				case 101001:
					CtsInfo vo = (CtsInfo) msg.obj;
					if (vo != null) {
						ctsInfo = vo;
						if (!"1".equals(ctsInfo.getStatus())) {
							ctsInfo.setNickName("");
						}
						adapter.setCtsInfo(ctsInfo);
						if (StringUtils.isBlank(getTitleText().getText().toString())) {
							String nickmane = ctsInfo.getNickName();
							if (StringUtils.isBlank(nickmane)) {
								nickmane = ctsInfo.getFname();
							}
							setTitleText(nickmane);
						}
					}
					break;
			}
		}
	};
	/**
	 * 
	 * @Function: ShareDialoguActivity.java 
	 * @Description: 表情页的指示点和 viewpager 初始化
	 */
	private Handler faceHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Adds one 16 by 16 px dot per emoji page, attaches the page views, and selects the
			// first dot.
			int pageCount = getPagerCount();
			ImageView imageView;
			for (int i = 0; i < pageCount; i++) {
				imageView = dotsItem(i);
				if (imageView != null) {
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
					mDotsLayout.addView(imageView, params);
				}
			}
			FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
			mViewPager.setAdapter(mVpAdapter);
			mDotsLayout.getChildAt(0).setSelected(true);
			return true;
		}
	});

	/**
	 * Result of a send: what -1 means failure; otherwise what is the message id and obj an error
	 * code, where code 405 shows a dialog and deletes that message.
	 */
	private Handler sendHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == -1) {
				showToast("发送失败", 0);
			} else {
				RongIMClient.SendMessageCallback.ErrorCode errorCode = (RongIMClient.SendMessageCallback.ErrorCode) msg.obj;
				if (errorCode != null && errorCode.getValue() == 405) {
					sendFailDialog("温馨提示", null,new SendFailDialog.OnFailDialogBtnClick() {
								@Override
								public void cancelClick() {
								}
							});	
					// 删除发送失败的消息
					deleteMessage(msg.what);
				} else {
					// 发送成功获取数据显示数据
					List<RongIMClient.Message> historyList = RongIMUtil.getInstance(
							context).getHistoryMessages(targetId, msg.what + 1, 1);
					// The history lookup anchored at what + 1 is meant to return the message just
					// sent; if nothing comes back, the newest message is used instead.
					if (historyList == null || historyList.isEmpty()) {
						historyList = RongIMUtil.getInstance(context).getLatestMessages(
								targetId, 1);
					}
					if (historyList != null && historyList.size() > 0) {
						// The sent message gets a time header when it is more than two minutes
						// after `lastNewReceiveTime`.
						RongIMClient.Message newMessage = historyList.get(0);
						// 根据时间判断是否显示
						if (newMessage.getSentTime() - lastNewReceiveTime > 120000L) {
							lastNewReceiveTime = newMessage.getSentTime();
							newMessage.setObjectName("1");
						}
						// Only Ats content is added to the list; an empty adapter is rebound to
						// `messages` instead of appended to.
						if(newMessage.getContent() instanceof AtsMessage){
							if (adapter.getData().size() == 0) {
								messages.add(newMessage);
								adapter.setData(messages);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							} else {
								adapter.addData(newMessage);
								adapter.notifyDataSetChanged();
							}
						}
						listView.setSelection(adapter.getCount());
						// 给“客服指南”发消息，模拟返回消息
						if(targetId.equals(ConstantEnum.SysLinkMan.TIYAN.getGuid())){
							// Messages to the assistant contact get a canned local reply only on
							// workdays.
							boolean isWorkDay = DateUtil.isWorkDay(ShareDialoguActivity.this);
							if (isWorkDay) {
								AtsMessage content = new AtsMessage();
								content.setContent(getResources().getString(
										R.string.ats_message));
								content.setGuid(UUID.randomUUID().toString());
								// Push content "1" marks the canned reply as received, but opening
								// it does not advance the script, which only "0" does.
								content.setPushContent("1");
								RongIMClient.Message atsMessage = insertMessage(targetId,
										MyLocalInfo.guid, content);
								atsMessage
										.setMessageDirection(RongIMClient.MessageDirection.RECEIVE);
								messages.add(atsMessage);
								adapter.setData(messages);
							}
						}
					}
				}
			}
			return true;
		}
	});

	/**
	 * Hides the emoji panel and the soft keyboard together.
	 */
	public void closeSoftKeyboardAndFace() {
		if (chat_face_container.getVisibility() == View.VISIBLE) {
			chat_face_container.setVisibility(View.GONE);
		}
		closeSoftKeyboard();
	}

	private void closeSoftKeyboard() {
		// Uses the decor view captured in `onCreate` as the window token.
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
		}
	}

	/**
	 * When no certificate is cached for the target and the contact is known, it caches the
	 * contact's base64 public key, or requests the key from the server when that field is blank.
	 */
	private void initFriendCert(String targetId, CtsInfo ctsInfo) {
		if(!StringUtils.isBlank(targetId)){
			byte[] value = MyPubCache.getValue(targetId);
			if(value == null && ctsInfo != null){
				if(StringUtils.isBlank(ctsInfo.getPub())){
					RequestHandler.getPubCertById(context, null, null, ctsInfo.getFid(), ctsInfo.getGuid());
				}else{
					MyPubCache.setBase64Value(targetId, ctsInfo.getPub());
				}
			}
			
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reports page resume and pause to the analytics agent so screen time is tracked.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

  /**
   * 
   * @Function: ShareDialoguActivity.java 
   * @Description: 接收新消息和消息回执的广播
   */
	public BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts for other conversations are ignored; new messages are read from local
			// storage by id, and receipt broadcasts are applied to the list.
			String tgId = intent.getStringExtra("targetId");
			if ((targetId != null && targetId.equals(tgId))) {
				RongIMUtil.getInstance(context).getLatestMessages(targetId, 1);
				// 处理消息，需要判断是否是正在聊天的
				String action = intent.getAction();
				//如果是广播消息，就查询本地库
				if (Constant.broadcastAction.equals(action)) {
					Log.i("ShareDialog", "收到新的消息");
					// The message with id mid is fetched using the same what + 1 lookup as in
					// `sendHandler`.
					int mid = intent.getIntExtra("mid", 0);
					List<RongIMClient.Message> list = RongIMUtil.getInstance(context).getHistoryMessages(targetId, mid + 1, 1);
					if (list != null && !list.isEmpty()) {
						RongIMClient.Message newMessage = list.get(0);
						RongIMClient.MessageContent messageContent = newMessage.getContent();
						// Scripted local messages (push content "0") are already shown when they
						// are inserted, so they are skipped here.
						if(!"0".equals(messageContent.getPushContent())){
							if (messageContent instanceof AtsMessage) {
								// The list scrolls to the new message only if it was at the bottom
								// before, so reading older messages is not interrupted.
								int lastVisibleIndex = listView.getLastVisiblePosition();
								boolean isShowLast = false;
								if(lastVisibleIndex == adapter.getCount()-1){
									isShowLast = true;
								}
								// 根据时间判断是否显示
								if (newMessage.getSentTime() - lastNewReceiveTime > 120000L) {
									lastNewReceiveTime = newMessage.getSentTime();
									newMessage.setObjectName("1");
								}
								if(adapter.getData().size() == 0){
									messages.add(newMessage);
									adapter.setData(messages);
									listView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								} else{
									adapter.addData(newMessage);
								}
								if(isShowLast){
									listView.setSelection(adapter.getCount());
								}
							} else if (messageContent instanceof CommandNotificationMessage) {
								// A command message is removed and the message whose guid it
								// carries is deleted, as if a read receipt had arrived.
								CommandNotificationMessage notice = (CommandNotificationMessage) messageContent;
								deleteMessage(newMessage);
								deleteMessageByGuid(notice.getData());
							}
						}
					}
				} else if (Constant.broadcastAction_rec.equals(action)) {
						String type = intent.getStringExtra("type");
						String data = intent.getStringExtra("data");
						// Every receipt is logged with its type and data before it is dispatched.
						LogInfoService.saveLogInfo(ShareDialoguActivity.this, MyLocalInfo.uid, 51, "接收回执成功" + data + "----" + type, null, Utils.getIMEI(ShareDialoguActivity.this));
						if(!StringUtils.isBlank(data)){
							if (RongIMUtil.RecMsgType.MSG_READ.getName().equals(type)) {
								// 删除消息,并记录已删除消息
								deleteMessageByGuid(data);
							} else if (RongIMUtil.RecMsgType.MSG_UNDO.getName().equals(type)) {
								//改变消息状态
								undoMessageByGuid(data);
							} else if (RongIMUtil.RecMsgType.MSG_PIC.getName().equals(type)) {
								// For a picture receipt, a remaining total time of 0 removes that
								// message's row and its files; any other value leaves it alone.
								Integer totalCount = RymessageFileInfoDAO.getInstance(context).getTotalTime(data);
								int start = listView.getFirstVisiblePosition();
								int lastPos = listView.getLastVisiblePosition();
								for (int i = start; i <= lastPos; i++) {
									RongIMClient.Message msg = (RongIMClient.Message) listView.getItemAtPosition(i);
									if (msg != null) {
										RongIMClient.MessageContent content = msg.getContent();
										if (content instanceof AtsMessage) {
											AtsMessage atsMsg = (AtsMessage) content;
											if (data.equals(atsMsg.getGuid())) {
												View view = listView.getChildAt(i - start);
												View vv = adapter.getView(i - 1, view, listView);
												//剩余时间为0时删除该消息
												if (totalCount != null && totalCount == 0) {
													listView.removeViewInLayout(vv);
													adapter.removeData(msg);
													deleteMessage(msg.getMessageId(),atsMsg.getThumbUrls());
													if (i < lastPos) {
														try {
															// After `removeData`, position i already holds the
															// following message, which takes over the time
															// header.
															RongIMClient.Message nextMsg = (RongIMClient.Message) listView.getItemAtPosition(i);
															if (nextMsg != null && "1".equals(msg.getObjectName())) {
																if (!"1".equals(nextMsg.getObjectName())) {
																	nextMsg.setObjectName("1");
																	View nextListView = listView
																			.getChildAt(i - start);
																	adapter.getView(i, nextListView, listView);
																}
															}
														} catch (Exception e) {
														}
													}
												}
												break;
											}
										}
									}
								}
							}else if (type.startsWith(RongIMUtil.RecMsgType.SCREENSHOT.getName())) {
								// Screenshot receipt types only need a prefix match; the banner
								// reads the stored record for this contact.
								showScreenShot(tgId);
							}
						}
				}
			}
		}
	};

  /**
   * 
   * @Function: ShareDialoguActivity.java 
   * @Description: 客户端接收到消息回执后，如果删除一条消息，则需要
   * 1重新调整后面消息的 object_name为 “1“
   * 2在messages里面删除这条消息
   * 3重新刷新adapter
   */
	public void deleteMessageByGuid(String guid) {
		// Removes the message with this guid, first from the visible rows and then from all
		// adapter data; if it is not loaded yet, a null-time receipt is stored so `checkMessage`
		// deletes it when it arrives.
		if (guid != null) {
			boolean isHasData = false;
			int start = listView.getFirstVisiblePosition();
			int lastPos = listView.getLastVisiblePosition();
			for (int i = start; i <= lastPos; i++) {
				RongIMClient.Message msg = (RongIMClient.Message) listView.getItemAtPosition(i);
				if (msg != null) {
					RongIMClient.MessageContent content = msg.getContent();
					if (content instanceof AtsMessage) {
						AtsMessage atsMsg = (AtsMessage) content;
						if (guid.equals(atsMsg.getGuid())) {
							isHasData = true;
							View view = listView.getChildAt(i - start);
							// Rebinding the row gives the view to remove; list position i
							// corresponds to adapter index i - 1.
							View vv = adapter.getView(i - 1, view, listView);
							listView.removeViewInLayout(vv);
							adapter.removeData(msg);
							deleteMessage(msg.getMessageId(), atsMsg.getThumbUrls());
							if(i < lastPos){
								try {
									// The item was already removed, so position i now holds the
									// next message, which takes over the header flag.
									RongIMClient.Message nextMsg = (RongIMClient.Message) listView.getItemAtPosition(i);
									if(nextMsg != null && "1".equals(msg.getObjectName())){
										if(!"1".equals(nextMsg.getObjectName())){
											nextMsg.setObjectName("1");
											View nextListView = listView.getChildAt(i - start); 
											adapter.getView(i, nextListView, listView);
										}
									}
								} catch (Exception e) {
								}
							}
							break;
						}
					}
				}
			}
			if(!isHasData){
				if (adapter.getData() != null) {
					for (RongIMClient.Message msg : adapter.getData()) {
						RongIMClient.MessageContent content = msg.getContent();
						if (content instanceof AtsMessage) {
							AtsMessage atsMsg = (AtsMessage) content;
							if (guid.equals(atsMsg.getGuid())) {
								isHasData = true;
								adapter.removeData(msg);
								deleteMessage(msg.getMessageId(),atsMsg.getThumbUrls());
								break;
							}
						}
					}
				}
			}
			if (!isHasData) {
				MsgRecInfoDao.getInstance(context).insertOrUpdate(MyLocalInfo.uid, guid, null);
			}
		}
	}
	/**
	 * Marks the message with this guid as destroyed and rebinds its row; if it is not loaded, the
	 * undo marker "-1" is stored for `checkMessage` to apply later.
	 */
	public void undoMessageByGuid(String guid) {
		if (guid != null) {
			boolean isHasData = false;
			int start = listView.getFirstVisiblePosition();
			int lastPos = listView.getLastVisiblePosition();
			for (int i = start; i <= lastPos; i++) {
				RongIMClient.Message msg = (RongIMClient.Message) listView.getItemAtPosition(i);
				if (msg != null) {
					RongIMClient.MessageContent content = msg.getContent();
					if (content instanceof AtsMessage) {
						AtsMessage atsMsg = (AtsMessage) content;
						if (guid.equals(atsMsg.getGuid())) {
							isHasData = true;
							msg.setSentStatus(RongIMClient.SentStatus.DESTROYED);
							View view = listView.getChildAt(i - start);
							adapter.getView(i-1, view, listView);
							undoMessage(msg.getMessageId(),atsMsg.getThumbUrls());
							break;
						}
					}
				}
			}
			if(!isHasData){
				if (adapter.getData() != null) {
					for (RongIMClient.Message msg : adapter.getData()) {
						RongIMClient.MessageContent content = msg.getContent();
						if (content instanceof AtsMessage) {
							AtsMessage atsMsg = (AtsMessage) content;
							if (guid.equals(atsMsg.getGuid())) {
								isHasData = true;
								msg.setSentStatus(RongIMClient.SentStatus.DESTROYED);
								undoMessage(msg.getMessageId(),atsMsg.getThumbUrls());
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
			if (!isHasData) {
				MsgRecInfoDao.getInstance(context).insertOrUpdate(MyLocalInfo.uid, guid, "-1");
			}
		}
	}

	// 刷新单个数据
	public void refreshItem(int messageId) {
		// Rebinds a single visible row by message id without notifying the whole adapter.
		int start = listView.getFirstVisiblePosition();
		int lastPos = listView.getLastVisiblePosition();
		for (int i = start; i <= lastPos; i++) {
			RongIMClient.Message msg = (RongIMClient.Message) listView.getItemAtPosition(i);
			if (msg != null && messageId == msg.getMessageId()) {
				View view = listView.getChildAt(i - start);
				adapter.getView(i-1, view, listView);
				break;
			}
		}
	}

	//撤销消息
	public void undoMessage(int messageId, ArrayList<String> urls, String targetId) {
		// Applies the stored undo, then redraws the visible row in its destroyed state and
		// notifies the adapter so rows off screen update too.
		undoMessage(messageId, urls);
		int start = listView.getFirstVisiblePosition();
		int end = listView.getLastVisiblePosition();
		for (int i = start; i <= end; i++) {
			RongIMClient.Message msg = (RongIMClient.Message) listView.getItemAtPosition(i);
			if (msg != null && messageId == msg.getMessageId()) {
				msg.setSentStatus(RongIMClient.SentStatus.DESTROYED);
				View view = listView.getChildAt(i - start);
				adapter.getView(i - 1, view, listView);
				break;
			}
		}
	  adapter.notifyDataSetChanged();
	}
	//清空
	public void clearMessage(int messageId, ArrayList<String> urls) {
		// Deletes one message by id only if it is visible, passing its time header on to the next
		// row in the same way as `deleteMessageByGuid`.
		int start = listView.getFirstVisiblePosition();
		int end = listView.getLastVisiblePosition();
		for (int i = start; i <= end; i++) {
			RongIMClient.Message msg = (RongIMClient.Message) listView.getItemAtPosition(i);
			if (msg != null && messageId == msg.getMessageId()) {
				View view = listView.getChildAt(i - start);
				View vv = adapter.getView(i - 1, view, listView);
				listView.removeViewInLayout(vv);
				adapter.removeData(msg);
				deleteMessage(msg.getMessageId(), urls);
				if(i < end){
					try {
						RongIMClient.Message nextMsg = (RongIMClient.Message) listView.getItemAtPosition(i);
						if(nextMsg != null && "1".equals(msg.getObjectName())){
							if(!"1".equals(nextMsg.getObjectName())){
								nextMsg.setObjectName("1");
								View nextListView = listView.getChildAt(i - start); 
								adapter.getView(i, nextListView, listView);
							}
						}
					} catch (Exception e) {
					}
				}
				break;
			}
		}
	}

	/**
	 * Plays the item animation first and detaches the view only when it ends.
	 */
	protected void removeListItem(final View view, RongIMClient.Message message) {
		Animation animation = AnimationUtils.loadAnimation(view.getContext(),R.anim.item_anim);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				listView.removeViewInLayout(view);
			}
		});
		view.startAnimation(animation);
	}

	/**
	 * Each row fades in over 300 ms while sliding down from one row-height above; the 0.5 delay
	 * staggers children by half of that duration.
	 */
	protected LayoutAnimationController getAnimationController() {
		int duration = 300;
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}
	// ************* Dialog ************************************************
	private class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Dismissing the reminder sets its flag again.
			switch (arg0.getId()) {
			case R.id.knoew_iv:
				MyLocalInfo.setDialogFirstReminderFlag(ShareDialoguActivity.this, true);
				first_dialog.dismiss();
				break;
			default:
				break;
			}
		}
	}

	class OnClickLintener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Reporting only shows a toast and closes the menu.
			case R.id.callpolice_Btn:
				showToast("举报成功", 0);
				dialog.dismiss();
				break;
			case R.id.removeallnotes_Btn:
				dialog.dismiss();
				emptyTalkData();
				break;
			case R.id.linkmdata_Btn:
				dialog.dismiss();
				Intent mIntent = new Intent(ShareDialoguActivity.this,LinkmanDetailActivity.class);
				mIntent.putExtra("targetId", targetId);
				// The contact detail screen receives the target id and the integer 2 under the key
				// "true".
				mIntent.putExtra("true", 2);
				startActivity(mIntent);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in `onCreate`, so it stops receiving broadcasts
		// after the screen is destroyed.
		unregisterReceiver(mRefreshBroadcastReceiver);
	}

}
