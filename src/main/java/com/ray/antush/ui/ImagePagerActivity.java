/*
 * Shows one received image that can be viewed only while it is long-pressed, and counts down its
 * remaining viewing time. onCreate reads the SFileVo and target id from the intent, shows a
 * thumbnail or a blurred built-in picture, and queues the full image. A long press reveals the
 * full image. Once loadHandler gets message 1 for a sendType 1 image, countdown() runs a Timer
 * that posts to handler, which advances the ProgressWheel and calls complete() at zero. Lifting
 * the finger stops the timer, stores the remaining seconds or completes, and closes the screen.
 */
package com.ray.antush.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.model.SFileVo;
import com.ray.antush.constant.Constant;
import com.ray.antush.db.RymessageFileInfoDAO;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.widgets.ProgressWheel;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.util.RongIMUtil;
import com.ray.core.component.BitmapManager;
import com.ray.core.util.StringUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class ImagePagerActivity extends ShareBaseActivity implements View.OnClickListener {

    /**
     * Static reference set in onCreate; the touch listener and setImmersiveMode act on the
     * activity through it.
     */
    public static ImagePagerActivity instance = null;
    private ImageView picture, back;
    private ProgressWheel progressWheel;
    private TextView longcheck_tv;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Remaining viewing seconds. It is replaced by vo.getTime() when that is present, lowered by
     * the countdown and on finger release, and stored or sent as a string.
     */
    public int waitTime = 10;
    public String thumbUrl = null;
    public String url = null;
    /**
     * Set by the first long press and never cleared, so the click listener keeps the back button
     * hidden and any later finger release closes the screen.
     */
    private boolean longClickFlag = false;
    /**
     * True only after loadHandler has started the countdown; the release logic uses it to tell a
     * running countdown from a plain long press.
     */
    private boolean isStart = false;
    /**
     * Timer ticks since countdown() began; every mod ticks count as one second.
     */
    private int count = 0;
    private SFileVo vo = null;
    private String targetId;//会话targetid
    /**
     * Local cache directory passed to BitmapManager; getIntentData appends the target id and a
     * separator when one is given.
     */
    private String localPath = Constant.DIR_SF_PATH; //默认本地路径

    //监听长按加载完毕之后才算正式开始
    private Handler loadHandler = new Handler() {
        // Only sendType 1 gets a countdown, and only while the viewer is open. Other images stay
        // open without one.
        public void handleMessage(android.os.Message msg) {
            // Message 1 arrives here either right after a built-in picture is shown on long press
            // or through the loadHandler handed to BitmapManager.loadBitmap.
            switch (msg.what) {
                case 1:
                    if (vo.getSendType() == 1 && !isFinishing()) {
                        ImagePagerActivity.this.isStart = true;
                        countdown();
                    }
                    break;
            }
        }
    };

    /**
     * Timer ticks reach the views through this main-thread handler: -1 advances the wheel one step
     * and shows the seconds left, and -2 completes and closes the screen.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case -1:// 进度前进一格并刷新剩余秒数
                    ImagePagerActivity.this.progressWheel.incrementProgress();
                    ImagePagerActivity.this.progressWheel.setText("" + waitTime);
                    break;
                case -2://退出
                    ImagePagerActivity.this.complete();
                    ImagePagerActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while this
        // switch is on.
        if (Constant.IS_SCREEN) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); //禁止截屏
        }

        // instance must be set before initView, because the listeners created there call
        // instance.finish().
        instance = this;
        getIntentData();
        initView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * On API 19 and above, true hides the status and navigation bars in sticky immersive mode and
     * false clears all system UI flags; below 19 it does nothing.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setImmersiveMode(boolean on) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (on) {
                instance.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide status bar, nav bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
            } else {
                instance.getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    /**
     * Reads the image record and conversation id; thumbUrl, url and localPath set here are read by
     * initView, which runs next.
     */
    private void getIntentData() {
        Intent intent = this.getIntent();
        vo = (SFileVo) intent.getSerializableExtra("image");
        if (vo != null) {
            thumbUrl = vo.getThumbUrl();
            if (!StringUtils.isBlank(thumbUrl)) {
                // The full-size image address is the thumbnail address minus its last two
                // characters, so "abcdef" becomes "abcd".
                url = thumbUrl.substring(0, thumbUrl.length() - 2);
            }
            targetId = intent.getStringExtra("targetId");
            if (!StringUtils.isBlank(targetId)) {
                localPath = localPath + targetId + File.separator;
            }
        }
    }

    /**
     * checkPic runs before the images are requested, so the listeners and the starting seconds are
     * in place first.
     */
    private void initView() {
        picture = (ImageView) this.findViewById(R.id.image);
        back = (ImageView) this.findViewById(R.id.back);
        progressWheel = (ProgressWheel) this.findViewById(R.id.countdown);
        longcheck_tv = (TextView) this.findViewById(R.id.longcheck_tv);

        checkPic();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Built-in pictures are matched against url, not thumbUrl, and get a blurred drawable.
        // Other images load the thumbnail into the view and prefetch the full image into localPath
        // with no target view.
        if (thumbUrl.startsWith("asset")) {
            //动画
            showBlurAtsPic(url, picture);
        } else {
            //加载缩略图
            BitmapManager.getBitmapManager().queueJob(thumbUrl, picture, 0, 0, null, false, localPath, false);
            //加载大图
            BitmapManager.getBitmapManager().queueJob(url, null, 0, 0, null, false, localPath, true);
        }
    }

    /**
     * Sets the starting seconds and wires click, touch and long-click handling on the picture.
     */
    private void checkPic() {
        if (vo.getTime() != null) {
            this.waitTime = vo.getTime();
            progressWheel.setText("" + vo.getTime());
        }
        //单击控制是否显示右上角的返回
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (back.getVisibility() == View.VISIBLE)
                    back.setVisibility(View.GONE);
                else if (longClickFlag)
                    back.setVisibility(View.GONE);
                else
                    back.setVisibility(View.VISIBLE);
            }
        });

        // Returning false leaves each event unconsumed, so the click and long-click listeners
        // still receive it.
        picture.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // With a running countdown, release charges one more second for the partly
                        // used one. Seven seconds left becomes 6, which is stored locally and
                        // passed to sendRevicePicMsg; one left becomes 0 and goes through
                        // complete().
                        if (longClickFlag && isStart) {
                            stopTimer();
                            back.setVisibility(View.GONE);

                            // 时间-1
                            if (ImagePagerActivity.this.waitTime > 0)
                                ImagePagerActivity.this.waitTime--;

                            if (waitTime == 0) {
                                complete();
                            } else {
                                //更新数据库
                                RymessageFileInfoDAO.getInstance(context).insertOrUpdateEffTime(ImagePagerActivity.this.thumbUrl, "" + ImagePagerActivity.this.waitTime, vo.getGuid());
                                //通知发送端
                                sendRevicePicMsg(vo.getGuid(), ImagePagerActivity.this.waitTime + "", ImagePagerActivity.this.thumbUrl, ImagePagerActivity.this.targetId);
                            }
                            // The screen closes on every release after a started countdown,
                            // whatever time is left.
                            instance.finish();
                        }
                        //长按
                        if (longClickFlag) {
                            // Covers a long press whose countdown never started, such as an image
                            // whose sendType is not 1; the screen closes without storing any time.
                            back.setVisibility(View.GONE);
                            instance.finish();
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        //长按控制进度条是否显示
        picture.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                longClickFlag = true;
                back.setVisibility(View.GONE);
                longcheck_tv.setVisibility(View.GONE);

                progressWheel.setText("" + waitTime);  //默认值

                // 加载图片.
                if (url.startsWith("asset")) {
                    // Built-in pictures need no download, so the countdown signal is sent straight
                    // away.
                    showAtsPic(url, picture);
                    loadHandler.sendEmptyMessage(1);

                    // At flag values 1, 3, 5 and 8, a local AtsMessage is inserted with text
                    // Constant.atsMsg[flag + 1] and guid equal to the flag, and the flag advances
                    // by one. For example, 3 inserts atsMsg[4] and stores 4. Other values add
                    // nothing.
                    int idx = MyLocalInfo.getSerialTimeFlag(context);
                    if (idx == 1) {
                        AtsMessage atsMsg = new AtsMessage();
                        atsMsg.setContent(Constant.atsMsg[idx + 1]);
                        atsMsg.setPushContent("0");
                        atsMsg.setGuid("" + idx);
                        insertMessage(targetId, MyLocalInfo.uid, atsMsg);
                        MyLocalInfo.setSerialTimeFlag(context, idx + 1);
                    } else if (idx == 3) {
                        AtsMessage atsMsg = new AtsMessage();
                        atsMsg.setContent(Constant.atsMsg[idx + 1]);
                        atsMsg.setPushContent("0");
                        atsMsg.setGuid("" + idx);
                        insertMessage(targetId, MyLocalInfo.uid, atsMsg);
                        MyLocalInfo.setSerialTimeFlag(context, idx + 1);
                    } else if (idx == 5) {
                        AtsMessage atsMsg = new AtsMessage();
                        atsMsg.setContent(Constant.atsMsg[idx + 1]);
                        atsMsg.setPushContent("0");
                        atsMsg.setGuid("" + idx);
                        insertMessage(targetId, MyLocalInfo.uid, atsMsg);
                        MyLocalInfo.setSerialTimeFlag(context, idx + 1);
                    } else if (idx == 8) {
                        AtsMessage atsMsg = new AtsMessage();
                        atsMsg.setContent(Constant.atsMsg[idx + 1]);
                        atsMsg.setPushContent("0");
                        atsMsg.setGuid("" + idx);
                        insertMessage(targetId, MyLocalInfo.uid, atsMsg);
                        MyLocalInfo.setSerialTimeFlag(context, idx + 1);
                    }
                } else {
                    //加载大图
                    BitmapManager.getBitmapManager().loadBitmap(url, picture, loadHandler, localPath, true);
                }
                return false;
            }
        });
    }

    /**
     * Maps each known built-in address to its blurred drawable. msg1_0 and msg1_1 share one
     * drawable, and an unmatched address leaves the view unchanged.
     */
    private void showBlurAtsPic(String urls, ImageView picture) {
        if (urls.equals("asset://msg1_1.j")) {
            picture.setImageResource(R.drawable.msgblur1_1);
        } else if (urls.equals("asset://msg1_0.j")) {
            picture.setImageResource(R.drawable.msgblur1_1);
        } else if (urls.equals("asset://msg1_2.j")) {
            picture.setImageResource(R.drawable.msgblur1_2);
        } else if (urls.equals("asset://msg2_1.j")) {
            picture.setImageResource(R.drawable.msgblur2_1);
        } else if (urls.equals("asset://msg2_2.j")) {
            picture.setImageResource(R.drawable.msgblur2_2);
        } else if (urls.equals("asset://msg2_3.j")) {
            picture.setImageResource(R.drawable.msgblur2_3);
        } else if (urls.equals("asset://msg2_4.j")) {
            picture.setImageResource(R.drawable.msgblur2_4);
        }
    }

    /**
     * Same address mapping as showBlurAtsPic, but to the sharp drawables shown during a long
     * press.
     */
    private void showAtsPic(String urls, ImageView picture) {
        if (urls.equals("asset://msg1_1.j")) {
            picture.setImageResource(R.drawable.msg1_1);
        } else if (urls.equals("asset://msg1_0.j")) {
            picture.setImageResource(R.drawable.msg1_1);
        } else if (urls.equals("asset://msg1_2.j")) {
            picture.setImageResource(R.drawable.msg1_2);
        } else if (urls.equals("asset://msg2_1.j")) {
            picture.setImageResource(R.drawable.msg2_1);
        } else if (urls.equals("asset://msg2_2.j")) {
            picture.setImageResource(R.drawable.msg2_2);
        } else if (urls.equals("asset://msg2_3.j")) {
            picture.setImageResource(R.drawable.msg2_3);
        } else if (urls.equals("asset://msg2_4.j")) {
            picture.setImageResource(R.drawable.msg2_4);
        }
    }


    /**
     * Runs when viewing time is used up, either from the -2 message or when a release brings
     * waitTime to 0. It records zero time, notifies through sendRevicePicMsg, and deletes both
     * remote files.
     */
    private void complete() {
        stopTimer();
        progressWheel.setText("" + waitTime);
        //改变记录时间
        RymessageFileInfoDAO.getInstance(context).insertOrUpdateEffTime(thumbUrl, "" + 0, vo.getGuid());
        //通知发送端
        sendRevicePicMsg(vo.getGuid(), 0 + "", thumbUrl, targetId);
        //删除缩略图
        String key = thumbUrl.substring(thumbUrl.lastIndexOf("/")+1);
        // The thumbnail's remote key is the text after the last slash of thumbUrl. The full image
        // key drops two more characters, matching how url is derived.
        RequestHandler.deleteQiniuFile(context, null, null, MyLocalInfo.uid, key);
        //删除大图
        key = key.substring(0, key.length()-2);
        RequestHandler.deleteQiniuFile(context, null, null, MyLocalInfo.uid, key);

        //删除消息
        if (vo.getSize() == 1) {
            // A record of size 1 is deleted at once with a read receipt. Otherwise the message is
            // deleted only when the stored total remaining time for its guid is 0.
            deleteMessage(vo.getId());
            sendReviceMsg(vo.getGuid(), targetId, RongIMUtil.RecMsgType.MSG_READ);
        } else {
            Integer totalCount = RymessageFileInfoDAO.getInstance(context).getTotalTime(vo.getGuid());
            if (totalCount != null && totalCount.intValue() == 0) {
                deleteMessage(vo.getId());
                sendReviceMsg(vo.getGuid(), targetId, RongIMUtil.RecMsgType.MSG_READ);
            }
        }
    }

    public void countdown() {
        int totalTime = waitTime;
        // The wheel has 360 steps spread over waitTime seconds, so each tick lasts
        // waitTime*1000/360 ms, truncated. For 10 seconds this gives a 27 ms period and mod 36, so
        // one second passes every 36 ticks, or 972 ms.
        int period = (int) (totalTime * 2.77777778); // 整个倒计时分成360格
        final int mod = 360 / totalTime;

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks that were already posted before stopTimer ran see timer as null
                        // and are dropped.
                        if (timer == null) {
                            return;
                        }
                        count++;
                        if (count % mod == 0) {//一秒钟
                            waitTime -= 1;//秒值减1
                        }

                        // At 0 the timer is stopped and -2 is posted; its handler runs complete()
                        // and finish().
                        if (waitTime == 0) {
                            progressWheel.setProgress(0);//退出时设置为0
                            android.os.Message msg = new android.os.Message();
                            msg.what = -2;
                            handler.sendMessage(msg);
                            stopTimer();
                        } else {
                            handler.sendEmptyMessage(-1);
                        }
                    }
                });
            }
        };
        // Starts at once and repeats every period on the Timer's background thread; each run posts
        // its work back to handler.
        timer.schedule(timerTask, 0, period);
    }

    /**
     * Cancels and clears both the Timer and its task; calling it again once both are null does
     * nothing.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Stops the timer so that no tick reaches the views after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        stopTimer();
        super.onDestroy();
    }


}
