/*
 * Runs the phone-number registration screen, which collects a phone number, a password and a
 * verification code. A valid 11-digit number enables the send-code button, which posts request 2;
 * on success a one-second Timer counts down and reports each tick through the Handler, which
 * relabels the button on the main thread until the wait ends. The next button checks every field
 * and then posts request 4 with the MD5 of the password. A returned User gets its login details,
 * CryptManager and the shared cache are set from it, and the screen opens RegisterFirstActivity
 * and closes with result 101. The waitTime counter is shared by the timer thread, the handler and
 * the clear-account click, which resets it.
 */
package com.ray.antush.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.BaseActivity;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.core.QiniuManager;
import com.ray.antush.model.User;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.CryptManager;
import com.ray.antush.utils.RequestHelper;
import com.ray.core.util.StringUtils;
import com.ray.antush.utils.Trace;
import com.ray.antush.utils.Utils;
import com.ray.antush.widgets.dialog.LoadingDialog;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView mAgreement;

    private EditText mLoginAccountEdt, mAccountPwdEdt, mCodeEdt;
    private ImageView mAccountClearImage, mPwdClearImage;
    private Button mNextBtn, mSendCodeBtn;

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Seconds left before another code may be requested; decremented on the Timer thread, read by
     * the handler for the button label, and reset to Constants.TIMER_DEFAULT_TIME when the
     * countdown ends or the account is cleared.
     */
    private int waitTime = Constants.TIMER_DEFAULT_TIME;

    LoadingDialog loadingDialog = null;

    /**
     * Created on the main thread, so messages sent from the timer thread are handled where views
     * may be touched: what -1 is a tick that shows the remaining seconds, 0 ends the countdown and
     * re-enables the button with the get-again label, and other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    mSendCodeBtn.setText(waitTime + "秒");
                    break;
                case 0:
                    enableSendCode(true, "重获验证码");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_register, R.string.mRegisterTel,
                1);
    }

    @Override
    protected void setUpView() {
        this.mAgreement = (TextView) findViewById(R.id.mAgreement);
        this.mAgreement.setOnClickListener(this);

        this.mLoginAccountEdt = (EditText) findViewById(R.id.mLoginAccountEdt);
        this.mAccountPwdEdt = (EditText) findViewById(R.id.mAccountPwdEdt);
        this.mCodeEdt = (EditText) findViewById(R.id.mCodeEdt);

        this.mAccountClearImage = (ImageView) findViewById(R.id.mAccountClearImage);
        this.mAccountClearImage.setOnClickListener(this);

        this.mPwdClearImage = (ImageView) findViewById(R.id.mPwdClearImage);
        this.mPwdClearImage.setOnClickListener(this);

        this.mNextBtn = (Button) findViewById(R.id.mNextBtn);
        this.mNextBtn.setOnClickListener(this);

        this.mSendCodeBtn = (Button) findViewById(R.id.mSendCodeBtn);
        this.mSendCodeBtn.setOnClickListener(this);

        // The clear icon shows only while the field has text; the send-code button is enabled only
        // when the trimmed number has 11 characters and StringUtils.isMatchPhone accepts it, so a
        // 10-digit entry leaves it gray. Passing null keeps the current label.
        this.mLoginAccountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.toString().length() == 0) {
                    mAccountClearImage.setVisibility(View.GONE);
                } else {
                    mAccountClearImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String tel = mLoginAccountEdt.getText().toString().trim();
                if (tel.length() == 11 && StringUtils.isMatchPhone(tel)) {
                    enableSendCode(true, null);
                } else {
                    enableSendCode(false, null);
                }
            }
        });

        // Only toggles the password clear icon; nothing is checked after each edit.
        this.mAccountPwdEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.toString().length() == 0) {
                    mPwdClearImage.setVisibility(View.GONE);
                } else {
                    mPwdClearImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    protected void setUpData() {
        // Clears the shared Constants.isFirt flag whenever this screen sets up its data.
        Constants.isFirt = false;
    }

    @Override
    public void onClick(View v) {
        // Read and trimmed once per click and shared by the send-code and next branches.
        String userName = mLoginAccountEdt.getText().toString().trim();
        switch (v.getId()) {
            case R.id.mAgreement:
                startActivity(new Intent(this, UserAgreementActivity.class));
                break;
            // Clearing the number also cancels any running countdown and restores the counter, so
            // the next request waits the full time; the button is disabled because the field no
            // longer holds a valid number.
            case R.id.mAccountClearImage:
                mLoginAccountEdt.setText("");
                mAccountClearImage.setVisibility(View.GONE);
                enableSendCode(false, getString(R.string.register_btn_verify_code));

                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                waitTime = Constants.TIMER_DEFAULT_TIME;
                break;
            case R.id.mSendCodeBtn:// 发送验证码
                if (StringUtils.isEmpty(userName))
                    showToast("手机号不能为空");
                else if (!StringUtils.isMatchPhone(userName))
                    showToast("请输入正确的手机号");
                else
                    sendCode(userName);
                break;
            // Checks stop at the first failure, in this order: empty phone, bad phone, empty
            // password, length outside 6 to 20 (a 5- or 21-character password is refused), empty
            // code; only then does registration start.
            case R.id.mNextBtn:
                String pwd = mAccountPwdEdt.getText().toString().trim();
                String valCode = mCodeEdt.getText().toString().trim();
                if (StringUtils.isEmpty(userName))
                    showToast("手机号不能为空");
                else if (!StringUtils.isMatchPhone(userName))
                    showToast("请输入正确的手机号");
                else if (StringUtils.isEmpty(pwd))
                    showToast("密码不能为空");
                else if (pwd.length() < 6 || pwd.length() > 20)
                    showToast("密码不得少于6位或超过20位");
                else if (StringUtils.isEmpty(valCode))
                    showToast("验证码不能为空");
                else {
                    register(userName, pwd, valCode);
                }
                break;
            case R.id.mPwdClearImage:
                mAccountPwdEdt.setText("");
                mPwdClearImage.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Disables the button with the full wait shown, then runs the task every 1000 ms after a first
     * delay of 1000 ms. If the default were 3, the runs would show 2秒 and 1秒, and the third run
     * would reach 0, restore the counter, cancel the timer and send message 0.
     */
    public void countDown() {

        enableSendCode(false, waitTime + "秒");

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, so the button is changed only through the
                // handler.
                waitTime--;
                if (waitTime == 0) {
                    waitTime = Constants.TIMER_DEFAULT_TIME;
                    timer.cancel();
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(-1);
                }
            }
        };

        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Switches between a purple, white-text, clickable style and a gray, gray-text, unclickable
     * one; the label changes only for non-empty text, so null leaves it as it is.
     */
    private void enableSendCode(boolean isEnable, String text) {
        if (isEnable) {
            mSendCodeBtn.setBackgroundResource(R.drawable.round_corner_button_purple_right);
            mSendCodeBtn.setTextColor(getResources().getColor(R.color.white));
            mSendCodeBtn.setClickable(true);
        } else {
            mSendCodeBtn.setBackgroundResource(R.drawable.round_corner_button_gray_right);
            mSendCodeBtn.setTextColor(getResources().getColor(R.color.gray));
            mSendCodeBtn.setClickable(false);
        }
        if (!TextUtils.isEmpty(text)) {
            mSendCodeBtn.setText(text);
        }
    }

    /**
     * 注册
     */
    private void register(final String userName, final String userPwd, String valcode) {
        if (StringUtils.isEmpty(userName))
            Trace.e("帐号为空");
        else {
            // The dialog is dismissed in both callbacks and again in finish, so it does not
            // outlive the screen.
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            JSONObject json = new JSONObject();
            try {
                json.put("name", userName);
                // The password is sent as its Utils.md5 hash, and the same hash is stored on the
                // user as the login password after success.
                json.put("pwd", Utils.md5(userPwd));
                json.put("valcode", valcode);
                json.put("devId", "");
                json.put("devType", 1);
                json.put("devToken", "");
                json.put("type", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Request code 4 selects the registration call; the callback receives the response as
            // a User.
            Request r = RequestHelper.getRequest(4, json);
            r.setCallback(new AtsJsonCallback<User>(){

                @Override
                public void onSuccess(User user) {
                    loadingDialog.dismiss();
                    Trace.d("注册成功，跳转到第一次的启动页面，需要设置姓名和性别");
                    // A null user only dismisses the dialog, so the screen stays open with nothing
                    // shown.
                    if (user != null) {

                        user.setLoginName(userName);
                        user.setLoginPwd(Utils.md5(userPwd));
                        // The key and pwd come from the server's User; they are set in
                        // CryptManager before the user is cached and the next screen opens.
                        CryptManager.init(user.getKey(), user.getPwd());
                        MyPubCache.getInstance().setCurrentUser(user);
                        QiniuManager.getInstance(RegisterActivity.this);
                        startActivity(new Intent(RegisterActivity.this, RegisterFirstActivity.class));
                        // Set before finish so the calling screen receives 101.
                        setResult(101);
                        finish();

                    }
                }

                @Override
                public void onFailure(AppException e) {
                    Trace.e("注册失败" + e.getMessage());
                    loadingDialog.dismiss();
                    showToast("注册失败");
                }

            });
            RequestManager.getInstance().performRequest(r);
        }
    }

    /**
     * 发送验证码
     *
     * @param tel
     */
    private void sendCode(String tel) {
        // The next button is restyled as soon as a code is requested, before the server answers.
        mNextBtn.setBackgroundResource(R.drawable.round_corner_button_purple);
        mNextBtn.setTextColor(Color.WHITE);
        JSONObject json = new JSONObject();
        try {
            json.put("name", tel);
            json.put("devType", 1);
            json.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Request code 2 sends the code; only success starts the countdown, so on failure the
        // button stays enabled and the server's message is shown.
        Request r = RequestHelper.getRequest(2, json);
        r.setCallback(new AtsJsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                countDown();
            }

            @Override
            public void onFailure(AppException e) {
                Trace.e("+++++++++++++++" + e.getMessage());
                showToast(e.getMessage());
            }
        });
        RequestManager.getInstance().performRequest(r);
    }

    /**
     * 检验帐号
     *
     * @param userName
     */
    private void checkAccount(String userName) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Request code 1 carries only the name; a success result is ignored and a failure shows
        // its message.
        Request r = RequestHelper.getRequest(1, json);
        r.setCallback(new AtsJsonCallback<String>() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailure(AppException e) {
                showToast(e.getMessage());
            }
        });
        RequestManager.getInstance().performRequest(r);
    }


    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further ticks, and clearing the handler drops ticks already
        // queued so none reach views after the screen is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The loading dialog is dismissed whenever the screen finishes, including after a
        // successful registration.
        super.finish();
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }
}
