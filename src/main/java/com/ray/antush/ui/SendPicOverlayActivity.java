/*
 * Shows the chosen encrypted pictures as a stack of cards, lets the user pick a view time and type
 * a text, and sends them all to one contact. onCreate builds the views, reads the picture list and
 * contact id from the intent, makes sure the contact's public cert is cached, and then decodes
 * each picture into a card. A tap on send runs sendData. For each picture it writes a thumbnail
 * copy and an encrypted or decrypted copy of the image under fresh names, then uploads the image
 * and, after it, the thumbnail. When every thumbnail is up, sendMsg sends one IM message holding
 * the text, the view time and the thumbnail URLs, and startTo opens ShareDialoguActivity. The
 * fields completeNum and sendRound are shared with the upload callbacks, to count finished
 * pictures and to drop callbacks of an older send.
 */
package com.ray.antush.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvarel.cf.Pri;
import com.selvarel.cf.UnionByteArray;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.ray.antush.MyGuardActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.constant.Constant;
import com.ray.antush.constant.ConstantEnum;
import com.ray.antush.core.view.MyEditText;
import com.ray.antush.core.view.SendFailDialog;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.model.FileInfo;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.share.mutipic.model.CardModel;
import com.ray.antush.share.mutipic.view.CardContainer;
import com.ray.antush.share.mutipic.view.SimpleCardStackAdapter;
import com.ray.antush.share.view.FloatingActionButton;
import com.ray.antush.share.view.FloatingActionsMenu;
import com.ray.antush.util.RongIMUtil;
import com.ray.antush.utils.Utils;
import com.ray.core.component.MyActivityManager;
import com.ray.antush.utils.BitmapUtils;
import com.ray.core.util.CryptUtil;
import com.ray.core.util.FileTool;
import com.ray.antush.utils.ImageUtils;
import com.ray.core.util.RongyunUtil;
import com.ray.core.util.StringUtils;
import com.umeng.socialize.utils.Log;
import com.upyun.block.api.listener.CompleteListener;
import com.upyun.block.api.listener.ProgressListener;
import com.upyun.block.api.utils.UploadTask;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Extends MyGuardActivity, from which it takes the context field and helpers such as showToast,
 * showShareEncryptDialog, initRongyun and reconnectRm. It also handles its own button clicks
 * through onClick.
 */
public class SendPicOverlayActivity extends MyGuardActivity implements View.OnClickListener {
    private final static String TAG = "SendPicOverlayActivity";
    /**
     * Pictures to send, read from the intent extra picfile. Each entry gives the encrypted image
     * path and the encrypted thumbnail path used below.
     */
    private ArrayList<FileInfo> picfile;
    private String targetId;
    /**
     * Holds the most recent compressed image bytes and is overwritten by every call to
     * getPicBitmap or showPicture.
     */
    private byte[] imgData = null;

    private ImageView settimeBtn;
    private Button writeBtn;
    private MyEditText messagetext;
    private FloatingActionsMenu rightLabels;
    /**
     * View time written into each picture's Pri and into the message. It starts at 10 and changes
     * only through the buttons made in timeDialogInit.
     */
    private int setChechPicTime = 10;
    private Button sendBtn;

    private TextView timeTextView;
    private ImageView back;
    private ImageView headpic;

    private InputMethodManager imm;
    private CardContainer mCardContainer;

    private Dialog sendFailDialog;
    /**
     * Built when the field is initialised and filled with one card per picture in dataInit.
     */
    private SimpleCardStackAdapter adapter = new SimpleCardStackAdapter(this);
    private String headpath;
    private String aanumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_senpicoverlay);
        initView();
        // When Constant.IS_SCREEN is set, FLAG_SECURE keeps the window's contents out of
        // screenshots and off non-secure displays.
        if (Constant.IS_SCREEN) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getIntentData must run after initView and before dataInit. It finds headpic itself, and
        // dataInit needs picfile to be set, so the intent must carry the picfile extra.
        getIntentData();
        dataInit();
    }

    private void initView() {
        settimeBtn = (ImageView) findViewById(R.id.settime);
        settimeBtn.setBackgroundResource(R.drawable.alarmclock);

        writeBtn = (Button) findViewById(R.id.write);
        sendBtn = (Button) findViewById(R.id.send);

        messagetext = (MyEditText) findViewById(R.id.message);
        rightLabels = (FloatingActionsMenu) findViewById(R.id.right_labels);
        timeTextView = (TextView) findViewById(R.id.time);

        back = (ImageView) findViewById(R.id.back);

        timeDialogInit();
        /**
         * 绑定监听器
         */
        writeBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        back.setOnClickListener(this);
        settimeBtn.setOnClickListener(this);
        // Touching the text field closes the time menu and shows the cursor and keyboard.
        // Returning false lets the field still handle the touch itself.
        messagetext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightLabels.collapse();
                messagetext.setCursorVisible(true);
                imm.showSoftInputFromInputMethod(messagetext.getWindowToken(), 0);
                return false;
            }
        });
        mCardContainer = (CardContainer) findViewById(R.id.shareCard);
        // Touching the cards hides the keyboard and cursor. Returning false leaves swipes to the
        // container.
        mCardContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (imm.isActive()) {
                    messagetext.setCursorVisible(false);
                    imm.hideSoftInputFromWindow(messagetext.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    /**
     * Choices for the view time, one menu button for each.
     */
    private int[] settimes = {1, 3, 10, 15};

    @SuppressLint({"ResourceAsColor", "NewApi"})
    private void timeDialogInit() {
        // Each button captures its own time. For example, tapping the button labelled 3 sets
        // setChechPicTime to 3, shows 3 in timeTextView and closes the menu.
        for (final int time : settimes) {
            FloatingActionButton addedOnce = new FloatingActionButton(this);
            addedOnce.setText(time + "");
            addedOnce.setTextSize(20);
            addedOnce.setTextColor(Color.WHITE);
            addedOnce.setPaddingRelative(0, 5, 0, 10);
            rightLabels.addButton(addedOnce);
            addedOnce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChechPicTime = time;
                    timeTextView.setText(time + "");
                    rightLabels.collapse();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first, so the parent class sees every click before this switch.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.settime:
                rightLabels.toggle();
                break;
            case R.id.send:
                // The network is checked here before the button is disabled, and again in sendData
                // and sendMsg.
                boolean isConnctionNet = isConnectingToInternet(this.context);
                if (!isConnctionNet) {
                    showToast("网络连接失败,请检查网络！", Toast.LENGTH_SHORT);
                    break;
                }
                // The button is disabled to stop a second send while uploads run. sendData
                // re-enables it when the cert is missing, the IM client is not ready, or a step fails.
                sendBtn.setEnabled(false);
                rightLabels.collapse();
                sendData();
                break;
            default:
                break;
        }
    }

    /**
     * Decodes every picture on the UI thread while the screen is created. A picture that fails to
     * decode still gets a card, with a null bitmap.
     */
    private void dataInit() {
        int size = picfile.size();
        for (int i = 0; i < size; i++) {
            String picpath = picfile.get(i).getEncryptPath();
            adapter.add(new CardModel("", "", getPicBitmap(picpath)));
        }
        mCardContainer.setAdapter(adapter);
    }

    /**
     * Decrypts the file into memory, recompresses it and decodes the result. It returns null when
     * the path is null, decryption is null or has a non-zero ret, compression yields no bytes, or
     * memory runs out.
     */
    public Bitmap getPicBitmap(String picpath) {
        if (picpath != null) {
            try {
                UnionByteArray unionByteArray = CryptUtil.decrypt(picpath);
                if (unionByteArray != null && unionByteArray.ret == 0) {
                    imgData = BitmapUtils.compressImage(unionByteArray.bArray);
                    if (imgData != null && imgData.length > 0) {
                        return BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                    }
                }
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "OutOfMemoryError");
            }
        }
        return null;
    }

    /**
     * Same steps as getPicBitmap, but puts the bitmap on the given view and leaves the view
     * unchanged on any failure.
     */
    public void showPicture(String picpath, ImageView imageView) {
        if (picpath != null) {
            try {
                UnionByteArray unionByteArray = CryptUtil.decrypt(picpath);
                if (unionByteArray != null && unionByteArray.ret == 0) {
                    imgData = BitmapUtils.compressImage(unionByteArray.bArray);
                    if (imgData != null && imgData.length > 0) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "OutOfMemoryError");
            }
        }
    }

    /**
     * Held per instance, so only this screen's uploads are counted.
     */
    private int completeNum = 0;

    /**
     * Counts sends, so that upload callbacks of a send that was given up are ignored.
     */
    private int sendRound = 0;

    /**
     * Resets the counter, takes a new round number, checks the cert, the network and the IM
     * client, then prepares and starts the uploads one picture at a time. If a later picture fails
     * its checks, uploads of earlier pictures keep running, but completeNum then never reaches the
     * picture count, so no message is sent.
     */
    private void sendData() {
        completeNum = 0;
        // Callbacks compare their captured round with sendRound. For example, a tap that starts
        // round 2 makes every pending callback of round 1 return at once.
        final int round = ++sendRound;
        int num = picfile.size();
        // The cert is cached by getIntentData, either from the stored contact or by the request
        // started there. If it has not arrived yet, the send stops here.
        byte[] cert = MyPubCache.getValue(targetId);
        if (cert == null) {
            showToast("获取数据失败", Toast.LENGTH_SHORT);
            sendBtn.setEnabled(true);
            return;
        } else {
            Constant.isConnectNet = isConnectingToInternet(this.context);
            if (!Constant.isConnectNet) {
                showToast("网络连接失败,请检查网络！", Toast.LENGTH_SHORT);
                sendBtn.setEnabled(true);
                return;
            }
            // 判断是否连接
            if (!RongIMUtil.getInstance(context).isInit() || RongIMUtil.getInstance(context).getClient() == null) {
                showToast("通讯失败", Toast.LENGTH_SHORT);
                sendBtn.setEnabled(true);
                initRongyun();
                return;
            }
        }
        final String msgContent = messagetext.getText().toString();
        // Filled by the upload callbacks in the order the thumbnails finish, which need not match
        // the order of picfile.
        final ArrayList<String> thumblist = new ArrayList<String>();
        for (FileInfo info : picfile) {
            // A new UUID without its hyphens names both local copies and the uploaded keys, so
            // each send of a picture gets fresh names.
            String uuid = StringUtils.generateUUID();
            String fileName = uuid.replaceAll("-", "").concat(Constant.ENCRYPT_SUFFIX);
            final String dstFile = Constant.DIR_SF_PATH + fileName;

            // Pri carries the contact's cert and the chosen view time; with time 3, customPri is
            // {3}. It is applied only on the share-encrypt path below.
            int[] customPri = new int[1];
            customPri[0] = setChechPicTime;
            Pri pri = new Pri();
            pri.cert = MyPubCache.getValue(targetId);
            pri.customPri = customPri;
            // The thumbnail copy sits next to the image copy, at dstFile plus the thumb suffix.
            final String tmpPath = dstFile.concat(Constant.ENCRYPT_THUMB_SUFFIX_T);
            boolean copyRs = ImageUtils.handleThumb(info.getEncryptThumb(), tmpPath);// 复制缩略图
            // A failure here, or in any check below, re-enables send and stops the whole send.
            if (!copyRs) {
                Log.e(TAG, "复制缩略图文件失败");
                showShareEncryptDialog("发送失败", 101);
                sendBtn.setEnabled(true);
                return;
            }

            int ret = 0;
            // With share encryption on, the picture is decrypted, recompressed and encrypted again
            // into dstFile with pri. Otherwise it is only decrypted into dstFile, and pri is not
            // used.
            if (MyLocalInfo.isShareEncrypt) {// 共享加密原图
                UnionByteArray sourceArray = CryptUtil.decrypt(info.getEncryptPath());
                if (sourceArray == null || sourceArray.ret != 0) {
                    Log.e(TAG, "decryt image error:" + (sourceArray == null ? "null" : String.valueOf(sourceArray.ret)) + ":" + info.getEncryptThumb());
                    showShareEncryptDialog("+++发送失败+++", 101);
                    sendBtn.setEnabled(true);
                    return;
                }
                byte[] srcData;
                srcData = BitmapUtils.compressImage(sourceArray.bArray);

                if (srcData == null || srcData.length == 0) {
                    Log.e(TAG, "compressImage image error:");
                    showShareEncryptDialog("---发送失败---", 101);
                    sendBtn.setEnabled(true);
                    return;
                }

                ret = CryptUtil.encryptAndPriExt(srcData, dstFile, pri, null);
                if (ret != 0) {
                    Log.e("SecreteAlbumActivity", "添加文件权限失败" + ret);
                    showShareEncryptDialog("---发送失败+++", 101);
                    sendBtn.setEnabled(true);
                    return;
                }
            } else {
                ret = CryptUtil.decrypt(info.getEncryptPath(), dstFile);
                if (ret != 0) {
                    Log.e(TAG, "decryt image error::" + info.getEncryptPath());
                    showShareEncryptDialog("+++发送失败---", 101);
                    sendBtn.setEnabled(true);
                    return;
                }
            }
            // The constant 1 selects the Qiniu upload case below.
            switch (1) {
                case 0:// 又拍云
                    final String path = StringUtils.getTodayPath().concat(fileName);
                    final String thumbPath = path.concat(Constant.ENCRYPT_THUMB_SUFFIX_T);
                    thumblist.add(Utils.getUpyunUrlByBucket(ConstantEnum.YpyunConfig.FILE.getBucket()) + thumbPath);
                    new UploadTask(tmpPath, thumbPath, ConstantEnum.YpyunConfig.FILE.getBucket(), ConstantEnum.YpyunConfig.FILE.getSecret()).execute();
                    showShareEncryptDialog("正在处理中(1/" + num + ")", 0);
                    new UploadTask(dstFile, path, ConstantEnum.YpyunConfig.FILE.getBucket(), ConstantEnum.YpyunConfig.FILE.getSecret(), new ProgressListener() {
                        @Override
                        public void transferred(long transferedBytes, long totalBytes) {
                        }
                    }, new CompleteListener() {
                        @Override
                        public void result(boolean isComplete, String result, String error) {
                            if (isComplete) {// 成功
                                completeNum++;
                                if (completeNum == picfile.size()) {
                                    showShareEncryptDialog("正在处理中(" + completeNum + "/" + picfile.size() + ")", 101);
                                    sendMsg(msgContent, setChechPicTime, thumblist);
                                } else {
                                    showShareEncryptDialog("正在处理中(" + (completeNum + 1) + "/" + picfile.size() + ")", completeNum / num);
                                }
                            } else {
                                System.out.println("error:" + error);
                                showShareEncryptDialog("!!!发送失败!!!", 101);
                            }
                        }
                    }).execute();
                    break;
                case 1:// 七牛
                    // The key joins the own number, the contact id and the file name with
                    // FILENAME_SUBFIX. The thumbnail key adds the thumb suffix to it.
                    final String tkey = MyLocalInfo.aaNo.concat(Constant.FILENAME_SUBFIX).concat(targetId).concat(Constant.FILENAME_SUBFIX).concat(fileName);
                    showShareEncryptDialog("正在处理中(1/" + num + ")", 0);
                    // 第一步：上传原图
                    byte[] data = FileTool.readFile(dstFile);
                    final String token = ConstantEnum.QiniuConfig.ANTUSH.getToken();
                    // With no token, checkQiniuToken is called for the bucket and this send ends,
                    // so a later tap starts over.
                    if (StringUtils.isBlank(token)) {
                        checkQiniuToken(ConstantEnum.QiniuConfig.ANTUSH.getBucket());
                        showShareEncryptDialog("!!!!发送失败---", 101);
                        sendBtn.setEnabled(true);
                        return;
                    }
                    UploadManager uploadManager = new UploadManager();
                    // The image goes up first. The thumbnail upload starts only from this
                    // callback, and only after the image upload succeeds.
                    uploadManager.put(data, tkey, token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo resInfo, JSONObject response) {
                            // Stale callbacks from an earlier round return before touching
                            // completeNum, thumblist or the dialog.
                            if (round != sendRound) return;
                            Log.i("qiniu", resInfo.toString());
                            if (resInfo.isOK()) {
                                Log.i("send", "上传成功");
                                // 第二步：上传加密缩略图
                                byte[] data = FileTool.readFile(tmpPath);
                                // key is the one returned for the image, so the thumbnail is
                                // stored under the image key plus the thumb suffix.
                                final String key1 = key.concat(Constant.ENCRYPT_THUMB_SUFFIX_T);
                                UploadManager uploadManager = new UploadManager();
                                uploadManager.put(data, key1, token, new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo resInfo, JSONObject response) {
                                        if (round != sendRound) return;
                                        Log.i("qiniu", resInfo.toString());
                                        if (resInfo.isOK()) {
                                            // A slash is added only when the domain lacks one, so
                                            // the URL becomes domain, slash, key. This thumbnail
                                            // URL, not the image's, goes into the message.
                                            String domain = ConstantEnum.QiniuConfig.ANTUSH.getDomain();
                                            if (domain != null && !domain.endsWith("/")) {
                                                domain = domain.concat("/");
                                            }
                                            thumblist.add(domain + key);
                                            // completeNum counts pictures whose thumbnail is up,
                                            // and the message goes out only when it equals the
                                            // picture count. With 3 pictures, that is after the
                                            // third thumbnail callback.
                                            completeNum++;
                                            if (completeNum == picfile.size()) {
                                                Log.i("send", "上传缩略图成功");
                                                sendMsg(msgContent, setChechPicTime, thumblist);
                                            } else {
                                                showShareEncryptDialog("正在处理中(" + (completeNum + 1) + "/" + picfile.size() + ")", completeNum / num);
                                            }
                                        } else {
                                            Log.i("send", "上传缩略图失败");
                                            showShareEncryptDialog("发送失败", 101);
                                            sendBtn.setEnabled(true);
                                        }
                                    }
                                }, null);
                            } else {
                                showShareEncryptDialog("---发送失败!!!", 101);
                                sendBtn.setEnabled(true);
                            }
                        }
                    }, null);
                    break;
            }
        }
    }

    /**
     * Checks the network and the IM client again, since uploads take time, then sends one private
     * message to targetId. The message is built from the text, setChechPicTime and the thumbnail
     * URLs.
     */
    private void sendMsg(String msgContent, int effTime, ArrayList<String> source_url) {
        Constant.isConnectNet = isConnectingToInternet(this.context);
        if (!Constant.isConnectNet) {
            showToast("网络连接失败,请检查网络！", Toast.LENGTH_SHORT);
            showShareEncryptDialog("发送失败", 101);
            sendBtn.setEnabled(true);
            return;
        }
        final AtsMessage content = RongyunUtil.obtainMessage(msgContent, "", setChechPicTime, source_url);
        if (RongIMUtil.getInstance(context).getClient() == null) {
            showToast("通讯失败", Toast.LENGTH_SHORT);
            showShareEncryptDialog("发送失败", 101);
            sendBtn.setEnabled(true);
            initRongyun();
            return;
        }
        RongIMUtil.getInstance(context).getClient().sendMessage(RongIMClient.ConversationType.PRIVATE, targetId, content, new RongIMClient.SendMessageCallback() {
            //消息发送失败的回调
            @Override
            public void onError(int messageId, RongIMClient.SendMessageCallback.ErrorCode arg1) {
                Log.i("send", "发送失败" + messageId + ":" + arg1.getValue() + "->" + arg1.getMessage());
                System.out.println("send发送失败" + messageId + ":" + arg1.getValue() + "->" + arg1.getMessage());
                // Error 405 marks the local message as sent, and any other error reports failure
                // and calls reconnectRm. In both cases the error is posted to sendFailHandler,
                // which chooses what happens next.
                if (arg1.getValue() == 405) {
                    RongIMUtil.getInstance(context).setMessageSentStatus(messageId, RongIMClient.SentStatus.SENT);
                } else {
                    System.out.println("---发送失败---");
                    showToast("发送失败", Toast.LENGTH_SHORT);
                    showShareEncryptDialog("发送失败", 101);
                    reconnectRm();
                }
                // Posting to the handler moves the dialog and the screen change onto the thread
                // that created the handler, the one the activity was built on.
                Message sMsg = new Message();
                sMsg.what = messageId;
                sMsg.obj = arg1;
                sendFailHandler.sendMessage(sMsg);
            }

            //消息发送成功的回调
            @Override
            public void onSuccess(int arg0) {
                Log.i("send", "发送成功");
                System.out.println("---发送成功---");
                // A successful send leaves this screen straight away.
                startTo();
            }

            @Override
            public void onProgress(int arg0, int arg1) {
            }
        });
    }

    /**
     * For error 405 it closes the progress dialog, shows the send-fail dialog whose cancel opens
     * the next screen, and deletes the message by its id. For any other or missing code it goes
     * straight to startTo. Returning false lets the handler's own handleMessage run too.
     */
    private Handler sendFailHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            final RongIMClient.SendMessageCallback.ErrorCode errorCode = (RongIMClient.SendMessageCallback.ErrorCode) msg.obj;
            if (errorCode != null && errorCode.getValue() == 405) {
                showShareEncryptDialog("", 101);
                sendFailDialog("温馨提示", null, new SendFailDialog.OnFailDialogBtnClick() {
                    @Override
                    public void cancelClick() {
                        startTo();
                    }
                });
                deleteMessage(msg.what);
            } else {
                startTo();
            }
            return false;
        }
    });

    // 页面跳转
    private void startTo() {
        // Opens ShareDialoguActivity for the same contact. It then closes this screen and
        // SafeShareLinkmanActivity, so back does not return to them.
        Intent mIntent = new Intent(SendPicOverlayActivity.this, ShareDialoguActivity.class);
        mIntent.putExtra("targetId", targetId);
        startActivity(mIntent);
        finish();
        MyActivityManager.getAppManager().finishActivity(SafeShareLinkmanActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog opened by showShareEncryptDialog so it does not outlive this
        // screen.
        dismissShareEncryptDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // 获取传过来的数据
    @SuppressWarnings("unchecked")
    private void getIntentData() {
        // Both extras are read without checks. A null targetId skips the cert lookup but is still
        // passed to the head lookup below.
        picfile = (ArrayList<FileInfo>) getIntent().getSerializableExtra("picfile");
        targetId = getIntent().getStringExtra("targetId");
        // The cert is fetched only when missing from MyPubCache. It comes from the stored
        // contact's pub value, or, when that is blank, from a server request.
        if (targetId != null) {
            byte[] cert = MyPubCache.getValue(targetId);
            if (cert == null) {
                CtsInfo info = CtsInfoDAO.getInstance(SendPicOverlayActivity.this).getCtsInfoByGuid(MyLocalInfo.uid, targetId);
                if (info != null) {
                    if (StringUtils.isBlank(info.getPub())) {
                        // The request is started but not awaited. sendData reads the cache later
                        // and stops if it is still empty.
                        RequestHandler.getPubCertById(SendPicOverlayActivity.this, null, null, info.getFid(), info.getGuid());
                    } else {
                        MyPubCache.setBase64Value(targetId, info.getPub());
                    }
                }
            }
        }
        // The contact is looked up again to show its head image. When none is found, headpath and
        // aanumber stay null and handleHead receives them as null.
        CtsInfo userinfo = CtsInfoDAO.getInstance(context).getCtsInfoByGuid(MyLocalInfo.uid, targetId);
        if (userinfo != null) {
            headpath = userinfo.getHead();
            aanumber = userinfo.getAid();
        }
        headpic = (ImageView) findViewById(R.id.headpic);
        ImageUtils.handleHead(headpath, aanumber, headpic);
    }
}
