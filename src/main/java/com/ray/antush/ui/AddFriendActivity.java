/*
 * Add-contact screen. Typing an ID of at least eight characters sends a lookup, and its reply in
 * find_handler shows the match and prepares an intent for AddAaLinkManActivity, which tapping the
 * avatar then opens. Other entries open the phone-contacts screen or share an invite to WeChat or
 * QQ through the UMeng social service. On create and on each restart, dataHandler marks contact
 * permission as granted and calls getContact. vo, ananNumber and mIntent are shared between the
 * lookup reply and addFriend.
 */
package com.ray.antush.ui;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ray.antush.MyActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.bean.UserVo;
import com.ray.antush.constant.Constant;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.picture.RoundImageViewByXfermode;
import com.ray.antush.utils.ImageUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class AddFriendActivity extends ShareBaseActivity implements View.OnClickListener{
  private EditText searchEdit;//搜索
  private LinearLayout head_name_layout;
  private RoundImageViewByXfermode headerpicture;
  private Intent mIntent;
  private TextView name,anan_tv,noAnAnPersion_tv;
  private RelativeLayout addlinkmanfriend;//添加通讯录好友
  private Button addweixinfriend,addqqfriend;
  private InputMethodManager imm;
  private ImageView clear_iv,notice_iv;
  private RelativeLayout search_latout;//搜索
  private UserVo vo;
  private String ananNumber;
  private Activity activity=this;
  /**
   * initView shows the notice dot only while this is false; tapping the contacts entry sets it.
   */
  private boolean flag=false;
  private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * Posting a message defers the permission flag and getContact until the current lifecycle
	 * callback has returned.
	 */
	private Handler dataHandler=new Handler(){
		public void handleMessage(Message msg) {
			MyLocalInfo.setContactPermissionsFlag(context,1);//更改为已开启读取联系人权限
			getContact(AddFriendActivity.this);
		};
	};
  //核实好友
  private Handler find_handler = new Handler() {
	   
	@Override
	public void handleMessage(Message msg) {
		// vo takes whatever object the reply carries, on either result code.
		vo=(UserVo)msg.obj;
		switch (msg.what) {
		case 101001:
			if (vo != null) {
				head_name_layout.setVisibility(View.VISIBLE);
				noAnAnPersion_tv.setVisibility(View.GONE);
				headerpicture.setVisibility(View.VISIBLE);
				name.setVisibility(View.VISIBLE);
				anan_tv.setVisibility(View.VISIBLE);
				
				String fName=vo.getUserName();
				 ananNumber=vo.getAaNo();
				 String headpath=vo.getHeadPic();
				 String phoneNumber=vo.getPhone();
				 String relateState=vo.getExt();
				
				name.setText(fName);
				anan_tv.setText("安安号:"+ananNumber);
				
	            ImageUtils.handleHead(headpath,ananNumber,headerpicture);
	            
				// The intent is rebuilt only on a successful, non-null reply, so addFriend
				// launches whichever one the last such reply left.
				mIntent=new Intent(AddFriendActivity.this,AddAaLinkManActivity.class);//核实后跳转页面
				mIntent.putExtra("headPath", headpath);
				mIntent.putExtra("ananNumber",ananNumber);
	            mIntent.putExtra("fName", fName);
				mIntent.putExtra("phoneNumber", phoneNumber);
				mIntent.putExtra("relateState", relateState);
				
			}
			break;
		case 101002:
			// A failed lookup clears the global new-friend flag and shows the "no such user" text,
			// with the avatar, name and number hidden.
			Constant.IS_NEW_ADD_FRIEND=false;
			head_name_layout.setVisibility(View.VISIBLE);
			noAnAnPersion_tv.setVisibility(View.VISIBLE);
			headerpicture.setVisibility(View.GONE);
			name.setVisibility(View.GONE);
			anan_tv.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
  };
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setBaseContentView(R.layout.activity_addfriend);
       imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
      initTitle();
      initView();
    //初始化分享信息
      initSocialSDK();
    	   dataHandler.sendEmptyMessage(1);
     
  }
 
  
  public  void initTitle() {
		setTitleText("添加联系人");
		gettitialbar().setBackgroundResource(R.color.bg_color);
		ImageView back=getLeftBtn();
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
  
  public void initView() {
	headerpicture=(RoundImageViewByXfermode)findViewById(R.id.headerpicture);
	name=(TextView)findViewById(R.id.name);
	addlinkmanfriend=(RelativeLayout)findViewById(R.id.addlinkmanfriend);
    addweixinfriend=(Button)findViewById(R.id.addweixinfriend);
    addqqfriend=(Button)findViewById(R.id.addqqfriend);
    clear_iv=(ImageView)findViewById(R.id.clear_iv);//清空
    search_latout=(RelativeLayout)findViewById(R.id.search_latout);//搜索
    head_name_layout=(LinearLayout)findViewById(R.id.relate);
    notice_iv=(ImageView)findViewById(R.id.notice_iv);
    anan_tv=(TextView)findViewById(R.id.anan_tv);
    noAnAnPersion_tv=(TextView)findViewById(R.id.noAnAnPersion_tv);//没有安安号
    
    // The dot shows only while the global flag is set and MyActivity.addFriendNumber exceeds the
    // stored count. For example, 3 against a stored 2 shows it, while 2 against 2 hides it.
    if(Constant.IS_NEW_ADD_FRIEND&&!flag){
    	if(MyActivity.addFriendNumber>MyLocalInfo.getNewAddFriendNumber(context)){
    		notice_iv.setVisibility(View.VISIBLE);
    	}else{
    		notice_iv.setVisibility(View.GONE);
    	}
    }else{
    	notice_iv.setVisibility(View.GONE);
    }
    
    searchEdit=(EditText)findViewById(R.id.searchEdit);
    clear_iv.setOnClickListener(this);
    addlinkmanfriend.setOnClickListener(this);
    addweixinfriend.setOnClickListener(this);
    addqqfriend.setOnClickListener(this);
    headerpicture.setOnClickListener(this);
    search_latout.setOnClickListener(this);
  
   searchEdit.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(s.toString().length()==0){
				clear_iv.setVisibility(View.GONE);
	    		}else{
	    			clear_iv.setVisibility(View.VISIBLE);
	    		}
			}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
	   }
		@Override
		public void afterTextChanged(Editable s) {
		 // Uses the trimmed text, so a field holding only spaces hides the clear icon here even
		 // though onTextChanged just showed it.
		 String anan=searchEdit.getText().toString().trim();
			if(anan.length()==0){
				clear_iv.setVisibility(View.GONE);
    		}else{
    			clear_iv.setVisibility(View.VISIBLE);
    		}
		// Every change that leaves eight or more characters sends a new lookup, so typing a ninth
		// digit queries again. Shorter text only hides the result row and leaves the last vo and
		// mIntent in place.
		if (anan.length()>=8) {	
			clear_iv.setVisibility(View.VISIBLE);
			  filterData(anan);
		}else{
			head_name_layout.setVisibility(View.GONE);
		}
	}
	});
  }
  
  private void filterData(String filterStr) {
		// Only null is filtered, so an empty or short string is still sent.
		if(filterStr != null) {
			RequestHandler.findUserByAaNo(this,find_handler,showProgressDialog(),MyLocalInfo.uid,filterStr);
		}
	}
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
  	return super.onTouchEvent(event);
  }
 
  @Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
	//点击搜索框
	  case R.id.search_latout:
		  searchEdit.setCursorVisible(true);
		  searchEdit.setFocusable(true);
		  searchEdit.requestFocus();
		  // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so a
		  // second tap on the search area closes it.
		  imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	  break;
	  case R.id.clear_iv:
		searchEdit.setText("");
		clear_iv.setVisibility(View.GONE);
      break;
    //点击头像
	  case R.id.headerpicture:
			addFriend();
			break;
	//添加新朋友
	  case R.id.addlinkmanfriend:
		  notice_iv.setVisibility(View.INVISIBLE);
		   flag=true;
		   // Clearing the global flag keeps the dot hidden the next time this screen is created.
		   Constant.IS_NEW_ADD_FRIEND=false;//去除红点
		  startActivity(new Intent(AddFriendActivity.this,PhonelinkmanActicity.class));
		  break;
		//添加微信好友
	  case R.id.addweixinfriend:
		  // Sharing goes ahead only when the SSO handler reports the client as installed.
		  // Otherwise a toast asks the user to install it and the switch ends.
		  if(!mController.getConfig().getSsoHandler(10085).isClientInstalled()){
			   Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
			   break;
			  }
			  mController.postShare(activity, SHARE_MEDIA.WEIXIN, mShareListener);
			  break;
		//添加QQ好友
	   case R.id.addqqfriend:
		   if(!mController.getConfig().getSsoHandler(5658).isClientInstalled()){
			    Toast.makeText(activity, "请先安装QQ", Toast.LENGTH_SHORT).show();
				  break;
			  }
			  mController.postShare(activity, SHARE_MEDIA.QQ, mShareListener);
			  break;
		default:
			break;
		}
	}
  //添加朋友
  private void addFriend() {
	 String anan=searchEdit.getText().toString().trim();
	 // The prepared profile opens only when the field holds eight or more characters, a lookup has
	 // returned a user, and that user's number differs from the logged-in user's own.
	 if(anan.length()>=8){
		 if(vo!=null){
					 if(MyLocalInfo.aaNo.equals(ananNumber)){
							showToast("不能添加自己", Toast.LENGTH_SHORT);
							return;
					 }else{
						 startActivity(mIntent);
						 searchEdit.requestFocus();
					 }
		 }
	  }
	 // Reached in every case except adding oneself, so tapping the avatar also re-sends the lookup
	 // with the current text, whatever its length.
	 filterData(anan);
	}
  
    @Override
    public void onRestart() {
    	super.onRestart();
     // Reloads contacts each time the activity returns from a stopped state.
     dataHandler.sendEmptyMessage(1);
    }
  
    @Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
