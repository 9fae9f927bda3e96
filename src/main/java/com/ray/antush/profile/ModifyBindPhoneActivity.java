/*
 * Verifies the user's currently bound phone before it can be rebound. The number comes from the
 * cached user in setUpData. The send button calls sendCode, and a successful reply starts
 * countDown: a Timer thread lowers waitTime each second and posts messages to handler, so the
 * button text changes on the main thread. The next button calls next, which submits the typed code
 * and, on success, opens BindNewPhoneActivity and closes this screen. countDown, enableSendCode
 * and onDestroy share the timer, its task and the handler's queue, and the last two cancel them.
 */
package com.ray.antush.profile;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.BaseActivity;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.model.User;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.RequestHelper;
import com.ray.antush.utils.Trace;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyBindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneNumberText;
    private EditText etCodeNumber;
    private Button mSendCodeBtn;
    private Button nextBtn;

    /**
     * Seconds left in the current countdown; put back to the default whenever a countdown reaches
     * zero.
     */
    private int waitTime = Constants.TIMER_DEFAULT_TIME;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Taken from the cached user's number, not from the text field.
     */
    private String phoneNumber;
    private String codeNumber;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_modify_bind_phone, R.string.mModifyBindTitle, 1);
    }

    @Override
    protected void setUpView() {
        phoneNumberText = (EditText) findViewById(R.id.mLoginAccountEdt);
        etCodeNumber = (EditText) findViewById(R.id.mCodeEdt);
        mSendCodeBtn = (Button) findViewById(R.id.mSendCodeBtn);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        mSendCodeBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        etCodeNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit of the code field and keeps codeNumber, which sendCode
                // sends, in step with it. While the field holds non-blank text the send button is
                // disabled; clearing the field enables it again.
                codeNumber = etCodeNumber.getText().toString().trim();
                if (codeNumber.isEmpty()) {
                    mSendCodeBtn.setEnabled(true);
                } else {
                    mSendCodeBtn.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void setUpData() {
        phoneNumberText.setText(MyPubCache.getInstance().getUser().getTel());
        phoneNumber = MyPubCache.getInstance().getUser().getTel();
    }


    public void sendCode() {
        // The buttons are restyled at once, before any reply arrives; the send button only becomes
        // unclickable when countDown runs after a successful reply.
        nextBtn.setBackgroundResource(R.drawable.round_corner_button_purple);
        mSendCodeBtn.setTextColor(getResources().getColor(R.color.gray));
        mSendCodeBtn.setBackgroundResource(R.drawable.round_corner_button_gray_right);

        JSONObject json = new JSONObject();
        try {
            json.put("name", MyPubCache.getInstance().getUser().getTel());
            json.put("devType", 1);
            json.put("type", 4);
            json.put("valcode", codeNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // RequestHelper builds request kind 2 from this JSON body. The countdown starts only in
        // onSuccess, so a failed send leaves the button usable and shows the server's message as a
        // toast.
        Request request = RequestHelper.getRequest(2, json);
        request.setCallback(new AtsJsonCallback<User>() {
            @Override
            public void onSuccess(User result) {
                countDown();
            }

            @Override
            public void onFailure(AppException e) {
            	Trace.e("+++++++++++++++"+e.getMessage());
                showToast(e.getMessage());
            }
        });
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Switches the send button between an active purple look and a gray, unclickable look.
     * Disabling also cancels any running timer and restores the default caption. A non-empty text
     * then replaces whatever caption is showing.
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
            mSendCodeBtn.setText(R.string.register_btn_verify_code);

            // Cancelling here lets countDown start a fresh timer without an older one still
            // ticking.
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        if (!TextUtils.isEmpty(text)) {
            mSendCodeBtn.setText(text);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and drops queued handler messages, so no tick touches the button after
        // the activity is gone.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void countDown() {
        // Disables the button and shows the full wait at once, because the first tick only comes
        // one second later.
        enableSendCode(false, waitTime + "秒");
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // For a start of 3: the first two ticks make waitTime 2 and then 1, and each sends
                // -1, so the button shows 2秒 and then 1秒. The third tick reaches 0, resets
                // waitTime, cancels the timer and sends -2.
                waitTime--;
                if (waitTime == 0) {
                    waitTime = Constants.TIMER_DEFAULT_TIME;
                    timer.cancel();
                    Message msg = new Message();
                    msg.what = -2;
                    handler.sendMessage(msg);

                } else {
                    handler.sendEmptyMessage(-1);
                }
            }
        };
        // The task first runs after 1000 ms and then every 1000 ms, on the Timer's own thread
        // rather than the main thread.
        timer.schedule(timerTask, 1000, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mSendCodeBtn:
                sendCode();
                break;
            case R.id.nextBtn:
                next();
                break;
        }
    }

    private void next() {
        // Reads the field again instead of relying on the watcher's copy, then posts request kind
        // 3 with the same name and type as sendCode.
        codeNumber = etCodeNumber.getText().toString().trim();

        JSONObject json = new JSONObject();
        try {
            json.put("name", MyPubCache.getInstance().getUser().getTel());
            json.put("type", 4);
            json.put("valcode", codeNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = RequestHelper.getRequest(3, json);
        request.setCallback(new AtsJsonCallback<User>() {
            @Override
            public void onSuccess(User result) {
                startActivity(new Intent(ModifyBindPhoneActivity.this,BindNewPhoneActivity.class));
                finish();
            }

            @Override
            public void onFailure(AppException e) {
            	Trace.e("+++++++++++++++"+e.getMessage());
                showToast(e.getMessage());
            }
        });
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * 计时handler
     */
    private Handler handler = new Handler() {
        // Messages sent from the Timer thread are handled on the thread that created this handler,
        // the one that built the activity, so all button changes happen here. A -1 shows the
        // seconds remaining; a -2 makes the button clickable again with its retry caption.
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case -2:
                    enableSendCode(true, "重获验证码");
                    break;
                case -1:
                    mSendCodeBtn.setText(waitTime + "秒");
                    break;

            }
        }

        ;
    };
}
