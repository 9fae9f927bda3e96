/*
 * Lets the user set a new password for the phone number passed in the tel extra, then returns to
 * LoginActivity. A tap on the complete button checks the trimmed length. If the length fits,
 * resetPwd posts the number together with an MD5 hash of the password. Success opens LoginActivity
 * and finishes this screen, and failure shows the server's message as a toast.
 */
package com.ray.antush.login;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ray.antush.R;
import com.ray.antush.core.BaseActivity;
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
 * 修改密码界面
 */

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Button mCompleteBtn;
    private ImageView mClearImage;
    private EditText mPwdText;


    private String tel;

    @Override
    protected void setUpContentView() {
        setContentView(
                R.layout.activity_set_password,
                R.string.mSetPwdTitle,
                1);
    }

    @Override
    protected void setUpView() {
        mCompleteBtn = ((Button) findViewById(R.id.mCompleteBtn));
        mClearImage = (ImageView) findViewById(R.id.mClearImage);
        mPwdText = (EditText) findViewById(R.id.mPwdText);

        mCompleteBtn.setOnClickListener(this);
        mClearImage.setOnClickListener(this);
    }

    @Override
    protected void setUpData() {
        // Null if the starting intent has no tel extra. It is sent unchanged as the name field.
        tel = getIntent().getStringExtra("tel");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mCompleteBtn:
                completeOperate();
                break;
            case R.id.mClearImage:
                mPwdText.setText("");
                // Clearing the field also restores the new-password hint.
                mPwdText.setHint(getResources().getString(R.string.mHintNewPwd));
                break;
            default:
                break;
        }
    }

    private void completeOperate() {
        String mNewPwdTextStr = mPwdText.getText().toString().trim();

        // Length is measured after trimming, so 6 to 18 characters inclusive pass; for example, 5
        // or 19 characters only show the toast.
        if (mNewPwdTextStr.length() < 6 || mNewPwdTextStr.length() > 18) {
            showToast("新密码不得小于6位或超过18位");
        } else {
            resetPwd(mNewPwdTextStr);
        }
    }

    private void resetPwd(String newPwd) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", tel);
            // Only the hash from Utils.md5 is sent, not the typed password.
            json.put("pwd", Utils.md5(newPwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request request = RequestHelper.getRequest(17, json);

        // The parsed User result is not read; success alone triggers the move to login.
        request.setCallback(new AtsJsonCallback<User>() {
            @Override
            public void onSuccess(User result) {
                Intent intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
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
}
