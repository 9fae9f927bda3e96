/*
 * Shows a grid of encrypted pictures for a chat target, with a camera tile at position 0, and lets
 * the user pick pictures to send. Pictures load in growing pages on a pool thread, and each page
 * goes to the UI thread through a Handler that alone appends to eFileList. A generation counter
 * drops pages from older loads. A captured photo is encrypted and opened in ImagePreviewActivity,
 * and the title button sends the checked pictures. If no public key for the target is cached, one
 * is filled from the contact record or requested.
 */
package com.ray.antush.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.bean.EncryptList;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.constant.Constant;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.db.FileInfoDAO;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.model.FileInfo;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.share.adapter.SecreteAlbumAdapter;
import com.ray.core.component.ThreadPoolManager;
import com.ray.core.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SecreteAlbumActivity extends EncryptBaseActivity implements
		View.OnClickListener {
	private GridView secrete_picture;
	private SecreteAlbumAdapter adpter;
	public Button send;
	private String targetId;
	private FileInfoDAO fileInfoDao;
	public List<FileInfo> eFileList = null;
	public ArrayList<FileInfo> checkpicture;
	public boolean canclecheck = false;
	private int start = 0;
	private int queryCount = 50;
	/**
	 * Each reload increments it; pages carry the generation they were loaded under, and any page
	 * whose number no longer matches is dropped. Volatile makes the UI thread's increments visible
	 * to the pool thread.
	 */
	private volatile int loadGeneration = 0;
	private SecreteAlbumActivity activity = this;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			handler(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_secrete);
		// When Constant.IS_SCREEN is set, FLAG_SECURE stops the window contents from showing in
		// screenshots.
		if (Constant.IS_SCREEN) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		targetId = getIntent().getStringExtra("targetId");
		initTitle();
		initView();
		fileInfoDao = FileInfoDAO.getInstance(this);
		if (targetId != null) {
			// The cache is keyed by targetId. On a miss a non-blank Base64 pub from the contact
			// record is stored; if it is blank, a key is requested by fid and guid.
			byte[] cert = (byte[]) MyPubCache.getValue(targetId);
			if (cert == null) {
				// 缓存中没有公钥时从联系人信息中获取
				CtsInfo info = CtsInfoDAO.getInstance(this).getCtsInfoByGuid(
				MyLocalInfo.uid, targetId);
				if (info != null) {
					if (StringUtils.isBlank(info.getPub())) {
						RequestHandler.getPubCertById(activity, null, null, info.getFid(),
								info.getGuid());
					} else {
						MyPubCache.setBase64Value(targetId, info.getPub());
					}
				}
			}
		}
		checkpicture = new ArrayList<FileInfo>();
		// The list starts as a single placeholder entry, which makes handlerOnStart see size 1 and
		// start the first load.
		initFileList();
		adpter = new SecreteAlbumAdapter(this, eFileList);
		secrete_picture.setAdapter(adpter);
		handlerOnStart();
	}

	public void initFileList() {
		if (eFileList == null) {
			eFileList = new ArrayList<FileInfo>();
		} else {
			eFileList.clear();
		}
		eFileList.add(0, new FileInfo());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The selection is cleared and the list reloaded each time the user comes back, so
		// pictures added meanwhile show and old checks are dropped.
		if (checkpicture.size() != 0) {
			checkpicture.clear();
		}
		initEncryData();
	}

	public void initTitle() {
		setTitleText("密相册");
		ImageView leftBtn = getLeftBtn();
		Button complete = getRightBtn();
		leftBtn.setVisibility(View.VISIBLE);
		complete.setVisibility(View.VISIBLE);
		complete.setBackgroundColor(getResources().getColor(R.color.bg_color));
		complete.setText("完成");
		complete.setTextSize(15);
		complete.setTextColor(getResources().getColor(R.color.blue_color));
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startToSendActivity();
			}
		});
	}

	private void handlerOnStart() {
		if (eFileList.size() == 1) {
			this.initEncryData();
		}
	}

	public void initEncryData() {
		start = 0;
		queryCount = 50;
		eFileList.clear();
		// Bumping the generation before posting the task makes any page still coming from an
		// earlier load arrive stale and be ignored.
		final int gen = ++loadGeneration;
		final int firstStart = start;
		final int firstCount = queryCount;
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				getEncryptFileList(gen, firstStart, firstCount);
			}
		});
	}

	public void initView() {
		send = (Button) findViewById(R.id.send);
		secrete_picture = (GridView) findViewById(R.id.secrete_picture);

		send.setOnClickListener(this);
		secrete_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is always the camera tile; handler(msg) keeps a FileInfo with id -1
				// there.
				if (position == 0) {
					Intent cameraIntent = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					// A random name under the temp directory is handed to the camera as its output
					// file and kept in this field until onActivityResult.
					photoPath = Constant.DIR_TMP_PATH
							+ UUID.randomUUID().toString();
					cameraIntent.putExtra("output",
							Uri.fromFile(new File(photoPath)));
					startActivityForResult(cameraIntent, 2015);
				} else {
					adpter.chiceState(position);
					adpter.notifyDataSetChanged();
				}
			}
		});
	}

	private String photoPath = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode:" + requestCode + "::" + resultCode);
		if (requestCode == 2015
				&& resultCode == RESULT_OK && !StringUtils.isBlank(photoPath)) {
			// encrypt returns the encrypted file and thumbnail paths under "path" and "thumbPath";
			// a null or empty map counts as failure.
			Map<String, String> map = encrypt(photoPath);
			if (map != null && !map.isEmpty()) {
				Intent intent = new Intent(this, ImagePreviewActivity.class);
				intent.putExtra("targetId", targetId);
				intent.putExtra("dataPath", map.get("path"));
				intent.putExtra("thumbPath", map.get("thumbPath"));
				startActivity(intent);
			} else {
				showToast("加密失败", Toast.LENGTH_SHORT);
			}
		}
	}

	public void getEncryptFileList() {
		getEncryptFileList(loadGeneration, start, queryCount);
	}

	private void getEncryptFileList(final int gen, int start, int queryCount) {
		// Once initEncryData has started a newer load, this chain stops at its next step.
		if (gen != loadGeneration) {
			return;
		}
		List<FileInfo> list = getEncryptFileList(start, queryCount);
		if (list == null || list.size() == 0) {
			// An empty or null page still sends a message with no list, so the UI adds the id -1
			// camera entry even when no pictures exist.
			handler.sendMessage(handler.obtainMessage(0, gen, 0));
			return;
		}
		// The page is appended to eFileList on the UI thread in handler(msg).
		handler.sendMessage(handler.obtainMessage(0, gen, 0, list));
		// Pages grow after each one: start 0 with 50 rows, then 50 with 100, then 150 with 200,
		// then 350 with 300, adding 100 each time after the second page.
		start += queryCount;
		if (queryCount <= 50) {
			queryCount += 50;
		} else {
			queryCount += 100;
		}
		// The method calls itself until the DAO returns an empty page, all on the same pool
		// thread.
		getEncryptFileList(gen, start, queryCount);
	}

	public List<FileInfo> getEncryptFileList(int start, int queryCount) {
		List<FileInfo> infos = null;
		// The third query argument is null when the image show state is on and "0" when it is off.
		if (MyLocalInfo.getImageShowAndHideState(activity)) {
			infos = fileInfoDao.query2(MyLocalInfo.uid, "1",
					null, start,
					queryCount);
		} else {
			infos = fileInfoDao.query2(MyLocalInfo.uid, "1",
					"0", start, queryCount);
		}
		return infos;
	}

	private void handler(Message msg) {
		// arg1 carries the load generation, so pages from a replaced load are discarded here
		// before they touch the list.
		if (msg.arg1 != loadGeneration) {
			return;
		}
		if (msg.obj != null) {
			@SuppressWarnings("unchecked")
			List<FileInfo> page = (List<FileInfo>) msg.obj;
			if (eFileList == null) {
				eFileList = page;
			} else {
				eFileList.addAll(page);
			}
			EncryptList.getInstance().setFileInfos(eFileList);
		}
		if (eFileList == null) {
			initFileList();
		} else if (eFileList.size() == 0) {
			// An empty list still gets the id -1 entry, and a non-empty one gets it only if it
			// does not already start with it, so each page adds it at most once.
			eFileList.add(0, new FileInfo(Integer.valueOf(-1)));
		} else {
			FileInfo info = eFileList.get(0);
			if (info.getId() != -1) {
				eFileList.add(0, new FileInfo(Integer.valueOf(-1)));
			}
		}
		adpter.initCheck();
		adpter.setList(eFileList);
		adpter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:

			break;
		}
	}

	private void startToSendActivity() {
		if (checkpicture.size() == 0) {
			showToast("请选择图片", Toast.LENGTH_SHORT);
			return;
		}
		Intent mIntent = null;
		// One checked picture goes to ImagePreviewActivity with its encrypted path and thumbnail.
		// Two or more go to SendPicOverlayActivity as the whole list, and both carry targetId.
		if (checkpicture.size() == 1) {
			mIntent = new Intent(SecreteAlbumActivity.this,
					ImagePreviewActivity.class);
			mIntent.putExtra("dataPath", checkpicture.get(0).getEncryptPath());
			mIntent.putExtra("thumbPath", checkpicture.get(0).getEncryptThumb());
		} else {
			mIntent = new Intent(SecreteAlbumActivity.this,
					SendPicOverlayActivity.class);
			mIntent.putExtra("picfile", checkpicture);
		}
		mIntent.putExtra("targetId", targetId);
		startActivity(mIntent);
	}

	@Override
	public void finish() {
		dimissProgressDialog();
		super.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
