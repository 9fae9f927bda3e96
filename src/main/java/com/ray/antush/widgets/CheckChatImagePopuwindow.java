/*
 * Shows a chat image full-screen in a popup and runs a timed viewing countdown for received
 * messages. The constructor loads two versions of the image: the URL as given, shown as soon as it
 * arrives, and the same URL without its last two characters, kept as orginalBit. A long press
 * swaps in that second bitmap and, for received messages, starts countdown; its Timer ticks are
 * posted to handler, which advances the progress wheel and lowers waitTime. Lifting the finger
 * stops the timer, reports completion or the remaining time through OnCheckChatImage, and
 * dismisses the popup, so onCheckChatImage must be set before the user touches the image.
 */
package com.ray.antush.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.im.core.RongManager;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.RequestHelper;
import com.ray.antush.utils.Trace;
import com.stay4it.http.Request;
import com.stay4it.http.error.AppException;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message.MessageDirection;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckChatImagePopuwindow extends PopupWindow {

	private View conentView;
	/**
	 * Set by a long press and never cleared; ACTION_UP uses it to know that a hold actually began.
	 */
	private boolean longClickFlag = false;
	private ImageView mCheckChatImageIv;
	private ProgressWheel mCheckChatImagePg;
	private ImageView mCheckChatImageBackIv;
	private int count = 0;

	/**
	 * Becomes true only after the second image has loaded and its delayed runnable has run.
	 */
	private boolean isCanCheckLargeImg = false;
	private Bitmap orginalBit = null;

	private int msgId;
	private String guid;
	private MessageDirection direction;
	private String urlPath;
	private int effTime;
	private Conversation.ConversationType conversationType;
	private String targetId;
	private String originalUrlPath;
	/**
	 * Seconds of viewing left; starts at effTime and is lowered by countdown ticks and by each
	 * finger lift.
	 */
	public int waitTime;
	private Timer timer;
	private TimerTask timerTask;
	private ProgressBar mCheckChatProgress;
	/**
	 * The time the first image took to load; it is reused to delay hiding the progress bar for
	 * both loads.
	 */
	private long delayTime = 0;
	private TextView mCheckChatImageNoticeTv;
	public Handler loadingHandler = new Handler();

	public CheckChatImagePopuwindow(Context context, int msgid, String guid,
			MessageDirection direction, String uri, int time,
			Conversation.ConversationType conversationType, String targetId) {
		super(context);
		/***************** 设置contentView ************************/
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = mLayoutInflater.inflate(
				R.layout.popuwindow_check_chat_image, null);
		setContentView(conentView);

		/***************** 初始化 ************************/
		this.msgId = msgid;
		this.guid = guid;
		this.urlPath = uri;
		this.effTime = time;
		this.waitTime = time;

		this.conversationType = conversationType;
		this.targetId = targetId;
		this.direction = direction;
		this.setWidth(Constants.SCREEWIDTH);
		this.setHeight(Constants.SCREENHEIGTH);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);

		mCheckChatImageIv = (ImageView) conentView
				.findViewById(R.id.mCheckChatImageIv);
		mCheckChatImagePg = (ProgressWheel) conentView
				.findViewById(R.id.mCheckChatImagePg);
		mCheckChatImageNoticeTv = (TextView) conentView
				.findViewById(R.id.mCheckChatImageNoticeTv);
		mCheckChatImageBackIv = (ImageView) conentView
				.findViewById(R.id.mCheckChatImageBackIv);
		mCheckChatImageBackIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mCheckChatProgress = (ProgressBar) conentView
				.findViewById(R.id.mCheckChatProgress);

		// The wheel is hidden when the current user's guid equals Constants.TARGET_ID_ANTUSHENG;
		// the same check later skips the countdown for that user.
		if (Constants.TARGET_ID_ANTUSHENG
				.equals(MyPubCache.getInstance().getUser().getGuid())) {
			mCheckChatImagePg.setVisibility(View.GONE);
		} else {
			mCheckChatImagePg.setVisibility(View.VISIBLE);
		}

		delayTime = 0;
		if (urlPath != null) {
			// Drops the last two characters (the length of "@m") to get the second URL, e.g.
			// "x/a.jpg@m" becomes "x/a.jpg".
			originalUrlPath = urlPath
					.substring(0, urlPath.length() - ("@m").length());

			final long begin = System.currentTimeMillis();
			ImageLoader.getInstance().loadImage(urlPath,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							mCheckChatProgress.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							mCheckChatProgress.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							delayTime = System.currentTimeMillis() - begin;
							// Hides the bar after a further wait equal to the load time, e.g. a
							// 300 ms load hides it 300 ms after completion.
							loadingHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mCheckChatProgress.setVisibility(View.GONE);
								}
							}, delayTime);
							mCheckChatImageIv.setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							mCheckChatProgress.setVisibility(View.GONE);
						}
					});

			ImageLoader.getInstance().loadImage(originalUrlPath,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							mCheckChatProgress.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							mCheckChatProgress.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Uses whatever delayTime holds when this load completes, which is 0
							// if the first load has not finished; viewing the large image stays
							// disabled until this runnable runs.
							loadingHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mCheckChatProgress.setVisibility(View.GONE);
									isCanCheckLargeImg = true;
								}
							}, delayTime);
							orginalBit = loadedImage;
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							mCheckChatProgress.setVisibility(View.GONE);
						}
					});
		}

		showClearImage();
	}

	private void showClearImage() {
		mCheckChatImagePg.setText(effTime + "");
		mCheckChatImageIv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP is handled; returning false lets the event continue, so the
				// long-click listener still fires.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// A lift counts as the end of a hold only after a long press, with the second
					// bitmap loaded, on a received message; any other lift shows the notice text
					// instead.
					if (longClickFlag && orginalBit != null
							&& direction.equals(MessageDirection.RECEIVE)) {
						stopTimer();

						// Each lift costs one more second, e.g. releasing with waitTime 3 reports
						// 2 through checkNotEnd, and releasing at 1 reports checkOver(true).
						if (waitTime > 0) {
							waitTime--;
						}

						if (waitTime == 0) {
							stopTimer();
							onCheckOver.checkOver(true);
						} else {
							if (direction.equals(MessageDirection.RECEIVE)) {
								onCheckOver.checkNotEnd(false, waitTime);
							} else {
								onCheckOver.checkNotEnd(false, effTime);
							}
						}
					} else {
						mCheckChatImageNoticeTv.setVisibility(View.VISIBLE);
					}
					// Every finger lift closes the popup, whether or not the timer ran.
					dismiss();
					break;
				default:
					break;
				}
				return false;
			}
		});

		mCheckChatImageIv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				longClickFlag = true;

				// For URLs starting with "asset", the image already shown stays in place and
				// orginalBit is not swapped in.
				if (urlPath.startsWith("asset")) {
					if (direction.equals(MessageDirection.RECEIVE)) {
						if (isCanCheckLargeImg && orginalBit != null) {
							mCheckChatImageNoticeTv.setVisibility(View.GONE);
							mCheckChatImagePg.setText(waitTime + "");
							// No countdown starts once waitTime is 0, which also keeps the
							// division in countdown away from zero.
							if (waitTime > 0) {
								countdown();
							}
						}
					} else {
						mCheckChatImagePg.setVisibility(View.GONE);
					}
				} else {
					if (isCanCheckLargeImg && orginalBit != null) {
						mCheckChatImageIv.setImageBitmap(orginalBit);

						if (direction.equals(MessageDirection.RECEIVE)) {
							mCheckChatImageNoticeTv.setVisibility(View.GONE);
							mCheckChatImagePg.setText(waitTime + "");
							if (waitTime > 0
									&& !Constants.TARGET_ID_ANTUSHENG
											.equals(MyPubCache.getInstance()
													.getUser().getGuid())) {
								countdown();
							}
						} else {
							mCheckChatImagePg.setVisibility(View.GONE);
						}
					}
				}

				return false;
			}
		});

	}

	public void countdown() {
		int totalTime = waitTime;
		// Spreads waitTime seconds over 360 ticks (2.77777778 is 1000/360): with waitTime 10,
		// period is 27 ms and mod is 36, so waitTime drops on every 36th tick. Truncation shortens
		// uneven cases, e.g. waitTime 7 gives period 19 and mod 51.
		int period = (int) (totalTime * 2.77777778);
		final int mod = 360 / totalTime;
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the timer's own thread, so each tick is posted to handler
				// to touch the views on the handler's thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Ticks already queued when stopTimer ran find timer null and do nothing.
						if (timer == null) {
							return;
						}
						count++;
						if (count % mod == 0) {
							waitTime--;
						}
						// At 0 the wheel is reset, and message -2 reports completion and dismisses
						// the popup; otherwise message -1 advances the wheel one step and shows
						// the new seconds.
						if (waitTime == 0) {
							mCheckChatImagePg.setProgress(0);
							Message msg = new Message();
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
		// The first tick fires at once, then one every period milliseconds.
		timer.schedule(timerTask, 0, period);
	}

	public CheckChatImagePopuwindow onCheckChatImage(
			OnCheckChatImage onCheckOver) {
		this.onCheckOver = onCheckOver;
		return this;
	}

	private OnCheckChatImage onCheckOver;

	public void showPopupWindow(View parent) {
		// Calling this while the popup is shown closes it instead of showing it twice.
		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.FILL, 0, 0);
		} else {
			this.dismiss();
		}
	}

	public interface OnCheckChatImage {
		void checkOver(boolean isOver);

		void checkNotEnd(boolean isOver, int waitTime);
	}

	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that built the popup.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				onCheckOver.checkOver(true);
				CheckChatImagePopuwindow.this.dismiss();
				break;
			case -1:
				mCheckChatImagePg.incrementProgress();
				mCheckChatImagePg.setText(waitTime + "");
				break;

			default:
				break;
			}
		}
	};

	private void complete() {
		stopTimer();
		mCheckChatImagePg.setText(waitTime + "");

		// The key sent to the server is the text after the last "/", e.g. "a/b/c.jpg" gives
		// "c.jpg".
		String key = urlPath.substring(urlPath.lastIndexOf("/") + 1);

		JSONObject json = new JSONObject();
		try {
			json.put("uid", MyPubCache.getInstance().getUser().getGuid());
			json.put("key", key);
			json.put("type", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Request request = RequestHelper.getRequest(40,
				json);
		request.setCallback(new AtsJsonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Trace.d("----删除成功---");
			}

			@Override
			public void onFailure(AppException e) {
				Trace.e("删除失败" + e.getMessage());
			}
		});
		IMManager.getInstance().deleteMsg(0);

		RongManager.getInstance().sendRevicePicMsg(conversationType, guid,
				"0", urlPath, targetId);
		RongManager.getInstance().deleteMessage(msgId);
	}

	public void stopTimer() {
		// Cancels both the Timer and its task and sets them to null, so a second call does nothing
		// more.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
}
