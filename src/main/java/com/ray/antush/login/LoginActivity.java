/*
 * Signs in with an account and password. onClick checks both trimmed fields, then login sends the
 * name and the Utils.md5 password digest as request type 11. On success the returned User is saved
 * to preferences, passed to CryptManager, cached in MyPubCache, and GestureSetActivity opens. The
 * forget and register buttons open BindPhoneActivity or RegisterActivity for a result and reset
 * the cached user to an empty User. The Wx and QQ buttons call loginForWx and loginForQQ from the
 * base class.
 */
package com.ray.antush.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.im.core.RongManager;
import com.ray.antush.model.User;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.CryptManager;
import com.ray.antush.utils.FileUtils;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.antush.utils.RequestHelper;
import com.ray.core.util.StringUtils;
import com.ray.antush.utils.Trace;
import com.ray.antush.utils.Utils;
import com.ray.antush.widgets.dialog.LoadingDialog;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseLoginActivity implements View.OnClickListener{

    private EditText mLoginAccountEdt;
    private EditText mLoginPasswordEdt;
    private Button mLoginLogBtn;
    private TextView mForgetBtn;
    private Button mRegisterBtn;
    private Button mQQBtn;
    private Button mWxBtn;

    /**
     * Clear icons, shown only while their field has non-blank text.
     */
    private ImageView mAccountClearImage;
    private ImageView mPwdClearImage;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void setUpView() {
        mLoginAccountEdt = (EditText) findViewById(R.id.mLoginAccountEdt);
        mLoginPasswordEdt = (EditText) findViewById(R.id.mLoginPasswordEdt);
        mForgetBtn=(TextView) findViewById(R.id.mForgetBtn);
        mForgetBtn.setOnClickListener(this);
        mLoginLogBtn=(Button) findViewById(R.id.mLoginLogBtn);
        mLoginLogBtn.setOnClickListener(this);
        mRegisterBtn=(Button) findViewById(R.id.mRegisterBtn);
        mRegisterBtn.setOnClickListener(this);
        mQQBtn=(Button) findViewById(R.id.mQQBtn);
        mQQBtn.setOnClickListener(this);
        mWxBtn=(Button) findViewById(R.id.mWxBtn);
        mWxBtn.setOnClickListener(this);
        mAccountClearImage=(ImageView) findViewById(R.id.mAccountClearImage);
        mAccountClearImage.setOnClickListener(this);
        mPwdClearImage=(ImageView) findViewById(R.id.mPwdClearImage);
        mPwdClearImage.setOnClickListener(this);

        mLoginAccountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows the trimmed text: "  " hides the icon, and " a" shows it.
                if(s.toString().trim().length()>0){
                    mAccountClearImage.setVisibility(View.VISIBLE);
                }else {
                    mAccountClearImage.setVisibility(View.GONE);
                }
            }
        });

        mLoginPasswordEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().trim().length()>0){
                    mPwdClearImage.setVisibility(View.VISIBLE);
                }else {
                    mPwdClearImage.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void setUpData() {
        super.setUpData();
        // GuidActivity reads isFirt to allow back presses and to skip reopening this screen after
        // a result.
        Constants.isFirt=true;
        //首次登录
        PrefInfoUtil.showGestureLockTrack(this,true);
        // Empties the saved user and marks friends as not loaded, so GestureSetActivity's
        // loadFriend can set that status again after this login.
        PrefInfoUtil.setUserInfo(this, "");
        PrefInfoUtil.setLoadFriendStatus(this, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mAccountClearImage:
                mLoginAccountEdt.setText("");
                break;
            case R.id.mForgetBtn:
                Intent mIntent = new Intent(this, BindPhoneActivity.class);
                // The forgot-password flow is marked with intent_flag 2 and request code 100, and
                // the cached user is reset to an empty User.
                mIntent.putExtra("intent_flag", 2);
                startActivityForResult(mIntent, 100);
                MyPubCache.getInstance().setCurrentUser(new User());
                break;
            case R.id.mLoginLogBtn:
                final String userName = mLoginAccountEdt.getText().toString().trim();
                final String userPwd = mLoginPasswordEdt.getText().toString().trim();
                // Both fields are trimmed first, so whitespace-only input counts as empty and
                // shows a toast without sending a request.
                if (StringUtils.isEmpty(userName)) {
                    showToast("账号不能为空");
                    return;
                }
                if (StringUtils.isEmpty(userPwd)) {
                    showToast("密码不能为空");
                    return;
                }
                login(userName,userPwd);
                break;
            case R.id.mPwdClearImage:
                mLoginPasswordEdt.setText("");
                break;
            case R.id.mRegisterBtn:
                startActivityForResult(new Intent(this,RegisterActivity.class), 100);
                MyPubCache.getInstance().setCurrentUser(new User());
                break;
            case R.id.mWxBtn:
                loginForWx(this);
                break;
            case R.id.mQQBtn:
                loginForQQ(this);
                break;
        }
    }

    /**
     * 账号密码登录
     *
     * @param userName 账号
     * @param userPwd 密码
     */
    private void login(final String userName, final String userPwd) {
        //创建并初始化文件目录
        FileUtils.initDir();

        // Stored in the inherited loadingDialog field so the overridden finish can also dismiss
        // it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        JSONObject json = new JSONObject();
        try {
            json.put("name", userName);
            // The server receives the Utils.md5 digest of the typed password, and the same digest
            // is stored as loginPwd on success.
            json.put("pwd", Utils.md5(userPwd));
            json.put("devType",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = RequestHelper.getRequest(11, json);
        request.setCallback(new AtsJsonCallback<User>() {

            @Override
            public void onSuccess(User result) {
                loadingDialog.dismiss();
                // IM setup runs on any success callback while RongManager is not initialised, even
                // when the User is null.
                if (!RongManager.isInit()) {
                    IMManager.init(getApplicationContext());
                }
                // A null result only closes the dialog, and the user stays on this screen.
                if (result != null) {
                    result.setLoginName(userName);
                    result.setLoginPwd(Utils.md5(userPwd));
                    //持久化用户信息
                    PrefInfoUtil.setUserInfo(LoginActivity.this,result.toString());
                    // CryptManager takes the returned key and pwd before the User becomes the
                    // cached one, which GestureSetActivity then reads for uid and avatar.
                    CryptManager.init(result.getKey(), result.getPwd());
                    MyPubCache.getInstance().setCurrentUser(result);

                    // No Constant.INTENT_FLAG extra is added, so GestureSetActivity takes its
                    // flag-0 path: it loads settings and friends and ends at HomeActivity.
                    Intent mIntent = new Intent(LoginActivity.this, GestureSetActivity.class);
                    LoginActivity.this.startActivity(mIntent);
                    finish();
                }
            }

            @Override
            public void onFailure(AppException e) {
                loadingDialog.dismiss();
                Trace.e("+++++++++++++++" + e.getMessage());
                // On failure the exception message is shown as a toast and the fields keep their
                // text.
                showToast(e.getMessage());
            }

        });
        RequestManager.getInstance().performRequest(request);
    }

    @Override
    public void finish() {
        // Dismisses the dialog on every close, including a close while a request is still pending.
        super.finish();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
