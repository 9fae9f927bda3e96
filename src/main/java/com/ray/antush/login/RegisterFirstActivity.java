/*
 * Collects a nickname, a sex and an avatar to finish registration, then saves them to the server
 * and moves on to GestureSetActivity. Until a photo is uploaded, the avatar is a 70x70 colored
 * circle that is redrawn with the nickname's first character on every text change. Picking a photo
 * goes through the camera or the album, then a crop activity, then an upload whose returned key
 * becomes headUrl. Once headUrl is set, the letter avatar is no longer redrawn or uploaded.
 * Submitting uploads the letter avatar if needed and then calls saveUserInfo, which writes the
 * user cache and posts the profile.
 */
package com.ray.antush.login;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.ray.antush.R;
import com.ray.antush.album.AlbumChooseLocalListActivity;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.BaseActivity;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.core.QiniuManager;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.BitmapUtils;
import com.ray.core.util.DigitUtil;
import com.ray.antush.utils.RequestHelper;
import com.ray.antush.utils.Trace;
import com.ray.antush.widgets.dialog.LoadingDialog;
import com.ray.antush.widgets.dialog.SelectHeadPicDialog;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFirstActivity extends BaseActivity implements
        View.OnClickListener {
    private Context mContext;

    /**
     * 昵称输入框
     */
    private EditText mNickNameText;
    private ImageView mClearImage;

    /**
     * 完成按钮
     */

    private Button mIntoBtn;
    private Button mManBtn;
    private Button mWomanBtn;
    private ImageView mHeadBtn;

    // 1=男，2=女
    private int sex = 0;

    // 头像路径
    private String headUrl;

    /**
     * The current generated avatar, replaced with a new bitmap on each redraw. It is what gets
     * uploaded when no photo was chosen.
     */
    private Bitmap bitmapHead = null;
    private Canvas canvas = null;
    private Paint mPaint = null;

    /**
     * Created in saveUserInfo, and dismissed in both request callbacks and in finish.
     */
    LoadingDialog loadingDialog = null;

    /**
     * Bytes of the last avatar handed to the upload, written by both the letter-avatar path and
     * the cropped-photo path.
     */
    byte[] data = null;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_register_first,
                R.string.mRegisterComplete, 1);
    }

    @Override
    protected void setUpView() {
        mNickNameText = (EditText) findViewById(R.id.mNickNameText);
        mClearImage = (ImageView) findViewById(R.id.mClearImage);
        mClearImage.setOnClickListener(this);

        mIntoBtn = (Button) findViewById(R.id.mIntoBtn);
        mIntoBtn.setOnClickListener(this);

        mManBtn = (Button) findViewById(R.id.mManBtn);
        mManBtn.setOnClickListener(this);
        mWomanBtn = (Button) findViewById(R.id.mWomanBtn);
        mWomanBtn.setOnClickListener(this);
        mHeadBtn = (ImageView) findViewById(R.id.mHeadBtn);
        mHeadBtn.setOnClickListener(this);

        mNickNameText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name is trimmed, so a name of only spaces counts as empty: the clear icon
                // hides, the finish button turns gray, and the avatar is redrawn as a bare circle.
                String name = s.toString().trim();
                if (name.length() > 0) {
                    mClearImage.setVisibility(View.VISIBLE);
                    mIntoBtn.setBackgroundResource(R.drawable.round_corner_button_purple);
                    mIntoBtn.setTextColor(Color.WHITE);
                } else {
                    mClearImage.setVisibility(View.GONE);
                    mIntoBtn.setBackgroundResource(R.drawable.round_corner_button_gray);
                    mIntoBtn.setTextColor(getResources().getColor(R.color.gray));
                }

                // Once a photo has been uploaded, typing leaves the photo in place.
                if (TextUtils.isEmpty(headUrl)) {
                    if (name.length() > 0) {
                        drawTextToHeadImage(name.substring(0, 1));
                    } else {
                        drawTextToHeadImage("");
                    }
                }

            }
        });

        initHeadImage();
    }

    /**
     * Draws the starting avatar: a circle filled with the color initPaint picks and no text.
     * Because the radius is half the width (35), the circle fills the whole 70x70 bitmap.
     */
    private void initHeadImage() {
        initPaint();
        bitmapHead = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmapHead);
        // 使用canvas画圆形
        int r = bitmapHead.getWidth() / 2;
        canvas.drawCircle(r, r, r, mPaint);

        mHeadBtn.setImageBitmap(bitmapHead);

    }

    private void initPaint() {
        // 创建画笔
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // 设置画布背景颜色
        int hashCode = DigitUtil.parseToInt(MyPubCache.getInstance().getUser()
                .getAaNo().substring(0, 1), 0);
        // The color comes from the first character of the user's AaNo, parsed to an int with 0 as
        // the fallback, halved, then taken modulo 4. For example 7 gives 3 and then 3, so orange.
        // Digits 4 and 5 give red, 2 and 3 give blue, and 0, 1, 8 and 9 give 0 and fall to purple.
        int lastDigit = hashCode / 2;
        int lastIndex = lastDigit % 4;

        switch (lastIndex) {
            case 1:
                mPaint.setColor(getResources().getColor(R.color.round_head_blue));
                break;
            case 2:
                mPaint.setColor(getResources().getColor(R.color.round_head_red));
                break;
            case 3:
                mPaint.setColor(getResources().getColor(R.color.round_head_orange));
                break;
            default:
                mPaint.setColor(getResources().getColor(R.color.round_head_purple));
                break;
        }

    }

    private void drawTextToHeadImage(String text) {
        // Each call starts again from a fresh plain circle so no earlier letter is left
        // behind. initPaint is needed here because the white text paint from a previous call
        // would otherwise draw a white circle.
        initPaint();
        bitmapHead = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmapHead);
        // 使用canvas画圆形
        int r = bitmapHead.getWidth() / 2;
        canvas.drawCircle(r, r, r, mPaint);

        // The circle was just filled with the colored paint, so the paint switches to white text
        // at size 34 only after drawCircle.
        mPaint.setTextSize(34);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Rect rect = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), rect);//返回包裹str的一个最小的矩形区域

        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        // Centers the text vertically: the font's line box (bottom minus a negative top) is
        // centered in the 70 px height, then shifted down by -top to reach the baseline. For
        // example, with top -36 and bottom 9, (70 - 9 - 36) / 2 = 12, and adding 36 gives a
        // baseline of 48.
        int baseline = (bitmapHead.getScaledHeight(canvas) - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        // Center alignment, set above, makes this x coordinate (half the width) the horizontal
        // middle of the text.
        canvas.drawText(text, bitmapHead.getScaledWidth(canvas) / 2, baseline, mPaint);

        mHeadBtn.setImageBitmap(bitmapHead);
    }

    @Override
    protected void setUpData() {
        mContext = this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mClearImage:
                mNickNameText.setText("");
                mClearImage.setVisibility(View.GONE);
                break;
            case R.id.mManBtn:
                sex = 1;
                mManBtn.setBackgroundResource(R.drawable.round_corner_button_left_blue);
                mWomanBtn.setBackgroundResource(R.drawable.round_corner_button_right_white);
                break;
            case R.id.mWomanBtn:
                sex = 2;
                mManBtn.setBackgroundResource(R.drawable.round_corner_button_left_white);
                mWomanBtn.setBackgroundResource(R.drawable.round_corner_button_right_purple);
                break;
            case R.id.mHeadBtn:
                selectHeadPic();
                break;
            case R.id.mIntoBtn:
                // The checks run in order, nickname first and then sex, so each tap shows at most
                // one toast.
                if (TextUtils.isEmpty(mNickNameText.getText().toString().trim())) {
                    showToast("请输入您的姓名");
                } else if (sex == 0) {
                    showToast("请选择性别");
                } else {
                    // With no uploaded photo, the generated letter avatar is uploaded first. User
                    // info is saved only after that upload succeeds. On failure it is logged and
                    // a toast is shown.
                    if (TextUtils.isEmpty(headUrl)) {
                        // A random UUID with its dashes removed, plus .jpg, gives a unique object
                        // name for the upload.
                        String name = UUID.randomUUID().toString().replaceAll("-", "").concat(".jpg");
                        data = BitmapUtils.getByteFromBitmap(bitmapHead);
                        // Disabled so repeated taps cannot start a second upload. It is enabled
                        // again only if the upload or the save fails.
                        mIntoBtn.setEnabled(false);
                        QiniuManager.getInstance(mContext).uploadHead(data, name, new UpCompletionHandler() {
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                // info.error中包含了错误信息，可打印调试
                                // 上传成功后将key值上传到自己的服务器
                                if (info.isOK()) {
                                    // Setting headUrl before saving makes saveUserInfo send the
                                    // uploaded avatar's address.
                                    headUrl = QiniuManager.QiniuConfig.HEAD.getDomain() + key;
                                    saveUserInfo();
                                }else{
                                    Trace.d("上传头像失败");
                                    mIntoBtn.setEnabled(true);
                                    showToast("上传头像失败");
                                }
                            }
                        });
                    }else{
                        saveUserInfo();
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存用户信息
     */
    private void saveUserInfo() {
        final String nickName = mNickNameText.getText().toString().trim();
        // The head URL goes into the cached user before the request, as well as again in
        // onSuccess.
        if(!TextUtils.isEmpty(headUrl)){
            MyPubCache.getInstance().getUser().setHeadUrl(headUrl);
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        final JSONObject json = new JSONObject();
        // A JSONException is only printed; the request is still built and sent with whatever
        // fields were added.
        try {
            json.put("uid", MyPubCache.getInstance().getUser().getUserId());
            json.put("name", nickName);
            json.put("sex", sex);
            json.put("headUrl", headUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request is built through RequestHelper from the number 16 and the JSON body. Its
        // result is handled by the callback set next, and it runs only when performRequest is
        // called.
        Request request = RequestHelper.getRequest(16, json);
        request.setCallback(new AtsJsonCallback<String>() {
            @Override
            public void onSuccess(java.lang.String res) {
                loadingDialog.dismiss();

                Trace.d("注册成功");

                // 保存头像url
                if (!TextUtils.isEmpty(headUrl)) {
                    MyPubCache.getInstance().getUser().setHeadUrl(headUrl);
                }
                if(!TextUtils.isEmpty(nickName)){
                    MyPubCache.getInstance().getUser().setUserName(nickName);
                }

                // Stored as a string, so 1 becomes "1".
                MyPubCache.getInstance().getUser().setSex(sex + "");

                // 跳转到手势密码（绑定密码）
                startActivity(new Intent(mContext, GestureSetActivity.class));
                // Finishing takes the registration screen off the back stack, so going back from
                // GestureSetActivity does not return here. finish also dismisses the loading
                // dialog.
                finish();
            }

            @Override
            public void onFailure(AppException e) {
                loadingDialog.dismiss();
                Trace.e("注册失败" + e.getMessage());
                showToast("注册失败");
                // Re-enabled so the user can submit again after a failed save.
                mIntoBtn.setEnabled(true);
            }

        });
        RequestManager.getInstance().performRequest(request);

    }


    /**
     * 选择头像
     */
    private void selectHeadPic() {
        SelectHeadPicDialog setHeadpicDialog = new SelectHeadPicDialog(mContext);
        setHeadpicDialog.show();
        setHeadpicDialog.setHeadPicListener(new SelectHeadPicDialog.OnHeadPicBtnClick() {
            @Override
            public void takePicture() {
                try {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its photo to tmp.jpg in external storage, and
                    // onActivityResult reads that same path back under request code 10001.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                    "/tmp.jpg")));
                    startActivityForResult(intent,
                            10001);
                } catch (Exception e) {
                    // Any exception while starting the camera, such as no activity able to handle
                    // the intent, only shows this toast.
                    showToast("无法打开相机");
                }

            }

            @Override
            public void chooseFromAlbum() {
                Intent mIntent = new Intent(mContext, AlbumChooseLocalListActivity.class);
                // Request code 2 routes the album's returned Uri to cropping in onActivityResult.
                startActivityForResult(mIntent, 2);
            }
        });
    }


    /**
     * Asks a cropping activity for a square 1:1 crop, scaled to 150x150 and returned as a bitmap
     * in the result extras. The result comes back under request code 3.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 1 表示缩放比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // The album result is used only when it carries an Intent, and its getData Uri is
                // passed to cropping as is.
                if (data != null) {
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                }
                break;
            case 10001:
                // 0 is the canceled result code, so any other result is treated as a photo saved
                // to tmp.jpg.
                if (resultCode != 0) {
                    File temp = new File(
                            Environment.getExternalStorageDirectory()
                                    + "/tmp.jpg");
                    startPhotoZoom(Uri.fromFile(temp));
                }
                break;
            case 3:
                if (data != null) {
                    setPicToView(data);
                }

                break;
            default:
                break;
        }

    }

    // 图像裁剪后的返回画面
    private void setPicToView(Intent picData) {
        Bundle bundle = picData.getExtras();
        if (bundle != null) {
            Bitmap bitmap = bundle.getParcelable("data");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            }
            // The data bitmap has already been compressed to JPEG at quality 100, but those bytes
            // are used only when no picData byte array is present.
            if (picData.getExtras().containsKey("picData")) {
                byte[] photo = picData.getExtras().getByteArray("picData");
                data = photo;
            } else {
                data = stream.toByteArray();
            }
            String name =  UUID.randomUUID().toString().replaceAll("-", "").concat(".jpg");
            QiniuManager.getInstance(mContext).uploadHead(data,name, new UpCompletionHandler() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void complete(String key, ResponseInfo info, JSONObject res) {
                    // On success headUrl now holds the photo, which stops the letter redraws and
                    // makes submitting skip the letter upload. On failure nothing changes and the
                    // letter avatar stays.
                    if (info.isOK()) {
                        headUrl = QiniuManager.QiniuConfig.HEAD.getDomain() + key;

                        ImageLoader.getInstance().displayImage(headUrl, mHeadBtn, Constants.defaultRoundOptions);
                    }

                }
            });

        }
    }

    @Override
    public void finish() {
        // loadingDialog stays null until saveUserInfo runs, hence the check.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        super.finish();
    }
}
