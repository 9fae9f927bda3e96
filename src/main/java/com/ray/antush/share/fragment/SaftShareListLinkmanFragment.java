/*
 * Lists the current user's contacts for sharing a picture, and opens the matching send screen when
 * one is tapped. Each onStart empties the list and pages through the local contact table first. If
 * the first local page is empty, it pages the server instead and stores each page locally. Every
 * page goes through initlinkmandata, which drops repeated fids, appends the rest to the shared
 * linkmanList and posts it to handler for a sorted redraw. filterData matches a query against the
 * loaded rows and shows the matches in the host activity's search list.
 */
package com.ray.antush.share.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.constant.Constant;
import com.ray.antush.contacts.PinyinComparator;
import com.ray.antush.core.view.CommonProgressDialog;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.share.adapter.LinkmanAdapter;
import com.ray.antush.ui.ImagePreviewActivity;
import com.ray.antush.ui.SafeShareLinkmanActivity;
import com.ray.antush.ui.SendPicOverlayActivity;
import com.ray.antush.util.RongIMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SaftShareListLinkmanFragment extends Fragment {
	private SafeShareLinkmanActivity activity;

	public ListView linklist;
	public List<CtsInfo> linkmanList = new ArrayList<CtsInfo>();
	public LinkmanAdapter linkmanAdapter; // 好友的数据适配器

	public LinkmanAdapter search_LinkmanAdapter;

	/**
	 * fids already in linkmanList. It is cleared together with the list in initLinkman, so a
	 * reload starts from nothing.
	 */
	private Set<String> linkmanSet = new HashSet<String>();
	private ImageView clear_iv;
	/**
	 * Row offset of the next local page. loadLinkman resets it to 0, and it grows by PAGE_NUM
	 * after each non-empty page.
	 */
	private int start = 0;
	/**
	 * A message with what 1 reruns the local load from offset 0; other codes are ignored.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadLinkman();
				break;
			default:
				break;
			}
		}
	};
	private Dialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (SafeShareLinkmanActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View linkmanView = inflater.inflate(R.layout.safe_share_list, null);
		initView(linkmanView);
		return linkmanView;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (clear_iv != null && clear_iv.getVisibility() == View.VISIBLE) {
			clear_iv.setVisibility(View.GONE);
		}
		// When the IM client is not set up, the host activity's launch data is initialised on a
		// background thread. The contact load below goes ahead without waiting for it.
		if (RongIMUtil.getInstance(activity).getClient() == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					activity.initLaunchData();
				}
			}).start();
		}
		initLinkman();
	}

	/**
	 * search_LinkmanAdapter is never created in this class, so a caller must assign it before this
	 * method runs.
	 */
	public void filterData(String filterStr) {
		List<CtsInfo> mSortList = new ArrayList<CtsInfo>();
		// An empty query hands null to the search adapter and leaves the search list view's
		// adapter as it was.
		if (TextUtils.isEmpty(filterStr)) {
			search_LinkmanAdapter.updateListView(null);
		} else {
			int size = linkmanAdapter.getList().size();
			for (int i = 0; i < size; i++) {
				CtsInfo linkman = (CtsInfo) linkmanAdapter.getList().get(i);
				if (linkman != null) {// 如果能获取到好友信息
					String anan;
					if (linkman.getAid() == null) {
						anan = "";
					} else {
						anan = linkman.getAid();
					}
					String nickname;
					if (linkman.getNickName() == null) {
						nickname = "";
					} else {
						nickname = linkman.getNickName();
					}
					String s = linkman.getFname() == null ? "" : linkman
							.getFname();

					// This is a case-sensitive substring test, with null fields read as empty. For
					// "li", a nickname "Julia" matches and "LI" does not.
					if (anan.contains(filterStr) || nickname.contains(filterStr)
							|| s.contains(filterStr)) {
						mSortList.add(linkman);
					}
				}

			}
			search_LinkmanAdapter.updateListView(mSortList);
			activity.search_linkan_lv.setAdapter(search_LinkmanAdapter);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void initLinkman() {
		if (linkmanList == null) {
			linkmanList = new ArrayList<CtsInfo>();
		} else {
			linkmanList.clear();
		}
		// The adapter is pointed at the emptied list and redrawn before loading, so old rows
		// vanish even if no page arrives.
		linkmanAdapter.setList(linkmanList);
		linkmanAdapter.notifyDataSetChanged();
		linkmanSet.clear();
		loadLinkman();
	}

	private void loadLinkman() {
		start = 0;
		List<CtsInfo> clist = CtsInfoDAO.getInstance(activity).query(
				MyLocalInfo.uid, start, Constant.PAGE_NUM);
		// An empty first local page means nothing is stored yet, so the whole list comes from the
		// server with isNew 0. Otherwise the local pages are read, and
		// activity.loadLinkmanByService(1) follows them.
		if (clist.size() == 0) {
			loadServerLinkman(0, 0);
		} else {
			initlinkmandata(clist);
			start += Constant.PAGE_NUM;
			loadLocalLinkman(start);
		}
	}

	/**
	 * Recurses once per non-empty page and reads from the start field; page is not used. Example
	 * with PAGE_NUM 20 and 45 stored rows: offsets 0, 20 and 40 give 20, 20 and 5 rows. If the
	 * query at 60 returns none, message 2 rebinds the adapter and the service load starts.
	 */
	private void loadLocalLinkman(int page) {
		List<CtsInfo> clist = CtsInfoDAO.getInstance(activity).query(
				MyLocalInfo.uid, start, Constant.PAGE_NUM);
		if (clist != null && clist.size() > 0) {
			initlinkmandata(clist);
			start += Constant.PAGE_NUM;
			loadLocalLinkman(start);
		} else {
			handler.sendEmptyMessage(2);
			loadNewLinkman(0);
		}

	}

	private void loadServerLinkman(int page, int isNew) {
		// The dialog is reused across pages and cannot be cancelled, so it stays up until
		// handler_linkman dismisses it on the last page or on an error code.
		if (progressDialog == null) {
			progressDialog = new CommonProgressDialog(activity);
		}
		progressDialog.setCancelable(false);
		progressDialog.show();
		RequestHandler.getContactList(activity, handler_linkman, null,
				MyLocalInfo.uid, page, Constant.PAGE_NUM, isNew);
	}

	/**
	 * page is not used; the host activity always receives 1.
	 */
	private void loadNewLinkman(int page) {
		activity.loadLinkmanByService(1);
	}

	private synchronized void insertLocal(List<CtsInfo> list) {
		CtsInfoDAO.getInstance(activity).batchInsertOrUpdate(list,
				MyLocalInfo.uid);
	}

	@SuppressWarnings("unchecked")
	private Handler handler_linkman = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			// msg.obj is cast for every code, though only 101001 reads it.
			List<CtsInfo> list = (List<CtsInfo>) msg.obj;
			switch (msg.what) {
			case 101001:
				int pageno = msg.arg1;
				int isNew = msg.arg2;
				// Each non-empty page is stored, shown, then followed by a request for pageno + 1,
				// so paging stops on an empty or failed response, or once the screen is gone.
				if (list != null && list.size() > 0) {
					// Rows are stored before initlinkmandata runs, because that method removes
					// repeats from this same list.
					insertLocal(list);
					initlinkmandata(list);
					loadServerLinkman(pageno + 1, isNew);
				} else {
					dimissProgressDialog();
					// The linkman flag is set to 1 only when a download started with isNew 0
					// reaches its empty last page.
					if (isNew == 0) {
						MyLocalInfo.setLinkmanFlag(activity, 1);
					}
				}
				break;
			case 101002:
				dimissProgressDialog();
				break;
			case 101003:
				dimissProgressDialog();
				break;
			// Only 101004 tells the user anything; 101002 and 101003 just close the dialog.
			case 101004:
				dimissProgressDialog();
				activity.showToastHandler("网络异常，请检查网络",
						Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sorts the given list in place with PinyinComparator. If the sort fails, the error is printed
	 * and the list is shown in whatever order it was left. A null or empty list leaves the adapter
	 * untouched.
	 */
	public synchronized void refreshUI(List<CtsInfo> list) {
		if (list != null && !list.isEmpty()) {
			try {
				Collections.sort(list, new PinyinComparator());// 对好友数据进行排序
			} catch (Exception e) {
				System.out.println(e);
			}
			linkmanAdapter.setList(list);
			// 在列表视图中，根据新列表中的内容重新更新列表显示:
			linklist.requestLayout();
			linkmanAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Appends new rows to linkmanList and also strips nulls and repeats from the caller's list, so
	 * afterwards that list holds only the rows just added.
	 */
	private void initlinkmandata(List<CtsInfo> list) {
		if (list != null && list.size() > 0) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				CtsInfo cts = list.get(i);
				// The fid decides identity: the first row with a given fid is kept and later ones
				// are dropped.
				if (cts != null && !linkmanSet.contains(cts.getFid())) {
					linkmanList.add(cts);
					linkmanSet.add(cts.getFid());
				} else {
					// drop nulls and duplicates, keeping the index in step
					list.remove(i);
					i--;
					size--;
				}
			}
		}
		// A redraw is posted only when at least one new row was added. Message 1 carries
		// linkmanList itself, which refreshUI then sorts in place.
		if (list != null && list.size() > 0) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = linkmanList;
			handler.sendMessage(msg);
		}
	}

	// 初始化视图控件
	public void initView(View linkmanView) {
		linklist = (ListView) linkmanView.findViewById(R.id.list_view);
		linklist.setDivider(null);
		linkmanAdapter = new LinkmanAdapter(activity, linkmanList);
		linklist.setAdapter(linkmanAdapter);
		linklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CtsInfo userinfo = (CtsInfo) linkmanAdapter.getList().get(position);
				String headPath = userinfo.getHead();
				String ananNumber = userinfo.getAid();
				Intent mIntent;
				// A null picfile means a single picture given by path. One file opens the preview,
				// and any other size, zero included, opens the multi-picture screen. targetId is
				// always the contact's guid.
				if(activity.picfile == null){
					mIntent = new Intent(activity,
							ImagePreviewActivity.class);
					mIntent.putExtra("dataPath", activity.picpath);
					mIntent.putExtra("thumbPath", activity.thumbPath);
					mIntent.putExtra("headPath", headPath);
					mIntent.putExtra("targetId", userinfo.getGuid());
					mIntent.putExtra("ananNumber", ananNumber);
				}else if(activity.picfile.size() == 1){
					mIntent = new Intent(activity,
							ImagePreviewActivity.class);
					mIntent.putExtra("picfile",activity.picfile);
					mIntent.putExtra("targetId", userinfo.getGuid());
				}else{
					mIntent = new Intent(activity,
							SendPicOverlayActivity.class);
					mIntent.putExtra("picfile",activity.picfile);
					mIntent.putExtra("targetId", userinfo.getGuid());
				}
				startActivity(mIntent);
			}
		});

	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps the dialog from outliving the fragment.
		dimissProgressDialog();
		super.onDestroy();
	}

	public void dimissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}


	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			List<CtsInfo> list = (List<CtsInfo>) msg.obj;
			switch (msg.what) {
			// Codes 0 and 1 both do a sorted redraw of msg.obj.
			case 0:
				refreshUI(list);
				break;
			case 1:
				refreshUI(list);
				break;
			case 2:
				// Sets a process-wide system property on every message 2, then rebinds the adapter
				// to linkmanList without sorting. Exceptions from the redraw are printed, not
				// rethrown.
				System.setProperty("java.util.Arrays.useLegacyMergeSort","true");
				try {
					linkmanAdapter.setList(linkmanList);
					linklist.requestLayout();
					linkmanAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					System.out.println(e);
				}
				break;
			default:
				break;
			}
		}
	};
}
