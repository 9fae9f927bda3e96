/*
 * Shows the signed-in user's settings as three row groups in a ContainerView, and onRowChanged
 * routes each tapped row id to a dialog, a screen or the reminder preference. Changing the avatar
 * runs as a chain: selectHeadPic starts the camera or the album, onActivityResult decodes the
 * picture, cropHead makes a JPEG square, uploadHead sends it to the head store and saveUserInfo
 * posts the name and URL. One loadingDialog field spans the whole chain and is closed by the save
 * callbacks, by a failed upload or by onDestroyView.
 */
package com.ray.antush.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.ray.antush.R;
import com.ray.antush.album.AlbumChooseLocalListActivity;
import com.ray.antush.core.BaseFragment;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.core.QiniuManager;
import com.ray.antush.model.User;
import com.ray.antush.profile.AboutActivity;
import com.ray.antush.profile.AccountSafeActivity;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.antush.utils.RequestHelper;
import com.ray.antush.utils.Trace;
import com.ray.antush.utils.Utils;
import com.ray.antush.widgets.dialog.LoadingDialog;
import com.ray.antush.widgets.dialog.SelectHeadPicDialog;
import com.ray.antush.widgets.dialog.SetNameDialog;
import com.ray.antush.widgets.row.BaseRowDescriptor;
import com.ray.antush.widgets.row.ContainerView;
import com.ray.antush.widgets.row.GroupDescriptor;
import com.ray.antush.widgets.row.NormalRowDescriptor;
import com.ray.antush.widgets.row.OnRowChangedListener;
import com.ray.antush.widgets.row.ProfileRowDescriptor;
import com.ray.antush.widgets.row.ToggleRowDescriptor;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The "me" tab: the user's avatar, name and number, account safety, the new-message reminder
 * switch and about. The avatar is changed with a camera shot or a picture from the phone album
 * (cut to a 150x150 square, uploaded to the head store), the name through SetNameDialog; both
 * are saved with request 16 and kept in the saved user.
 */
public class SelfProfileFragment extends BaseFragment implements OnRowChangedListener {

	/** Request codes of the avatar sources. */
	private static final int REQUEST_ALBUM = 2;
	private static final int REQUEST_CAMERA = 10001;
	/**
	 * Side in pixels of the uploaded avatar; decodeFile keeps a large album picture at least twice
	 * this on its short side, so the later scale-down has enough pixels to work from.
	 */
	private static final int HEAD_SIZE = 150;

	/** Reminder state kept by PrefInfoUtil: 0 (the default) reminds, 1 does not. */
	private static final int REMINDER_ON = 0;
	private static final int REMINDER_OFF = 1;

	private ContainerView mSelfProfileContainer;
	/**
	 * Non-null only while a loading dialog is showing; showLoading does nothing while it is set,
	 * so nested calls share one dialog.
	 */
	private LoadingDialog loadingDialog;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_self_profile, container, false);
		mSelfProfileContainer = (ContainerView) view.findViewById(R.id.mSelfProfileContainer);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showProfile();
	}

	/**
	 * Builds the rows from the current user: profile; account safety and reminder; about.
	 */
	private void showProfile() {
		User user = MyPubCache.getInstance().getUser();
		ArrayList<GroupDescriptor> groups = new ArrayList<GroupDescriptor>();

		ArrayList<BaseRowDescriptor> rows = new ArrayList<BaseRowDescriptor>();
		// The profile row reports taps with the two view ids given here, which onRowChanged maps
		// to the avatar and name actions; the other rows use their string resource ids as row ids.
		rows.add(new ProfileRowDescriptor(R.string.mAntushId, R.id.mWidgetRowIconImg, R.id.mWidgetRowLabel,
				user.getHeadUrl(), user.getUserName(), user.getAaNo()));
		groups.add(new GroupDescriptor(rows));

		rows = new ArrayList<BaseRowDescriptor>();
		rows.add(new NormalRowDescriptor(R.string.mAccountSafe, getString(R.string.mAccountSafe), true));
		// The stored state is compared with REMINDER_ON, so any value other than 0 shows the
		// switch off.
		boolean remind = PrefInfoUtil.fetchReminderState(getContext()) == REMINDER_ON;
		rows.add(new ToggleRowDescriptor(R.string.mMsgReminder, getString(R.string.mMsgReminder), remind));
		groups.add(new GroupDescriptor(rows));

		rows = new ArrayList<BaseRowDescriptor>();
		rows.add(new NormalRowDescriptor(R.string.mAbout, getString(R.string.mAbout), true));
		groups.add(new GroupDescriptor(rows));

		mSelfProfileContainer.initializeData(groups, this);
		mSelfProfileContainer.notifyDataChanged();
	}

	@Override
	public void onRowChanged(int rowId) {
		// Row ids mix view ids from the profile row with string resource ids from the other rows;
		// an id that matches none of them is ignored.
		if (rowId == R.id.mWidgetRowIconImg) {
			selectHeadPic();
		} else if (rowId == R.id.mWidgetRowLabel || rowId == R.id.mEditNameText) {
			changeName();
		} else if (rowId == R.string.mAccountSafe) {
			startActivity(new Intent(getActivity(), AccountSafeActivity.class));
		} else if (rowId == R.string.mMsgReminder) {
			// Flips the stored value, so 0 becomes 1 and any other value becomes 0; the rows are
			// not rebuilt here.
			int state = PrefInfoUtil.fetchReminderState(getContext()) == REMINDER_ON ? REMINDER_OFF : REMINDER_ON;
			PrefInfoUtil.setReminderState(getContext(), state);
		} else if (rowId == R.string.mAbout) {
			startActivity(new Intent(getActivity(), AboutActivity.class));
		}
	}

	private void changeName() {
		SetNameDialog dialog = new SetNameDialog(getActivity(), "修改昵称",
				MyPubCache.getInstance().getUser().getUserName(), null);
		dialog.setNameListener(new SetNameDialog.OnSetNameDialogBtnClick() {
			@Override
			public void ok(String name) {
				// The text is trimmed and a null is taken as empty, so a name of only spaces gets
				// a toast and is not saved.
				name = name == null ? "" : name.trim();
				if (TextUtils.isEmpty(name)) {
					Utils.toastShortMsg(getContext(), "昵称不能为空");
				} else {
					saveUserInfo(name, MyPubCache.getInstance().getUser().getHeadUrl());
				}
			}

			@Override
			public void cancle() {
			}
		});
		dialog.show();
	}

	private void selectHeadPic() {
		SelectHeadPicDialog dialog = new SelectHeadPicDialog(getActivity());
		dialog.setHeadPicListener(new SelectHeadPicDialog.OnHeadPicBtnClick() {
			@Override
			public void takePicture() {
				// Without an output file the camera hands back a small bitmap, enough for an avatar.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, REQUEST_CAMERA);
			}

			@Override
			public void chooseFromAlbum() {
				// The album screen returns the picture as a Uri, and onActivityResult reads that
				// Uri's path as a file path.
				startActivityForResult(new Intent(getActivity(), AlbumChooseLocalListActivity.class), REQUEST_ALBUM);
			}
		});
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		Bitmap picture = null;
		if (requestCode == REQUEST_ALBUM) {
			Uri uri = data.getData();
			if (uri != null && uri.getPath() != null) {
				// A file that cannot be decoded leaves picture null, and then nothing is uploaded.
				picture = decodeFile(uri.getPath());
			}
		} else if (requestCode == REQUEST_CAMERA) {
			Bundle extras = data.getExtras();
			Object shot = extras == null ? null : extras.get("data");
			if (shot instanceof Bitmap) {
				picture = (Bitmap) shot;
			}
		}
		if (picture != null) {
			uploadHead(cropHead(picture));
		}
	}

	/** Decodes a picture file, scaled down to about twice the avatar size. */
	private Bitmap decodeFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample size while the short side would still be at least 300 after one more
		// halving. For a 4000x3000 file, 3000/2, 3000/4 and 3000/8 pass (1500, 750, 375) and
		// 3000/16 = 187 fails, so sample is 8 and the decode is 500x375. An unreadable file leaves
		// the bounds at -1, so sample stays 1.
		while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= HEAD_SIZE * 2) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The centre square of the picture as a HEAD_SIZE JPEG. */
	private byte[] cropHead(Bitmap picture) {
		// Takes the centred square of the short side: 500x375 gives side 375 at offset (62, 0),
		// which is then scaled to 150x150 with filtering and written as JPEG at quality 90.
		int side = Math.min(picture.getWidth(), picture.getHeight());
		Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
				(picture.getHeight() - side) / 2, side, side);
		Bitmap head = Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		head.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		return stream.toByteArray();
	}

	private void uploadHead(byte[] data) {
		showLoading();
		// A random UUID without its dashes plus ".jpg" gives a 36-character key, so each upload
		// has its own name.
		String name = UUID.randomUUID().toString().replaceAll("-", "").concat(".jpg");
		QiniuManager.getInstance(getContext()).uploadHead(data, name, new UpCompletionHandler() {
			@Override
			public void complete(final String key, final ResponseInfo info, JSONObject res) {
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				// The result is handled on the UI thread because it shows dialogs and toasts and
				// may rebuild the rows; a fragment with no activity drops the result.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (info.isOK()) {
							// The avatar URL is the head store's domain joined with the returned
							// key, and the current name is sent unchanged with it.
							String headUrl = QiniuManager.QiniuConfig.HEAD.getDomain() + key;
							saveUserInfo(MyPubCache.getInstance().getUser().getUserName(), headUrl);
						} else {
							dismissLoading();
							Trace.e("upload head failed: " + info);
							if (isAdded()) {
								Utils.toastShortMsg(getContext(), "上传头像失败");
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Saves name and avatar with request 16; on success the cached and the saved user change and
	 * the profile row shows them.
	 */
	private void saveUserInfo(final String name, final String headUrl) {
		final User user = MyPubCache.getInstance().getUser();
		// The application context is taken now, so the success callback can still store the user
		// after the fragment has gone.
		final Context appContext = getContext().getApplicationContext();
		JSONObject json = new JSONObject();
		try {
			json.put("uid", user.getUserId());
			json.put("name", name);
			json.put("sex", user.getSex());
			json.put("headUrl", headUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// During an avatar change the upload has already shown the dialog, so this call does
		// nothing and the same dialog stays until the request answers.
		showLoading();
		// Sends uid, name, sex and headUrl together, so each edit path sends the full set with one
		// field changed.
		Request request = RequestHelper.getRequest(16, json);
		request.setCallback(new AtsJsonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				dismissLoading();
				user.setUserName(name);
				user.setHeadUrl(headUrl);
				PrefInfoUtil.setUserInfo(appContext, user.toString());
				if (isAdded()) {
					showProfile();
				}
			}

			@Override
			public void onFailure(AppException e) {
				dismissLoading();
				Trace.e("save user info failed: " + e.getMessage());
				if (isAdded()) {
					Utils.toastShortMsg(getContext(), e.getMessage());
				}
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	private void showLoading() {
		if (loadingDialog == null && getActivity() != null) {
			loadingDialog = new LoadingDialog(getActivity());
			loadingDialog.show();
		}
	}

	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onDestroyView() {
		// Closes a dialog still open from an upload or a save, so it does not outlive the view; a
		// later callback then finds the field null.
		dismissLoading();
		super.onDestroyView();
	}
}
