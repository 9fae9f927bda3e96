/*
 * Shows a login form, checks the input, and sends the username with an MD5 hash of the password
 * through RequestHandler.login; the reply arrives on handler_net. On success handler_net saves the
 * user locally, copies its fields into MyLocalInfo statics, starts a paged contact download
 * through handler_linkman and opens GestureSetActivity. handler_linkman keeps asking for the next
 * page while pages come back non-empty, writing each page to the database on a thread pool. The
 * "103000" intent extra changes back-button handling and can show a forced-offline dialog, and a
 * "1000" extra pre-fills the username and changes which fields enable the login button.
 */
package com.ray.antush.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ray.antush.MyActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.bean.UserVo;
import com.ray.antush.constant.Constant;
import com.ray.antush.core.view.SendFailDialog;
import com.ray.antush.db.CtsInfoDao;
import com.ray.antush.db.LogInfoService;
import com.ray.antush.db.UserInfoDao;
import com.ray.antush.db.pojo.CtsInfo;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.util.Utils;
import com.ray.core.component.MyActivityManager;
import com.ray.core.component.ThreadPoolManager;
import com.ray.core.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LoginActivity extends MyActivity {
    /**
     * Value of the "103000" extra, or 0 when it is absent; 3011 and 3014 change onBackPressed, and
     * 3014 also triggers the dialog and gesture reset in initView.
     */
    private int intent_flag;
    private EditText usernameEt, passwordEt;
    private TextView useragreement_tv;
    private Button loginBtn, forgetPwdBtn, to_regist, weixinBtn, qqBtn;
    /**
     * Filled from the fields in login() and read again by handler_net when saving the user, so
     * they hold the values of the last attempt that was sent.
     */
    private String username, password;
    /**
     * Receives login results; msg.obj is cast to UserVo before the switch, for every case
     * including 101004.
     */
    private Handler handler_net = new Handler() {
        public void handleMessage(android.os.Message msg) {
            UserVo response = (UserVo) msg.obj;
            switch (msg.what) {
                case 101001:
                    // The uid is set first because saveLogInfo and the contact request below both
                    // read MyLocalInfo.uid.
                    MyLocalInfo.uid = response.getAtsUserId();
                    LogInfoService.saveLogInfo(LoginActivity.this, MyLocalInfo.uid,
                            11, "", "", Utils.getIMEI(LoginActivity.this));
                    disconnect();
                    showToast("登录成功", Toast.LENGTH_LONG);
                    // 登陆成功后保存用户信息到数据库
                    UserInfo user = MyLocalInfo.getUserInfo(LoginActivity.this);
                    user.setLoginName(username);
                    // Saves the MD5 of the trimmed password, the same value login() sent, not the
                    // plain text.
                    user.setLoginPwd(Utils.md5(password));
                    UserVo vo = (UserVo) msg.obj;
                    user.setuId(vo.getAtsUserId());
                    user.setAaNo(vo.getAaNo());
                    user.setGuid(vo.getGuid());
                    String path = vo.getHeadPic();
                    user.setHeadUrl(path);
                    user.setSex(vo.getSex());
                    user.setUserName(vo.getUserName());
                    user.setTel(vo.getPhone());
                    user.setToken(vo.getToken());
                    MyLocalInfo.saveUserInfo(LoginActivity.this, user, true);
                    // 获取联系人列表
                    RequestHandler.getContactList(LoginActivity.this, handler_linkman,
                            showProgressDialog(), MyLocalInfo.uid, 0, Constant.PAGE_NUM, 1);
                    // These statics are refreshed from the saved user after the first contact
                    // request is issued; uid gets the same atsUserId value already set above.
                    MyLocalInfo.aaNo = user.getAaNo();
                    MyLocalInfo.uid = user.getuId();
                    MyLocalInfo.uname = user.getUserName();
                    MyLocalInfo.rongyunToken = user.getToken();
                    MyLocalInfo.guid = user.getGuid();
                    // 跳入手势设置界面
                    Intent intent = new Intent(LoginActivity.this, GestureSetActivity.class);
                    // GestureSetActivity receives 3008 under "103000" along with the head picture
                    // URL from the reply.
                    intent.putExtra("103000", 3008);
                    intent.putExtra("headpath", path);
                    startActivity(intent);
                    // Closes any GestureLoginActivity still held by the activity manager once the
                    // gesture setup screen is started.
                    MyActivityManager.getAppManager().finishActivity(GestureLoginActivity.class);

                    break;
                case 101002:
                    // The server's result text is shown as is.
                    String result = response.getResult();
                    showToast(result, Toast.LENGTH_LONG);
                    break;
                case 101004:
                    showToast("网络异常，请检查网络", Toast.LENGTH_LONG);
                    break;
                default:

                    break;
            }
        }
    };
    /**
     * Drives the paged contact download: arg1 is the page just loaded and arg2 the isNew flag sent
     * with the request. Each non-empty page is stored and page + 1 is requested, so the chain
     * stops at the first null or empty page. Example: the login request asks for page 0 with isNew
     * 1; if pages 0 and 1 have rows and page 2 is empty, three requests are made and the flag
     * below is not set.
     */
    private Handler handler_linkman = new Handler() {
        public void handleMessage(android.os.Message msg) {
            List<CtsInfo> response = (List<CtsInfo>) msg.obj;
            switch (msg.what) {
                case 101001:
                    int pageno = msg.arg1;
                    int isNew = msg.arg2;
                    if (response != null && response.size() > 0) {
                        insertLocal(response);
                        loadServerLinkman(pageno + 1, isNew);
                    } else {
                        // The linkman flag is set only when the chain ends with isNew 0; the chain
                        // started after login uses 1.
                        if (isNew == 0) {
                            MyLocalInfo.setLinkmanFlag(LoginActivity.this, 1);
                        }
                    }
                    break;
                case 101004:
                    showToastHandler("网络异常，请检查网络", 0);
                    break;
                default:

                    break;
            }
        }
    };
    /**
     * 0 when no username was passed in, so both fields must be filled; 1 when the "1000" extra
     * pre-fills the username.
     */
    private int login_way = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Intent intent = getIntent();
        intent_flag = intent.getIntExtra("103000", 0);
        username = intent.getStringExtra("1000");
        if (StringUtils.isEmpty(username)) {
            login_way = 0;
        } else {
            login_way = 1;
        }

        initView();
        Constant.isRunWelcome = 1;

    }

    @Override
    public void onBackPressed() {
        // For 3011 the guard activity is finished and then the default back runs; for 3014 only
        // logout() runs, and only when checkIsLogout() returns true, so the default back is never
        // called.
        if (intent_flag == 3011) {
            MyLocalInfo.finishGuardActivity();
            super.onBackPressed();
        } else if (intent_flag == 3014) {
            if (checkIsLogout()) {
                logout();
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * 页面控件初始化
     */
    public void initView() {
        usernameEt = (EditText) findViewById(R.id.usernameEt);
        passwordEt = (EditText) findViewById(R.id.passwordEt);
        useragreement_tv = (TextView) findViewById(R.id.useragreement_tv);

        loginBtn = (Button) findViewById(R.id.loginBtn);
        forgetPwdBtn = (Button) findViewById(R.id.forgetPwdBtn);
        to_regist = (Button) findViewById(R.id.to_regist);
        weixinBtn = (Button) findViewById(R.id.weixin);// 微信接入
        qqBtn = (Button) findViewById(R.id.qq);// QQ接入
        forgetPwdBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        to_regist.setOnClickListener(this);
        weixinBtn.setOnClickListener(this);
        qqBtn.setOnClickListener(this);
        useragreement_tv.setOnClickListener(this);
        // The watchers only change the button after an edit, so its state before any typing comes
        // from the layout. In mode 0 login is enabled only when both trimmed fields are non-empty.
        if (login_way == 0) {
            usernameEt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (StringUtils.isEmpty(usernameEt.getText().toString().trim())
                            || StringUtils.isEmpty(passwordEt.getText().toString().trim())) {
                        loginBtn.setEnabled(false);
                    } else {
                        loginBtn.setEnabled(true);
                    }
                }
            });
            passwordEt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (StringUtils.isEmpty(usernameEt.getText().toString().trim())
                            || StringUtils.isEmpty(passwordEt.getText().toString().trim())) {
                        loginBtn.setEnabled(false);
                    } else {
                        loginBtn.setEnabled(true);
                    }
                }
            });
        } else if (login_way == 1) {
            // The username is set before the password watcher is added, so this setText fires no
            // watcher. Only the password field is watched in this mode.
            usernameEt.setText(username);
            passwordEt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (StringUtils.isEmpty(passwordEt.getText().toString().trim())) {
                        loginBtn.setEnabled(false);
                    } else {
                        loginBtn.setEnabled(true);
                    }
                }
            });
        }
        // For 3014 the forced-offline dialog is shown and the stored gesture password of the
        // current uid is set to an empty string.
        if (intent_flag == 3014) {
            showDialog();
            UserInfoDao.getInstance(context).updateGesturePwd(MyLocalInfo.uid, "");

        }
    }

    /**
     * The cancel callback is empty, so dismissing the dialog does nothing else.
     */
    protected void showDialog() {
        sendFailDialog("登录异常提示", "您的账号在其他设备上登录了，您被迫下线。", new SendFailDialog.OnFailDialogBtnClick() {
            @Override
            public void cancelClick() {
            }
        });
    }

    /**
     * Connectivity is checked first, then the trimmed fields; each failed check shows a toast and
     * returns before any request or progress dialog. The password goes out only as its MD5 hash.
     */
    public void login() {
        boolean isConnctionNet = isConnectingToInternet(context);
        if (!isConnctionNet) {
            showToast("网络连接失败,请检查网络！", Toast.LENGTH_SHORT);
            return;
        } else {
            username = usernameEt.getText().toString().trim();
            password = passwordEt.getText().toString().trim();
            if (StringUtils.isEmpty(username)) {
                showToast("账号不能为空", Toast.LENGTH_LONG);
                return;
            }
            if (StringUtils.isEmpty(password)) {
                showToast("密码不能为空", Toast.LENGTH_LONG);
                return;
            }
            Dialog dialog = showProgressDialog();
            RequestHandler.login(this, handler_net, dialog, username, Utils.md5(password));

        }
    }

    @Override
    public void onClick(View v) {
        // The superclass handler runs first, then this switch; WeChat calls loginForOther(1) and
        // QQ calls loginForOther(2).
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loginBtn: // 登录
                login();
                break;
            case R.id.forgetPwdBtn:
                Intent mIntent = new Intent(this, ForgetPwdActivity.class);
                startActivity(mIntent);
                break;
            case R.id.to_regist:
                Intent mIntent2 = new Intent(this, RegistActivity.class);
                startActivity(mIntent2);
                break;
            case R.id.useragreement_tv:
                Intent mIntent3 = new Intent(this, UserAgreementActivity.class);
                startActivity(mIntent3);
                break;
            case R.id.weixin:
                loginForOther(1);
                break;
            case R.id.qq:
                loginForOther(2);
                break;

        }
    }

    /**
     * synchronized only covers queueing the task. The batch write runs later on a pool thread and
     * reads MyLocalInfo.uid when it runs.
     */
    private synchronized void insertLocal(final List<CtsInfo> list) {
        ThreadPoolManager.getInstance().addTask(new Runnable() {

            @Override
            public void run() {
                CtsInfoDao.getInstance(LoginActivity.this).batchInsertOrUpdate(list,
                        MyLocalInfo.uid);
            }
        });
    }

    // 加载服务器联系人
    private void loadServerLinkman(int page, int isNew) {
        // Progress dialogs for later pages cannot be cancelled, unlike the one shown for page 0 in
        // handler_net.
        Dialog pDialog = showProgressDialog();
        pDialog.setCancelable(false);
        RequestHandler.getContactList(this, handler_linkman, pDialog, MyLocalInfo.uid, page,
                Constant.PAGE_NUM, isNew);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause so Umeng analytics can track time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
