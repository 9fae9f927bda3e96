/*
 * Changes or resets the account password from one layout. setUpData reads the intent extras: with
 * intent_flag "resetPwd" the old-password row is hidden and the tel extra identifies the account;
 * otherwise the cached user's id and the old password are used. completeOperate checks the fields,
 * then calls resetPwd or modifyPwd. Each posts a JSON request and, on success, opens the login or
 * home screen and finishes. The activity is the text watcher for all three fields, so
 * onTextChanged keeps the clear icons and the complete button's look in step with the input.
 */
package com.ray.antush.profile;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ray.antush.R;
import com.ray.antush.core.BaseActivity;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.login.LoginActivity;
import com.ray.antush.model.User;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.RequestHelper;
import com.ray.antush.utils.Trace;
import com.ray.antush.utils.Utils;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：用来修改密码和重置密码
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private Button mCompleteBtn;
    private EditText mOldPwdText;
    private EditText mNewPwdText;
    private EditText mConfirmPwdText;


    private RelativeLayout mOldPwdLayout;
    /**
     * Null when the extra is absent, which selects the modify path, because every check compares
     * the literal against this field.
     */
    private String intentFlag;
    private String tel;

    /**
     * Clear icons for the old, new and confirm fields, in that order.
     */
    private ImageView clear,clear1,clear2;
    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_modify_password, R.string.mPwdTitle, 1);
    }

    @Override
    protected void setUpView() {
        mOldPwdLayout = (RelativeLayout) findViewById(R.id.account_phone);
        mCompleteBtn = (Button) findViewById(R.id.mCompleteBtn);

        clear = (ImageView) findViewById(R.id.password_clear);
        clear1 = (ImageView) findViewById(R.id.password_clear1);
        clear2 = (ImageView) findViewById(R.id.password_clear2);

        mOldPwdText = (EditText) findViewById(R.id.mOldPwdText);
        mNewPwdText = (EditText) findViewById(R.id.mNewPwdText);
        mConfirmPwdText = (EditText) findViewById(R.id.mConfirmPwdText);

        mOldPwdText.addTextChangedListener(this);
        mOldPwdText.setSelection(mOldPwdText.getText().length());//移动光标到最后
        mNewPwdText.addTextChangedListener(this);
        mNewPwdText.setSelection(mOldPwdText.getText().length());//移动光标到最后
        mConfirmPwdText.addTextChangedListener(this);
        mConfirmPwdText.setSelection(mOldPwdText.getText().length());//移动光标到最后

        mCompleteBtn.setOnClickListener(this);
        clear.setOnClickListener(this);
        clear1.setOnClickListener(this);
        clear2.setOnClickListener(this);
    }

    @Override
    protected void setUpData() {
        intentFlag = getIntent().getStringExtra("intent_flag");
        tel = getIntent().getStringExtra("tel");
        if ("resetPwd".equals(intentFlag)) {
            setUpTitle(R.string.mResetPwdTitle);
            mOldPwdLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each clear icon empties its field and restores the prompt text. The resulting text
            // change then hides the icon again through onTextChanged.
            case R.id.password_clear:
                mOldPwdText.setText("");
                mOldPwdText.setHint("请输入旧密码");
                break;
            case R.id.password_clear1:
                mNewPwdText.setText("");
                mNewPwdText.setHint("请输入新密码");
                break;
            case R.id.password_clear2:
                mConfirmPwdText.setText("");
                mConfirmPwdText.setHint("确认新密码");
                break;
            case R.id.mCompleteBtn:
                completeOperate();
                break;
        }
    }

    private void completeOperate() {

        String mNewPwdTextStr = mNewPwdText.getText().toString().trim();
        String mConfirmPwdTextStr = mConfirmPwdText.getText().toString().trim();
        String mOldPwdTextStr = "";
        // In reset mode the old-password field is never read and the value sent stays empty.
        if (!"resetPwd".equals(intentFlag)) {
            mOldPwdTextStr = mOldPwdText.getText().toString().trim();
            if (mOldPwdTextStr.length() == 0) {
                showToast("请输入旧密码");
                return;
            }

        }
        // Length is counted after trimming: 5 characters fail, 6 to 18 pass, and 19 fail.
        if (mNewPwdTextStr.length() < 6 || mNewPwdTextStr.length() > 18) {
            showToast("新密码不得小于6位或超过18位");
            return;
        }

        // Both fields are trimmed before this comparison, so spaces at either end never cause a
        // mismatch.
        if (!mNewPwdTextStr.equals(mConfirmPwdTextStr)) {
            showToast("两次输入密码不一致");
            return;
        }

        if ("resetPwd".equals(intentFlag)) {
            resetPwd(mNewPwdTextStr);
        } else {
            modifyPwd(mOldPwdTextStr, mNewPwdTextStr);
        }

    }

    private void modifyPwd(String oldPwd, String newPwd) {
        JSONObject json = new JSONObject();
        try {
            // The user id comes from the cache, and both passwords are sent only as MD5 hashes in
            // request kind 14.
            json.put("uid", MyPubCache.getInstance().getUser().getUserId());
            json.put("oldPwd", Utils.md5(oldPwd));
            json.put("newPwd", Utils.md5(newPwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = RequestHelper.getRequest(14, json);
        request.setCallback(new AtsJsonCallback<User>() {
            @Override
            public void onSuccess(User result) {
                // The home screen is started with key_home_action set to 1, and this screen then
                // closes.
                Intent intent = new Intent(ModifyPasswordActivity.this, HomeActivity.class);
                intent.putExtra("key_home_action", 1);
                startActivity(intent);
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

    public void resetPwd(String newPwd) {
        JSONObject json = new JSONObject();
        try {
            // Reset names the account by the tel extra instead of a user id and sends only the
            // hashed new password, as request kind 17. On success it leads to the login screen.
            json.put("name", tel);
            json.put("pwd", Utils.md5(newPwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = RequestHelper.getRequest(17, json);
        request.setCallback(new AtsJsonCallback<User>() {
            @Override
            public void onSuccess(User result) {
                Intent intent = new Intent(ModifyPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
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

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // All three fields share this watcher, so every call re-checks every icon and the button,
        // not just the edited field. An icon is visible only while its field has text.
        if (mOldPwdText.getText().length() > 0) {
            clear.setVisibility(View.VISIBLE);
        } else {
            clear.setVisibility(View.GONE);
        }
        if (mNewPwdText.getText().length() > 0) {
            clear1.setVisibility(View.VISIBLE);
        } else {
            clear1.setVisibility(View.GONE);
        }
        if (mConfirmPwdText.getText().length() > 0) {
            clear2.setVisibility(View.VISIBLE);
        } else {
            clear2.setVisibility(View.GONE);
        }
        // The button turns purple once every required field has text, and the old password is not
        // required in reset mode. This only changes the look: a click always goes through
        // completeOperate's checks.
        if (("resetPwd".equals(intentFlag) || mOldPwdText.getText().length() > 0) && mNewPwdText.getText().length() > 0 && mConfirmPwdText.getText().length() > 0) {
            mCompleteBtn.setBackgroundResource(R.drawable.round_corner_button_purple);
        } else {
            mCompleteBtn.setBackgroundResource(R.drawable.round_corner_button_gray);
        }
    }
}
