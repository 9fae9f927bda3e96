/*
 * Account security screen. onCreate gets the user DAO, sets the layout, wires the rows and
 * buttons, then fills the phone label. The rows open the password, bind-phone and gesture-password
 * screens. The checkbox keeps the stored track flag and the static LocusPassWordView.lineShow in
 * step. The exit button, after confirmation, wipes the stored user and session and returns to
 * login. userInfoDao is assigned first because init's handlers and getTel depend on it.
 */
package com.ray.antush.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ray.antush.MyGuardActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.constant.Constant;
import com.ray.antush.core.view.CommonDialog;
import com.ray.antush.core.view.gesturepwd.LocusPassWordView;
import com.ray.antush.db.UserInfoDao;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.login.LoginActivity;
import com.ray.core.component.MyActivityManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 账户安全
 */
public class AccountSafetyActivity extends MyGuardActivity implements  View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
	private Button account_passchange,account_pattern;
	private TextView tv_tel;
	private String bingdingnumber;
	private RelativeLayout account_phone,account_show;
	private Button exitBtn;
	private CheckBox checkShow;
	private UserInfoDao userInfoDao=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfoDao=UserInfoDao.getInstance(this);
		setBaseContentView(R.layout.activity_account_safety);
		initTitle();
		init();
		
			// The number passed in the "bingphone" extra is shown first, but getTel below replaces
			// the label with the number stored in the database.
			bingdingnumber=getIntent().getStringExtra("bingphone");
			if(bingdingnumber!=null){
				tv_tel.setText(bingdingnumber);
			}
			getTel();
	}
	public void initTitle() {
        setTitleText("账号安全");
        Button talkBtn=getRightBtn();
        
        talkBtn.setVisibility(View.GONE);
        getLeftBtn().setVisibility(View.VISIBLE);
    }
	private void init() {
		  account_passchange=(Button) findViewById(R.id.account_passchange);
		  account_phone=(RelativeLayout) findViewById(R.id.account_phone);
		  account_pattern=(Button) findViewById(R.id.account_pattern);
          account_show=(RelativeLayout) findViewById(R.id.account_show);
          tv_tel=(TextView) findViewById(R.id.account_tel);
          checkShow=(CheckBox) findViewById(R.id.account_button);
          exitBtn=(Button) findViewById(R.id.exit);
          // getSP runs before the checked-change listener is attached, so its setChecked calls do
          // not reach onCheckedChanged.
          getSP();
          checkShow.setOnCheckedChangeListener(this);
          account_show.setOnClickListener(this);
          account_pattern.setOnClickListener(this);
          account_phone.setOnClickListener(this);
	      account_passchange.setOnClickListener(this);
		  exitBtn.setOnClickListener(this);
	}
	
	/**
	 * The checkbox and lineShow both end up equal to the stored flag, and that same flag is
	 * written back. For example, a stored false leaves the box unchecked and lineShow false.
	 */
	public  void getSP() {
		boolean checkBoolean = MyLocalInfo.getTrack(this);
		if (checkBoolean) {
			checkShow.setChecked(false);
			LocusPassWordView.lineShow=true;
		} else {
			checkShow.setChecked(true);
			LocusPassWordView.lineShow=false;
		}
		MyLocalInfo.setTrack(this, checkBoolean);
		checkShow.setChecked(checkBoolean);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks on account_show match no case here and only reach super.onClick.
		switch(v.getId()){
		case R.id.account_passchange:
			startActivity(new Intent(this, PasswordSetActivity.class));
			break;
		case R.id.account_phone:
			Intent mIntent=new Intent(this, ChangeBindPhoneActivity.class);
			startActivity(mIntent);
			
			break;
		case R.id.account_pattern://手势密码设置入口
			startActivity(new Intent(this, LocusPassActivity.class));
			break;
		case R.id.exit://退出
		    affirmExit();
			break;
		}
		super.onClick(v);
	}

	 private void affirmExit(){
	        showConfirmDialog("确认", "确认退出吗？",new CommonDialog.OnDialogBtnClick() {
				
				@Override
				public void confirmClick() {
					//清空用户数据
					userInfoDao.delete();
					
					disconnect();//关闭连接
					Constant.isRunWelcome=1;
					// The stored username is overwritten with an empty string rather than removed.
					SharedPreferences sp=AccountSafetyActivity.this.getSharedPreferences("username", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();// 获取编辑器
					editor.putString("username", "");
					editor.commit();  // 提交修改
				
					// LoginActivity is started only after finishAllActivity, so the new login
					// screen is not among the activities being closed. On the way out the track
					// flag is reset to true.
					MyActivityManager.getAppManager().finishAllActivity();//退出
					 MyLocalInfo.setTrack(AccountSafetyActivity.this,true);
				     Intent intent=new Intent(AccountSafetyActivity.this, LoginActivity.class);//登录页面
					 startActivity(intent);
					 finish();
				}
				
				@Override
				public void cancelClick() {
					
				}
			}).setCanceledOnTouchOutside(false);//设置外部不可点击
	    }
	 
	private void getTel() {
		UserInfo info=userInfoDao.getUserInfo();
		tv_tel.setText(info.getTel());
	}
	/**
	 * Persists the checkbox state and sets the static LocusPassWordView.lineShow to it. Being
	 * static, the value outlives this screen.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (checkShow.isChecked()) {
			 MyLocalInfo.setTrack(this,true);
			 LocusPassWordView.lineShow=true;
			} else {
			 MyLocalInfo.setTrack(this, false);
			 LocusPassWordView.lineShow=false;
			}
		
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
