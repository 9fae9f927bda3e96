/*
 * Shows one contact's details (name, number, sex, avatar and an editable remark) and offers chat,
 * add-contact or delete depending on backFlag. getIntentData loads the local CtsInfo for the
 * current uid and targetId, or falls back to intent extras. readLocalInfo then draws the local
 * record at once. For flags 1 and 2, a server lookup later redraws the screen through
 * userInfo_handler and showLinkmanData. Remark edits are filtered as they are typed and colour the
 * done button. modifSucess sends them with RequestHandler.modifyRemark, and `handler` copies the
 * result into the local contact and conversation tables.
 */
package com.ray.antush.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ray.antush.MyGuardActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.bean.MsgVo;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.core.view.CommonDialog;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.db.RyConversationInfoDao;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.util.RongIMUtil;
import com.ray.core.component.MyActivityManager;
import com.ray.antush.utils.ImageUtils;
import com.ray.core.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class LinkmanDetailActivity extends MyGuardActivity implements
		View.OnClickListener {

	/**
	 * FLAG,SHARE_SECRET_TONGHUAKUANG_FLAG:1 SHARE_SECRET_LINKMAN_FLAG:2
	 * LINKMAN_DETAIL_FLAG:3
	 */
	private int backFlag;

	/**
	 * Local record for targetId, or null when the contact is not stored locally; when set, its
	 * values are used instead of intent extras, and a failed server lookup falls back to it.
	 */
	private CtsInfo info;

	private Context context = this;
	private Button sharesecretBtn, anBtn, deleteBtn, compltetBtn;
	private EditText editremark;
	private TextView linkmanname, sex_tv, relation_tv;
	private ImageView head, modify_Iv;
	private String targetId, anannumber, nickname, freindId, editname,
			headpath, sex, fname,relateState;
	private RelativeLayout relation_layout,remark_layout;
	private View mView,lineView;
	private InputMethodManager imm;

	/**
	 * Last text seen by onTextChanged; modifSucess treats a non-null value as a pending edit and
	 * clears it once the remark is sent.
	 */
	private CharSequence temp = null;

	/**
	 * Receives the server lookup started in initView for flags 1 and 2; on failure it passes null
	 * so showLinkmanData redraws from the local record.
	 */
	final Handler userInfo_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101001:
				CtsInfo ctsInfo = (CtsInfo) msg.obj;
				showLinkmanData(ctsInfo);
				break;
			case 101004:// 返回联系人信息失败.
				showLinkmanData(null);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_linckmandetail);
		mView = getWindow().peekDecorView();
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// initTital must run first because it assigns compltetBtn, which initView hides for flag 3
		// and the text watcher recolours.
		initTital();
		getIntentData();
		initView();

	}

	public void getIntentData() {
		// The flag comes from the int extra keyed "true"; the values 1, 2 and 3 select the layouts
		// built in initView.
		backFlag = getIntent().getExtras().getInt("true");
		targetId = getIntent().getStringExtra("targetId");
		info = CtsInfoDAO.getInstance(context).getCtsInfoByGuid(
				MyLocalInfo.uid, targetId);
		// Intent extras fill the fields only for contacts missing locally or for flag 3; otherwise
		// readLocalInfo supplies them from info.
		if (info == null || backFlag == 3) {
			anannumber =  targetId;
			relateState = getIntent().getStringExtra("relateState");
			sex = getIntent().getStringExtra("sex");
			headpath = getIntent().getStringExtra("headpath"); 
			fname =  getIntent().getStringExtra("nickname");

		}

	}

	public void initView() {
		sharesecretBtn = (Button) findViewById(R.id.sharesecret);
		anBtn = (Button) findViewById(R.id.number);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		deleteBtn = (Button) findViewById(R.id.deleteBtn);
		modify_Iv = (ImageView) findViewById(R.id.modify_iv);
		editremark = (EditText) findViewById(R.id.editremark);
		lineView = findViewById(R.id.view);
		editremark.setCursorVisible(false);
		head = (ImageView) findViewById(R.id.headpicure);
		linkmanname = (TextView) findViewById(R.id.fname);
		relation_tv = (TextView) findViewById(R.id.relation_tv);
		relation_layout = (RelativeLayout) findViewById(R.id.relation_layout);
		remark_layout = (RelativeLayout) findViewById(R.id.remark_layout);
		// Local data is drawn before any server request, so the screen is already filled while the
		// reply is pending.
		readLocalInfo();

		// Flag 2 hides both action buttons and refreshes the contact from the server.
		if (backFlag == 2) {
			sharesecretBtn.setVisibility(View.INVISIBLE);
			deleteBtn.setVisibility(View.INVISIBLE);
			RequestHandler.getCtsInfo(context, userInfo_handler,
					showProgressDialog(), targetId, "2");


		} else if (backFlag == 1) {
			// Flag 1 relabels the delete button as a chat entry; onClick dispatches on that label,
			// so the text decides the action.
			sharesecretBtn.setVisibility(View.INVISIBLE);
			deleteBtn.setText("密聊");
			RequestHandler.getCtsInfo(context, userInfo_handler,
					showProgressDialog(), targetId, "2");

		}else if(backFlag == 3){
			//快聊
			//因为是陌生人,所以不显示 密聊按钮,和备注修改按钮.
			compltetBtn.setVisibility(View.GONE);
			remark_layout.setVisibility(View.GONE);
			relation_layout.setVisibility(View.VISIBLE);
			sharesecretBtn.setVisibility(View.INVISIBLE);
			
			
			// relateState "1" means already a friend, so the bottom button opens chat; any other
			// value, including null, offers adding the contact.
			if ("1".equals(relateState)) {// 好友
				relation_tv.setText("已是好友");
				deleteBtn.setText("密聊");
			}else{
				relation_tv.setText("陌生人");
				deleteBtn.setText("添加联系人");
			}
			
			 
			// Sex codes map "1" to male and "2" to female, and anything else to unknown, the same
			// mapping used in showLinkmanData and readLocalInfo.
			if ("1".equals(sex)) {
				sex_tv.setText("男");
			} else if ("2".equals(sex)) {
				sex_tv.setText("女");
			} else {
				sex_tv.setText("未知");
			}
			anBtn.setText(anannumber);
			linkmanname.setText(fname);
			ImageUtils.handleHead(headpath, anannumber, head);
		}

		sharesecretBtn.setOnClickListener(this);
		modify_Iv.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);

		// Touching the field shows the cursor and moves it to the end; returning false lets the
		// EditText still handle the touch itself.
		editremark.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				editremark.setCursorVisible(true);
				editremark.setFocusable(true);
				editremark.setSelection(editremark.getText().length());
				return false;
			}

		});
		editremark.addTextChangedListener(new TextWatcher() {
			// 编辑框的内容发生改变之前的回调方法
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// 编辑框的内容正在发生改变时的回调方法 >>用户正在输入
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filtered text is written back only when something was removed and the result is
				// not blank. For example, "Tom:\n" becomes "Tom", while "::" stays as typed
				// because it filters to an empty string. The setText re-enters this callback once,
				// and that pass finds nothing left to strip.
				String nn = editremark.getText().toString();
				String str = stringFilter(nn.toString());// 过滤特殊字符和换行

				if (!StringUtils.isBlank(str) && !nn.equals(str)) {
					editremark.setText(str);
				}

				// The cursor goes to the end of the trimmed text.
				editremark.setSelection(editremark.getText().toString().trim()
						.length());

				temp = s;
				editname = editremark.getText().toString();
				if (info != null) {
					nickname = info.getNickName();
				}
				// The done button turns gray when the remark equals the stored nickname (nothing
				// to save) and blue otherwise.
				if (!StringUtils.isBlank(editname)
						&& editname.equals(nickname)) {
					compltetBtn.setTextColor(getResources().getColor(
							R.color.gray));
				} else {
					compltetBtn.setTextColor(getResources().getColor(
							R.color.blue_color));
				}

			}

			// 编辑框的内容改变以后,用户没有继续输入时的回调方法
			@Override
			public void afterTextChanged(Editable s) {
				// Length counts characters, so 13 letters and 13 Chinese characters both trigger
				// the warning; the typed text is left as it is.
				if (temp.length() > 12) {
					showToast("备注名称最多不可超过12个汉字或20个英文字母", 0);

				}
			}

		});

	}

	/**
	 * Prefers the server record. With null it falls back to info and caches info's public key
	 * under targetId. If both are null, the fields keep their current values and the views are
	 * redrawn from them.
	 */
	private void showLinkmanData(CtsInfo ctsInfo) {
		if (ctsInfo != null) {
			fname = ctsInfo.getFname();
			nickname = ctsInfo.getNickName();
			anannumber = ctsInfo.getAid();
			headpath = ctsInfo.getHead();
			freindId = ctsInfo.getFid();
			sex = ctsInfo.getSex();
		} else if (info != null) {

			// 因为只用到了rsa公钥，所以用了基础模块的缓存
			MyPubCache.setBase64Value(targetId, info.getPub());
			fname = info.getFname();
			nickname = info.getNickName();
			anannumber = info.getAid();
			headpath = info.getHead();
			freindId = info.getFid();
			sex = info.getSex();

		}

		if (nickname != null) {
			editremark.setText(nickname);
		}

		linkmanname.setText(fname);
		anBtn.setText(anannumber);
		if ("2".equals(sex)) {
			sex_tv.setText("女");
		} else if ("1".equals(sex)) {
			sex_tv.setText("男");
		} else {
			sex_tv.setText("未知");
		}
		
		// 头像有变化时刷新
		if (headpath != null
				&& (info == null || !headpath.equals(info.getHead()))) {

			// The avatar reloads, with the extra true argument, only when there is no local record
			// or the path differs from the one readLocalInfo already drew.
			ImageUtils.handleHead(headpath, anannumber, head, true);
		}


	}

	/**
	 * Sets up the title bar. The done button starts gray, meaning no pending change, and every tap
	 * on it goes through modifSucess.
	 */
	public void initTital() {

		/*
		 * 初始化头部标题栏
		 */

		ImageView back = getLeftBtn();
		back.setVisibility(View.VISIBLE);
		getTitleText().setText("详细资料");
		compltetBtn = getRightBtn();
		compltetBtn.setText("完成");
		compltetBtn.setTextSize(15);
		compltetBtn.setBackgroundColor(getResources().getColor(R.color.bg_color));
		compltetBtn.setTextColor(getResources().getColor(R.color.gray));
		compltetBtn.setVisibility(View.VISIBLE);
		compltetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifSucess();

			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Coming from the share flow (flag 2), back closes any open ShareDialoguActivity
				// and starts a fresh one for the same target before leaving.
				if (backFlag == 2) {
					MyActivityManager.getAppManager().finishActivity(
							ShareDialoguActivity.class);
					Intent mIntent = new Intent(LinkmanDetailActivity.this,
							ShareDialoguActivity.class);
					mIntent.putExtra("targetId", targetId);
					startActivity(mIntent);
				}
				finish();
			}
		});

	}

	/**
	 * Result of addFriendByAano. On 101001 it first removes the number from the blacklist when the
	 * number is not blank, and only with a non-null MsgVo does it reload contacts and close this
	 * screen.
	 */
	private Handler handler_addfriend = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MsgVo vo = (MsgVo) msg.obj;
			switch (msg.what) {
			case 101001:
				if (!StringUtils.isBlank(anannumber)) {
					removeBlacklist(anannumber);
				}
				if (vo != null) {
					showToastHandler("添加成功",0);
					loadLinkmanByService(1);
					finish();
				}
				break;
			case 101002:
				showToastHandler("添加失败",0);
				break;
			}
		}
	};

	/**
	 * Result of modifyRemark. On success it writes the new remark to the local contact table and
	 * the conversation table, passing info's fname when info exists and the field fname otherwise.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101001:
				showToastHandler("修改成功",0);
				compltetBtn.setTextColor(getResources().getColor(R.color.gray));
				// 修改本地群组好友昵称信息
				CtsInfoDAO.getInstance(context).updateNickNameByGuid(
						targetId, MyLocalInfo.uid, editname,
						info != null ? info.getFname() : fname);
				RyConversationInfoDao.getInstance(context).updateHeadUrl(
						MyLocalInfo.uid, targetId, editname,
						null, null);
				break;
			case 101002:
				showToastHandler("修改失败",0);
				break;
			case 101004:
				showToastHandler("网络连接异常,请检查网络",0);
				break;
			}
		}
	};

	/**
	 * Only code 101001 is handled: the local contact is removed and ShareLinkmanActivity opens
	 * before this screen closes; other codes leave the screen open.
	 */
	private Handler remove_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 101001:
				deleteLinkman(targetId);

				Intent mIntent = new Intent(LinkmanDetailActivity.this,ShareLinkmanActivity.class);
				
				startActivity(mIntent);

				finish();

				break;
			}

		}
	};

	/**
	 * The server request is sent only after the dialog is confirmed; freindId comes from
	 * readLocalInfo or showLinkmanData.
	 */
	private void deleteFreind() {
		showConfirmDialog("删除好友", "确认要删除吗？", new CommonDialog.OnDialogBtnClick() {
			@Override
			public void confirmClick() {

				RequestHandler.removeFriend(context, remove_handler,
						showProgressDialog(), MyLocalInfo.uid, freindId);
			}

			@Override
			public void cancelClick() {
			}
		})
				.setCanceledOnTouchOutside(false);

	}

	/**
	 * Fills the fields and views from info when it exists and caches its public key under
	 * targetId. Without info it does nothing, so the intent values from getIntentData remain.
	 */
	private void readLocalInfo() {
		/**
		 * 读取本地昵称放在初始化中
		 */

		if (info != null) {
			MyPubCache.setBase64Value(targetId, info.getPub());
			// 因为只用到了rsa公钥，所以用了基础模块的缓存

			fname = info.getFname();
			nickname = info.getNickName();
			anannumber = info.getAid();
			headpath = info.getHead();
			freindId = info.getFid();
			sex = info.getSex();
			
			if (nickname != null) {
				editremark.setText(nickname);
			}
			linkmanname.setText(fname);
			anBtn.setText(anannumber);
			if ("2".equals(sex)) {
				sex_tv.setText("女");
			} else if ("1".equals(sex)) {
				sex_tv.setText("男");
			} else {
				sex_tv.setText("未知");
			}
			if (headpath != null) {
				ImageUtils.handleHead(headpath, anannumber, head);
			}
		}
	}

	/**
	 * Removes / \ : * ? < > | " newline and tab, then trims; for example, " a*b\t" gives "ab".
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		String regEx = "[/\\:*?<>|\"\n\t]"; // 要过滤掉的字符

		Pattern p = Pattern.compile(regEx);

		return p.matcher(str).replaceAll("").trim();

	}

	/**
	 * Entry point for the pencil icon: makes the field editable, puts the cursor at the end and
	 * toggles the soft keyboard.
	 */
	private void editfriendRemark() {
		editremark.setCursorVisible(true);
		editremark.setFocusable(true);
		editremark.requestFocus();
		editremark.setSelection(editremark.getText().length());
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 触屏事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity commits the remark edit, the same as pressing done.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			modifSucess();
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Hides the keyboard and reads the trimmed remark. If the remark is non-blank and equal to the
	 * stored nickname, the text is simply restored. Otherwise the request is sent only while the
	 * field is in edit mode (cursor visible) and something was typed. For example, nickname "Tom"
	 * edited to "Tom " trims to "Tom", so no request is sent.
	 */
	@SuppressLint("NewApi")
	private void modifSucess() {
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
		}

		editname = editremark.getText().toString().trim();

		if (info != null) {
			nickname = info.getNickName();
		}

		if (!StringUtils.isBlank(editname) && editname.equals(nickname)) {
			editremark.setText(nickname);
			editremark.setHint(getResources().getString(R.string.modifynickname));// 修改备注
		} else if (editremark.isCursorVisible() && temp != null) {// 处在编辑状态

			if (info != null) {
				info.setNickName(editname);
			}
			editremark.setText(editname);

			// Clearing temp means a repeat call without new typing sends nothing; info already
			// holds the new nickname before the server replies.
			temp = null;
			RequestHandler.modifyRemark(LinkmanDetailActivity.this, handler,
					showProgressDialog(), MyLocalInfo.uid, freindId, editname);
		}

		// Leaves edit mode by hiding the cursor, so later done taps skip the send branch until the
		// field is touched or the pencil is pressed.
		editremark.setCursorVisible(false);
		editremark.setFocusable(true);
		editremark.setFocusableInTouchMode(true);
		editremark.requestFocus();
		editremark.findFocus();

	}

	/**
	 * Opens the chat for targetId only when the RongIM connection is initialised; otherwise it
	 * warns, retries the connection and keeps this screen open.
	 */
	private void sharePicture() {
		if (!RongIMUtil.getInstance(context).isInit()) {
			showToast("连接服务器失败,请稍后再试！", 0);
			// 然后就重连
			initRongyun();
			return;
		}
		//好友聊天 链接 会话界面.
		MyActivityManager.getAppManager().finishActivity(
				ShareLinkmanActivity.class);
		Intent mIntent = new Intent(context, ShareDialoguActivity.class);
		mIntent.putExtra("targetId", targetId);
		startActivity(mIntent);
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.modify_iv:
			editfriendRemark();
			break;
		case R.id.deleteBtn:
			// The action follows the label set in initView: 密聊 opens chat, 添加联系人 sends a friend
			// request by number, and any other label asks to delete the friend.
			String text = deleteBtn.getText().toString().trim();
			if (text.equals("密聊")) {
				sharePicture();//一般会话.
			} else if (text.equals("添加联系人")) {
				RequestHandler.addFriendByAano(
						LinkmanDetailActivity.this, handler_addfriend,
						showProgressDialog(), MyLocalInfo.uid, anannumber);

			} else {
				deleteFreind();
			}
			break;
		case R.id.sharesecret:
			sharePicture();
			break;

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
