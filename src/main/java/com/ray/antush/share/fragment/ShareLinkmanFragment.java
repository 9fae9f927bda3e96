/*
 * Shows the signed-in user's contacts in a list, with a header row for search and a new-friend
 * counter, and a letter sidebar for jumping through the list. On start, loadLinkman reads the
 * first page from the local database. If that page is empty, it pages through the server:
 * handler_linkman stores each page locally and shows it, then asks for the next. Otherwise it
 * shows the local page and reads the remaining pages on a worker thread. Every batch reaches the
 * adapter through loadLinkmanHandler; its message 2 ends loading and enables search. Long-press
 * removal is confirmed through the activity's dialog and finished in remove_handler.
 */
package com.ray.antush.share.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.bean.MsgVo;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.constant.Constant;
import com.ray.antush.contacts.SideBar;
import com.ray.antush.core.view.CommonDialog;
import com.ray.antush.core.view.CommonProgressDialog;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.share.adapter.LinkmanAdapter;
import com.ray.antush.ui.LinkmanDetailActivity;
import com.ray.antush.ui.NewfriendActivity;
import com.ray.antush.ui.ShareLinkmanActivity;
import com.ray.antush.util.RongIMUtil;
import com.ray.core.util.DigitUtil;
import com.tencent.open.utils.ThreadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareLinkmanFragment extends Fragment implements View.OnClickListener {

	/**
	 * Host activity, cast in onCreate, so this fragment can only be attached to a
	 * ShareLinkmanActivity; any other host throws a ClassCastException there.
	 */
	private ShareLinkmanActivity activity;

	private ListView linklist;// 联系人列表

	private View linkmanHeaderView;// 列表头部

	private SideBar charactersearch;

	private RelativeLayout search_latout;

	private RelativeLayout newfriendrelate;

	private TextView newFriendNubmer;

	private Button search_Btn;

	private LinkmanAdapter linkmanAdapter;

	/**
	 * Static, so it is shared by all instances. loadLinkman resets it, initlinkmandata increments
	 * it for each batch, and it is only ever printed.
	 */
	private static int num = 0;// 加载批次计数

	private Dialog search_LinkMan_Dialog;

	private LinkmanAdapter search_LinkmanAdapter;

	private EditText search_et;

	private ListView search_linkan_lv;
	/**
	 * Offset of the next local page; after the first page it equals Constant.PAGE_NUM, for example
	 * 20.
	 */
	private int start = 0;
	/**
	 * Volatile because the worker thread reads it while the UI thread increments it. Each
	 * loadLinkman bumps it, and a worker run holding an older value stops.
	 */
	private volatile int loadGeneration;

	private ProgressBar pb_Loading_Linkman;

	private InputMethodManager imm;

	/**
	 * Set on long-press and cleared by either confirm-dialog button. While it is set, taps in both
	 * lists open nothing, so the click that can follow a long-press (the handler returns false) is
	 * ignored.
	 */
	private boolean flag = false;
	// 显示加载dialog
	private Dialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = (ShareLinkmanActivity) getActivity();
		imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View linkmanView = inflater.inflate(R.layout.share_linkman, null);
		linkmanHeaderView = LayoutInflater.from(activity).inflate(
				R.layout.sharelinkmanheadview, null);

		initView(linkmanView);
		// The activity reports the pending new-friend count through callbackHandler, which shows
		// or hides the header badge.
		activity.getNewFriendCount(callbackHandler);

		return linkmanView;
	}
	@Override
	public void onStart() {
		super.onStart();
		// Search stays hidden until loadLinkmanHandler receives message 2, and onClick also checks
		// the progress bar, so search cannot open against a half-filled list.
		pb_Loading_Linkman.setVisibility(View.VISIBLE);
		search_Btn.setVisibility(View.GONE);

		// 融云未初始化数据连接时，重新初始化，再操作
		if (RongIMUtil.getInstance(activity).getClient() == null) {
			// Chat-client setup runs on its own thread, and contact loading below goes ahead
			// without waiting for it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					activity.initLaunchData();
				}
			}).start();
		}

		// Runs on every start, so returning to this screen rebuilds the whole list from empty.
		initLinkman();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	// 初始于数据
	public void initLinkman() {
		// 刷新前清空所有数据
		linkmanAdapter.clear();
		loadLinkman();
	}

	private void loadLinkman() {
		//加载需要时间，所以内置重置，多次进入时显示无任何联系人的问题
		num=0 ;
		start=0;
		// The value captured here tags this load's worker run and its messages; a later call makes
		// them stale.
		final int generation = ++loadGeneration;
		//先查询本地联系人
		List<CtsInfo> clist = CtsInfoDAO.getInstance(activity).query(MyLocalInfo.uid, start, Constant.PAGE_NUM);
		// With no local contacts, the server is paged from page 0 with isNew 0, and the empty page
		// that ends that run sets the local linkman flag.
		if(clist.size() == 0){//本地没有联系人
			//从服务器加载联系人
			loadServerLinkman(0,0);
		} else {//本地先加载资源,并查看是否有更新
			//先加载本地联系人  后续再从服务器查询更新
			initlinkmandata(clist);
			start += Constant.PAGE_NUM;
			// With PAGE_NUM 20 the worker starts at offset 20, then reads 40, 60 and so on.
			final int offset = start;
			/** 继续加载剩余本地联系人 */
			ThreadManager.executeOnSubThread(new Runnable() {
				@Override
				public void run() {
					loadLocalLinkman(offset, generation);
				}
			});
		}
	}

	/**
	 * Runs on a worker thread and pages from the given offset; each non-empty
	 * page is handed to the UI thread and the next one is read, so with a page size of 20 the
	 * reads begin at 0, 20, 40 until one comes back empty. A run stops once a newer load starts.
	 */
	private void loadLocalLinkman(int page){
		loadLocalLinkman(page, loadGeneration);
	}

	/**
	 * Recursive, one call frame per page, so the stack depth grows with the contact count divided
	 * by PAGE_NUM.
	 */
	private void loadLocalLinkman(int page, int generation){
		List<CtsInfo> clist = CtsInfoDAO.getInstance(activity).query(MyLocalInfo.uid, page, Constant.PAGE_NUM);
		// Checked after the query, so a run that was superseded while it read drops the page and
		// stops recursing.
		if (generation != loadGeneration) {
			return;
		}
		if(clist!=null && clist.size() >0){
			// arg1 carries the generation, so the handler can drop the batch if another load
			// started after it was sent.
			loadLinkmanHandler.sendMessage(loadLinkmanHandler.obtainMessage(0, generation, 0, clist));
			loadLocalLinkman(page + Constant.PAGE_NUM, generation);
		} else {
			// Ends loading, then asks the activity for newly updated contacts from this worker
			// thread.
			loadLinkmanHandler.sendEmptyMessage(2);
			//一次性加载新更新的联系人
			loadNewLinkman(0);
		}
	}

	private void loadServerLinkman(int page,int isNew){
		// One dialog is reused across pages and shown again for each request. It is dismissed on
		// an empty page, on an error code, or in onDestroy.
		if (progressDialog == null) {
			progressDialog = new CommonProgressDialog(activity);
		}
		progressDialog.setCancelable(false);
		progressDialog.show();
		// The result arrives on handler_linkman, which reads the page number from arg1 and the
		// isNew flag from arg2.
		RequestHandler.getContactList(activity, handler_linkman, null,
				MyLocalInfo.uid, page, Constant.PAGE_NUM,isNew);
	}

	private void loadNewLinkman(int page){
		// The page argument is ignored; the activity is always called with 1.
		activity.loadLinkmanByService(1);
	}


	/**
	 * 插入本地数据库
	 * @param list
	 */
	private synchronized void insertLocal(List<CtsInfo> list){
		//插入本地数据
		CtsInfoDAO.getInstance(activity).batchInsertOrUpdate(list, MyLocalInfo.uid);
	}

	/**
	 * Synchronized on the fragment, the same lock as insertLocal. Null or empty lists do nothing;
	 * otherwise the batch is appended and the whole list re-sorted, so every batch costs a full
	 * sort.
	 */
	public synchronized void refreshUI(List<CtsInfo> list) {
		if (list != null && !list.isEmpty()) {
			linkmanAdapter.addData(list);
			Collections.sort(linkmanAdapter.getList());
			linklist.requestLayout();
			linkmanAdapter.notifyDataSetChanged();
		}
	}

	private void initlinkmandata(List<CtsInfo> list) {
		// Null or empty lists send nothing; otherwise message 1 appends the batch without a
		// generation check.
		if (list != null && list.size() > 0) {
			num++;
			System.out.println("-------------" + num);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = list;
			loadLinkmanHandler.sendMessage(msg);
		}
	}

	public void initView(View linkmanView) {

		search_latout = (RelativeLayout) linkmanHeaderView
				.findViewById(R.id.search_latout);
		newFriendNubmer = (TextView) linkmanHeaderView
				.findViewById(R.id.newnubmer);
		search_Btn = (Button) linkmanHeaderView.findViewById(R.id.search_Btn);

		pb_Loading_Linkman = (ProgressBar) linkmanHeaderView
				.findViewById(R.id.pb_loading);

		// Stays hidden until callbackHandler reports a non-zero count.
		newFriendNubmer.setVisibility(View.INVISIBLE);

		linklist = (ListView) linkmanView.findViewById(R.id.linkman_list);

		charactersearch = (SideBar) linkmanView.findViewById(R.id.sideBar);
		newfriendrelate = (RelativeLayout) linkmanHeaderView
				.findViewById(R.id.newfrd);

		newfriendrelate.setOnClickListener(this);
		search_latout.setOnClickListener(this);
		search_Btn.setOnClickListener(this);

		// The header occupies list position 0, so list position n maps to adapter index n - 1 in
		// the click handlers below.
		linklist.addHeaderView(linkmanHeaderView, null, true);
		linkmanAdapter = new LinkmanAdapter(activity,
				new ArrayList<CtsInfo>());
		linklist.setAdapter(linkmanAdapter);
		charactersearch.setListViews(linklist, linkmanHeaderView,
				linkmanAdapter);

		charactersearch
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {

						// -1 means no contact falls under the touched letter, and the list then
						// stays where it is.
						int position = linkmanAdapter
								.getPositionForSection(s.charAt(0));
						if (position != -1) {
							linklist.setSelection(position);
						}
					}
				});

		linklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is the header, so it opens nothing.
				if (!flag && arg2 > 0) {
					CtsInfo vo = (CtsInfo) linkmanAdapter.getList().get(
							arg2 - 1);
					if (vo == null) {
						Log.e("LinkmanAdapter", "获取联系人失败");
					} else {
						Intent mIntent = new Intent(activity,
								LinkmanDetailActivity.class);
						if (vo != null) {
							mIntent.putExtra("targetId", "" + vo.getGuid());
						}
						if (mIntent != null) {
							activity.startActivity(mIntent);
						}

					}
				}
			}
		});

		linklist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A long-press on the header is ignored, and flag stays clear.
				if (arg2 == 0) {
					return false;
				}
				flag = true;
				// Converts the list position to an adapter index before asking for confirmation.
				relieveRelationship(arg2 - 1);

				return false;
			}
		});
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.search_latout:
		case R.id.search_Btn:
			// Search opens only after loading has ended, which is when message 2 sets the progress
			// bar to GONE.
			if (pb_Loading_Linkman.getVisibility() == View.GONE)// 联系人加载完才能点击搜索
				search_LinkMan();
			break;
		case R.id.newfrd:// 新的朋友
			// The badge is hidden once the new-friends screen is opened.
			newFriendNubmer.setVisibility(View.GONE);
			startActivity(new Intent(activity, NewfriendActivity.class));
			break;
		}
	}

	/***** 搜索好友dialog *************/
	private void search_LinkMan() {

		// A new adapter and a new dialog are built each time search opens, starting from an empty
		// result list.
		search_LinkmanAdapter = new LinkmanAdapter(activity, null);
		LayoutInflater inflater = activity.getLayoutInflater();
		search_LinkMan_Dialog = new Dialog(activity, R.style.first_HalfScreen);
		View view = inflater.inflate(R.layout.share_linkman_dialog,
				(ViewGroup) activity.findViewById(R.id.dialog));
		view.findFocus();
		search_LinkMan_Dialog.setContentView(view);

		Window window = search_LinkMan_Dialog.getWindow();
		window.setGravity(Gravity.FILL);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		imm.showSoftInput(view, 0);

		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		search_LinkMan_Dialog.show();

		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = search_LinkMan_Dialog.getWindow()
				.getAttributes();
		// Set after show() so the dialog window fills the whole display.
		params.width = display.getWidth();
        params.height = display.getHeight();
		search_LinkMan_Dialog.getWindow().setAttributes(params);

		iv_back = (ImageView) search_LinkMan_Dialog.findViewById(R.id.iv_back);
		search_et = (EditText) search_LinkMan_Dialog
				.findViewById(R.id.searchEdit);
		iv_clear = (ImageView) search_LinkMan_Dialog
				.findViewById(R.id.iv_clear);
		search_linkan_lv = (ListView) search_LinkMan_Dialog
				.findViewById(R.id.search_linkan_lv);

		search_LinkMan_Dialog
				.getWindow()
				.clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);// 解决不能点击软键盘的问题

		iv_back.setOnClickListener(new MyClick());
		iv_clear.setOnClickListener(new MyClick());
		search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s == null || s.toString().length() == 0) {
					iv_clear.setVisibility(View.GONE);
				} else {
					iv_clear.setVisibility(View.VISIBLE);
				}
				// Every keystroke re-filters the full contact list.
				filterData(s.toString());
				search_et.requestFocus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Also hides the clear button when the text is only whitespace.
				if (s.toString() == null || s.toString().trim().length() == 0) {
					iv_clear.setVisibility(View.GONE);
				}
			}
		});
		search_linkan_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The search list has no header, so arg2 is used directly as the adapter index.
				if (!flag) {
					CtsInfo vo = (CtsInfo) search_LinkmanAdapter.getList().get(
							arg2);
					if (vo == null) {
						Log.e("LinkmanAdapter", "获取联系人失败");
					} else {
						Intent mIntent = new Intent(activity,
								LinkmanDetailActivity.class);
						// Only launches from search carry this extra, with the key "true" and the
						// value 1.
						mIntent.putExtra("true", 1);
						if (vo != null) {
							mIntent.putExtra("targetId", "" + vo.getGuid());
						}
						if (mIntent != null) {
							activity.startActivity(mIntent);
						}

					}
				}
			}
		});
	}

	private void relieveRelationship(final int position) {
		activity.showConfirmDialog("解除好友关系","确认要解除吗？",new CommonDialog.OnDialogBtnClick() {
			@Override
			public void confirmClick() {
				flag = false;
				// Removed from the adapter before the server answers. The field keeps the contact
				// for remove_handler, so a second confirm before that reply replaces it.
				removeUserInfo = (CtsInfo) linkmanAdapter.getList().get(position);
				linkmanAdapter.removeItem(removeUserInfo);
				if (removeUserInfo != null) {

					Map<String, String> statusMap = new HashMap<String, String>();
					// Status "-5" with name and avatar, keyed by the contact's phone number in a
					// shared cache, for other screens to read.
					statusMap.put("status", "-5");
					statusMap.put("name", removeUserInfo.getFname());
					statusMap.put("head", removeUserInfo.getHead());
					MyPubCache.statusMap.put(removeUserInfo.getTel(),statusMap);// 本地显示，通知会话页面

					RequestHandler.removeFriend(activity, remove_handler,
							activity.showProgressDialog(), MyLocalInfo.uid,
							removeUserInfo.getFid());
				}
			}

			@Override
			public void cancelClick() {
					flag = false;
				}
		}).setCanceledOnTouchOutside(false);
	}

	private ImageView iv_clear;
	private ImageView iv_back;

	private class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.iv_clear:
				search_et.setText("");
				iv_clear.setVisibility(View.GONE);
				// Clearing the text also empties the results and reattaches the adapter.
				search_LinkmanAdapter.updateListView(null);
				search_linkan_lv.setAdapter(search_LinkmanAdapter);
				break;
			case R.id.iv_back:
				search_LinkMan_Dialog.dismiss();
				break;
			default:
				break;
			}
		}
	}
	private CtsInfo removeUserInfo;
	/**
	 * Only code 101001 deletes the contact through the activity by guid. Other codes do nothing,
	 * and the row stays removed from the adapter.
	 */
	private Handler remove_handler = new Handler() {// 移除联系人成功
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 101001:
				activity.deleteLinkman(removeUserInfo.getGuid());
				linklist.requestLayout();
				linkmanAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	/** 过滤联系人 */
	private void filterData(String filterStr) {
		List<CtsInfo> listlinkman = new ArrayList<CtsInfo>();
		// Empty text clears the result list but does not reattach the adapter.
		if (TextUtils.isEmpty(filterStr)) {
			search_LinkmanAdapter.updateListView(null);
		} else {
			int size = linkmanAdapter.getList().size();
			for (int i = 0; i < size; i++) {
				CtsInfo linkman = (CtsInfo) linkmanAdapter.getList().get(i);
				if (linkman != null) {
					String fName = linkman.getFname();
					boolean isContains = false;
					// Matching is case-sensitive substring: first name, then aid (null counts as
					// empty), then nickname. For example, "an" matches a name "Dan" even when aid
					// and nickname are empty.
					if (!TextUtils.isEmpty(fName)) {
						isContains = fName.contains(filterStr);
					}

					if (!isContains) {

						String aid = linkman.getAid();
						if (aid == null)
							aid = "";
						isContains = aid.contains(filterStr);
						String nickName = linkman.getNickName();// 设置别名的联系人过滤

						if (!isContains) {
							if (!TextUtils.isEmpty(nickName))
								isContains = nickName.contains(filterStr);
						}
					}
					if (isContains) {
						listlinkman.add(linkman);
					}
				}
			}
			search_LinkmanAdapter.updateListView(listlinkman);
			search_linkan_lv.setAdapter(search_LinkmanAdapter);
		}
	}

	private Handler callbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MsgVo vo = (MsgVo) msg.obj;
			switch (msg.what) {
				case 101001:
					if (vo != null) {
						String ext = vo.getExt();
						// A missing or non-numeric ext parses to 0. The count is kept in the
						// global Constant.NEW_FRIEND_COUNT, and 0 hides the badge.
						Constant.NEW_FRIEND_COUNT = DigitUtil
								.parseToInt(ext, 0);
						if (Constant.NEW_FRIEND_COUNT == 0) {
							newFriendNubmer.setVisibility(View.GONE);
						} else {
							newFriendNubmer.setVisibility(View.VISIBLE);
							newFriendNubmer.setText(Constant.NEW_FRIEND_COUNT
									+ "");
						}

					}
					break;
			}
		}
	};
	private Handler handler_linkman = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the fragment is detached are dropped, since the handlers
			// below use the activity.
			if (getActivity() == null) {
				return;
			}
			List<CtsInfo> list = null;
			list = (List<CtsInfo>) msg.obj;
			switch (msg.what) {
				case 101001:
					int pageno = msg.arg1;//临时记录页码
					int isNew = msg.arg2;//临时传递是否为新的加载标志
					if (list != null && list.size() > 0) {//请求到数据
						//增加本地存储
						insertLocal(list);
						initlinkmandata(list);
						//请求更多
						loadServerLinkman(pageno+1,isNew);
					} else {
						dimissProgressDialog();
						loadLinkmanHandler.sendEmptyMessage(2);
						// Only the first full download (isNew 0) marks contacts as present
						// locally.
						if(isNew == 0){
							// 设置联系人到达标志位
							MyLocalInfo.setLinkmanFlag(activity, 1);
						}
					}
					break;
				// Error codes end loading the same way as an empty page; only 101004 also shows a
				// network toast.
				case 101002:
					dimissProgressDialog();
					loadLinkmanHandler.sendEmptyMessage(2);
					break;
				case 101003:
					dimissProgressDialog();
					loadLinkmanHandler.sendEmptyMessage(2);
					break;
				case 101004:
					dimissProgressDialog();
					loadLinkmanHandler.sendEmptyMessage(2);
					activity.showToastHandler("网络异常，请检查网络",Toast.LENGTH_SHORT);
					break;
			}
		}
	};
	private Handler loadLinkmanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<CtsInfo> list = null;
			list = (List<CtsInfo>) msg.obj;
			switch (msg.what) {
				// Messages 0 and 1 both append the given batch to the list; 0 only when it belongs to the current load.
				case 0:
					/** 更新联系人数据 */

					if (msg.arg1 == loadGeneration) {
						refreshUI(list);
					}

					break;
				case 1:
					refreshUI(list);
					break;
				case 2: // 加载结束
					// Guarded so an end message does not fail if it arrives before initView has
					// assigned these views.
					if (pb_Loading_Linkman != null && search_Btn != null) {
						pb_Loading_Linkman.setVisibility(View.GONE);
						search_Btn.setVisibility(View.VISIBLE);
					}
					// 刷新联系人数据

					linklist.requestLayout();
					linkmanAdapter.notifyDataSetChanged();
					break;
			}
		}
	};
	private Handler handler_newfriend = new Handler() {// 新加好友
		public void handleMessage(android.os.Message msg) {
			List<CtsInfo> newfriend = null;
			newfriend = (List<CtsInfo>) msg.obj;

			switch (msg.what) {
				case 101001:

					// The badge shows the size of the returned list; an empty or null list makes
					// it invisible.
					if (newfriend != null && newfriend.size() > 0) {
						newFriendNubmer.setVisibility(View.VISIBLE);
						newFriendNubmer.setText(newfriend.size() + "");
					} else {
						newFriendNubmer.setVisibility(View.INVISIBLE);
					}
					break;
			}
		};
	};

	@Override
	public void onDestroy() {
		// Dismissed here so a progress dialog left open by an unfinished server run does not
		// outlive the fragment.
		dimissProgressDialog();
		super.onDestroy();
	}
	/** 关闭加载dialog */
	public void dimissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
