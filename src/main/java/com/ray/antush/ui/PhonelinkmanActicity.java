/*
 * Shows the phone's contacts and offers a dialog for finding a user by an 8-digit number.
 * getLocalContact reads the contacts provider on the UI thread. It drops duplicate numbers and the
 * user's own number, and tags each entry with a status looked up in MyPubCache.statusMap. It then
 * posts to dataHandler, which sorts the list by that status and hands it to PhonelinkAdapter. The
 * search dialog's views are created on each open, and its lookup result comes back through
 * find_handler. statusMap is filled by handler_mutil from a network result, so the statuses
 * reflect whatever the cache held when the contacts were read.
 */
package com.ray.antush.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.bean.RsVo;
import com.ray.antush.bean.Telephonelinkman;
import com.ray.antush.bean.UserVo;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.constant.Constant;
import com.ray.antush.contacts.PhonelinkAdapter;
import com.ray.antush.contacts.SideBar;
import com.ray.antush.core.view.SendFailDialog;
import com.ray.antush.net.RequestHandler;
import com.ray.core.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 手机联系人
 */
public class PhonelinkmanActicity extends ShareBaseActivity implements View.OnClickListener {

	/**
	 * Contacts that passed filtering in getLocalContact, in provider sort_key order until initData
	 * re-sorts them by status; the adapter receives this same list.
	 */
	private ArrayList<Telephonelinkman> listMembers;

	private TextView search_tv;
	public ListView listView;
	public PhonelinkAdapter adapter;
	private SideBar sideBar;
	private RelativeLayout search_latout, search_ananlinkman_layout;
	private ImageView iv_back, iv_clear;
	private TextView anan_tv;
	private EditText search_et;
	public ListView search_linkan_lv;
	private Dialog search_Ananfriend_Dialog;
	private RelativeLayout no_permissions_layout;
	/**
	 * Last user returned by the number lookup; each find_handler message overwrites it.
	 */
	private UserVo vo;
	private InputMethodManager imm;
	/**
	 * Built when the activity instance is created, so it holds MyLocalInfo.aaNo as it was at that
	 * moment; sendSMS puts it in as the message body.
	 */
	String messageText = "我在安图生，安安号：" + MyLocalInfo.aaNo + "，快来和我一起分享更多的秘密！http://www.share.example/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.phonelinkman);
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		initTitle();
		initView();
		// initView has already assigned a fresh list by this point, so this check only ensures
		// getLocalContact starts from an empty list.
		if (listMembers == null) {
			listMembers = new ArrayList<Telephonelinkman>();
		} else {
			listMembers.clear();
		}
		// userInfo must be loaded before getLocalContact, which reads its phone number to leave
		// the user's own entry out of the list.
		userInfo = MyLocalInfo.getUserInfo(this);
		// Runs after initView because it writes to listView, no_permissions_layout and the
		// adapter.
		getLocalContact(this);
	}

	public void initTitle() {
		setTitleText(getResources().getString(R.string.add_linkman));
		ImageView back = getLeftBtn();
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initView() {
		listMembers = new ArrayList<Telephonelinkman>();
		listView = (ListView) findViewById(R.id.phoneListView);
		sideBar = (SideBar) findViewById(R.id.sideBar);
		
		search_latout = (RelativeLayout) findViewById(R.id.search_latout);
		search_tv = (TextView) findViewById(R.id.search_Btn);
		no_permissions_layout = (RelativeLayout) findViewById(R.id.no_permissions_layout);
		
		search_latout.setOnClickListener(this);
		search_tv.setOnClickListener(this);

		adapter = new PhonelinkAdapter(this);
		listView.setAdapter(adapter);
		sideBar.setListView(listView);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				// The adapter maps the touched letter to the first list position of that section,
				// or -1 when no contact falls under it; in that case the list stays where it is.
				int position = adapter.getSectionForPosition(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});

	}
	
	/**
	 * Click handling for the views inside the search dialog; those views exist only after
	 * search_Anan_Friends has built the dialog.
	 */
	private class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_clear:
				search_et.setText("");
				iv_clear.setVisibility(View.GONE);
				search_linkan_lv.setVisibility(View.VISIBLE);
				search_ananlinkman_layout.setVisibility(View.GONE);
				break;

			case R.id.iv_back:
				search_Ananfriend_Dialog.dismiss();
				break;
			case R.id.search_ananlinkman_layout:
				String anan = search_et.getText().toString().trim();
				// A request goes out only for exactly 8 non-blank characters, matching the
				// dialog's 8-character length filter; shorter input is ignored without feedback.
				if (!(StringUtils.isBlank(anan)) && anan.length() == 8) {
					iv_clear.setVisibility(View.VISIBLE);
					RequestHandler.findUserByAaNo(PhonelinkmanActicity.this, find_handler, showProgressDialog(), MyLocalInfo.uid, anan);

				}
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.search_latout:
			search_Anan_Friends();
			break;		
		case R.id.search_Btn:
			search_Anan_Friends();
			break;		
		default:
			break;
		}
	}

	/**
	 * Receives the result of findUserByAaNo. 101001 means the user was found: the result row is
	 * shown and the detail screen opens. 101002 means no such user.
	 */
	private Handler find_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			vo = (UserVo) msg.obj;
			switch (msg.what) {
			case 101001:
				if (vo != null) {

					search_linkan_lv.setVisibility(View.GONE);
					search_ananlinkman_layout.setVisibility(View.VISIBLE);
					anan_tv.setText(vo.getAaNo());

					Intent mIntent = new Intent(PhonelinkmanActicity.this, LinkmanDetailActivity.class);
					mIntent.putExtra("targetId", vo.getAaNo());
					mIntent.putExtra("relateState", vo.getExt());
					mIntent.putExtra("sex", vo.getSex());
					mIntent.putExtra("headpath", vo.getHeadPic());
					mIntent.putExtra("nickname", vo.getUserName());
					// Extra key "true" with value 3 is passed as given; LinkmanDetailActivity
					// reads it under that key.
					mIntent.putExtra("true", 3);
					startActivity(mIntent);
				} 
				break;
			case 101002:
				Constant.IS_NEW_ADD_FRIEND = false;
				sendFailDialog("用户不存在", "请检查你输入的安安号是否正确", new SendFailDialog.OnFailDialogBtnClick() {

					@Override
					public void cancelClick() {
						// After the not-found dialog is closed, the search list is shown again and
						// the result row is hidden, restoring the empty-search state.
						search_linkan_lv.setVisibility(View.VISIBLE);
						search_ananlinkman_layout.setVisibility(View.GONE);
					}

				});
				break;
			}
		}


	};
	/**
	 * Runs on the main thread after getLocalContact finishes. It records the contact permission
	 * flag as 1, calls getContact, and then sorts and shows listMembers through initData.
	 */
	private Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			MyLocalInfo.setContactPermissionsFlag(context, 1);
			getContact(PhonelinkmanActicity.this);
			initData();

		}

	};

	private void initData() {
		if (listMembers != null || listMembers.size() != 0) {

			// Sorts by status string in descending order, so "5" comes before "1" and "1" before
			// "0". Collections.sort is stable, so contacts with equal status keep their sort_key
			// order. For example, statuses [0, 5, 1] become [5, 1, 0].
			Collections.sort(listMembers, new Comparator<Telephonelinkman>() {
				public int compare(Telephonelinkman t1, Telephonelinkman t2) {

					if (t1 == null || t2 == null) {
						return 0;
					} else {
						return t2.getStatus().compareTo(t1.getStatus());
					}
				}
			});

			adapter.setData(listMembers);
			sideBar.setListView(listView);
		}
	}

	/**
	 * Builds a new full-screen dialog each time it opens and rebinds all of its view fields, so
	 * MyClick and the text watcher always act on the dialog that is currently shown.
	 */
	private void search_Anan_Friends() {
		LayoutInflater inflater = getLayoutInflater();
		search_Ananfriend_Dialog = new Dialog(this, R.style.first_HalfScreen);

		View view = inflater.inflate(R.layout.share_linkman_dialog, (ViewGroup) findViewById(R.id.dialog));
		view.findFocus();
		search_Ananfriend_Dialog.setContentView(view);

		Window window = search_Ananfriend_Dialog.getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		imm.showSoftInput(view, 0);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		window.setGravity(Gravity.FILL);
		search_Ananfriend_Dialog.show();
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		// The window attributes are set after show(), taking the width and height from the default
		// display so the dialog fills the screen.
		WindowManager.LayoutParams params = search_Ananfriend_Dialog.getWindow().getAttributes();
		params.width = display.getWidth();
		params.height = display.getHeight();
		search_Ananfriend_Dialog.getWindow().setAttributes(params);
		iv_back = (ImageView) search_Ananfriend_Dialog.findViewById(R.id.iv_back);
		search_et = (EditText) search_Ananfriend_Dialog.findViewById(R.id.searchEdit);
		search_et.setHint(getResources().getString(R.string.search_ananfriend));
		search_et.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Number-only input capped at 8 characters, the same length MyClick requires before it
		// sends a lookup.
		search_et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		iv_clear = (ImageView) search_Ananfriend_Dialog.findViewById(R.id.iv_clear);
		search_linkan_lv = (ListView) search_Ananfriend_Dialog.findViewById(R.id.search_linkan_lv);
		search_ananlinkman_layout = (RelativeLayout) search_Ananfriend_Dialog.findViewById(R.id.search_ananlinkman_layout);
		anan_tv = (TextView) search_Ananfriend_Dialog.findViewById(R.id.anan_tv);

		iv_back.setOnClickListener(new MyClick());
		iv_clear.setOnClickListener(new MyClick());
		search_ananlinkman_layout.setOnClickListener(new MyClick());

		search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s.toString().length() == 0) {
					iv_clear.setVisibility(View.GONE);
				} else {
					iv_clear.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty input shows the list and hides the result row; any other input hides the
				// list and echoes the typed text into anan_tv as a tappable row that starts the
				// lookup.
				String anan = search_et.getText().toString().trim();
				if (anan.length() == 0) {
					iv_clear.setVisibility(View.GONE);
					search_linkan_lv.setVisibility(View.VISIBLE);
					search_ananlinkman_layout.setVisibility(View.GONE);
				} else {
					iv_clear.setVisibility(View.VISIBLE);
					search_linkan_lv.setVisibility(View.GONE);
					search_ananlinkman_layout.setVisibility(View.VISIBLE);
				}
				anan_tv.setText(anan);

			}

		});
	}

	/**
	 * Narrows the adapter to contacts whose name or number contains filterStr. A null name or
	 * number counts as empty. For an empty filter, the full listMembers is passed as it is.
	 */
	private void filterData(String filterStr) {
		ArrayList<Telephonelinkman> mSortList = new ArrayList<Telephonelinkman>();
		if (TextUtils.isEmpty(filterStr)) {
			mSortList = listMembers;
		} else {
			for (int i = 0; i < listMembers.size(); i++) {
				Telephonelinkman linkman = listMembers.get(i);
				if (linkman != null) {
					String name = linkman.getName() == null ? "" : linkman.getName();
					String phoneNumber = linkman.getPhonenumber() == null ? "" : linkman.getPhonenumber();
					if (phoneNumber.contains(filterStr) || name.contains(filterStr)) {
						mSortList.add(linkman);
					}
				}

			}
		}
		adapter.updateListView(mSortList);
	}

	public void getLocalContact(Activity context) {
		Cursor cursor = null;
		try {
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

			// Each row is one phone number, not one contact, so a contact with two numbers yields
			// two rows. Ordering by sort_key gives the alphabetical order that the list and side
			// bar rely on.
			cursor = context.getContentResolver().query(uri, new String[] { "display_name", "sort_key", "contact_id", "data1" }, null, null, "sort_key");
			int count = cursor.getCount();

			// Zero rows shows the no-permission layout and returns before dataHandler is posted,
			// so the adapter is never given data.
			if (count == 0) {
				listView.setVisibility(View.GONE);
				no_permissions_layout.setVisibility(View.VISIBLE);
				return;
			} else {
				listView.setVisibility(View.VISIBLE);
				no_permissions_layout.setVisibility(View.GONE);
			}
			cursor.moveToFirst();
			// Holds every number already added, seeded with the user's own number, so later rows
			// with a repeated number are skipped.
			Set<String> alllist = new HashSet<String>();
			String uphoneNumber = "";
			if (userInfo != null && userInfo.getTel() != null) {
				uphoneNumber = userInfo.getTel();
				alllist.add(uphoneNumber);
			}
			// Reads exactly count rows, advancing the cursor at the end of each pass. Columns 0
			// and 1 are display_name and sort_key, following the projection order.
			for (int i = 1; i <= count; i++) {
				String phoneNumber = cursor.getString(cursor.getColumnIndex("data1"));
				String name = cursor.getString(0);
				String sortKey = getSortKey(cursor.getString(1));
				int contact_id = cursor.getInt(cursor.getColumnIndex("contact_id"));
				// After normalizing, null or "" marks a number that is blank or rejected, and the
				// blank check below drops it.
				phoneNumber = checkPhoneNumber(phoneNumber);

				if (!StringUtils.isBlank(phoneNumber) && !alllist.contains(phoneNumber) && !phoneNumber.equals(uphoneNumber)) {
					alllist.add(phoneNumber);
					Telephonelinkman linkman = new Telephonelinkman();
					linkman.setName(name);
					linkman.setSortKey(sortKey);
					linkman.setPhonenumber(phoneNumber);
					linkman.setContactId(contact_id);
					// Looks up cached server data by normalized number. A missing entry becomes an
					// empty map, so status, nickname and head URL all become null.
					Map<String, String> statusMap = MyPubCache.statusMap.get(phoneNumber);
					if (statusMap == null) {
						statusMap = new HashMap<String, String>();
					}
					String status = statusMap.get("status");
					linkman.setStatus(status);
					linkman.setNickName(statusMap.get("name"));
					linkman.setHeadUrl(statusMap.get("head"));
					// Maps cached status to display status: "-5" to "5", "-1" or "0" to "1", and
					// anything else, including null, to "0". Status "1" is skipped. Every added
					// contact therefore has a non-null status for the comparator.
					if ("-5".equals(status)) {
						linkman.setStatus("5");
						listMembers.add(linkman);
					} else if ("-1".equals(status) || "0".equals(status)) {
						linkman.setStatus("1");
						listMembers.add(linkman);
					} else if ("1".equals(status)) {
						// status "1" contacts are left out of the list
					} else {
						linkman.setStatus("0");
						listMembers.add(linkman);
					}
				}
				cursor.moveToNext();

			}
			// Sorting and binding are deferred to dataHandler as a message instead of being done
			// here.
			dataHandler.sendEmptyMessage(1);

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while querying or reading, such as a denied contacts permission, is
			// shown the same way as an empty result.
			listView.setVisibility(View.GONE);
			no_permissions_layout.setVisibility(View.VISIBLE);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Returns null for blank input and "" when the cleaned number fails StringUtils.isMatchPhone;
	 * otherwise it returns the cleaned number. Dashes and spaces are removed, then a "+86" prefix
	 * and then a "17951" prefix. For example, "+86 138-0013-8000" becomes "13800138000" before the
	 * pattern check.
	 */
	private String checkPhoneNumber(String phoneNumber) {
		if (StringUtils.isBlank(phoneNumber)) {
			return null;
		} else {

			phoneNumber = phoneNumber.replaceAll("-", "").replaceAll(" ", "");
			if (phoneNumber.startsWith("+86")) {
				phoneNumber = phoneNumber.substring(3);
			}
			if (phoneNumber.startsWith("17951")) {
				phoneNumber = phoneNumber.substring(5);
			}

			if (!StringUtils.isMatchPhone(phoneNumber)) {
				return "";
			}

			return phoneNumber.trim();
		}
	}

	/**
	 * Takes the first character of the provider sort key, uppercased. A-Z is returned as is;
	 * anything else, or an empty key, becomes "#". For example, "li lei" gives "L" and "3abc"
	 * gives "#".
	 */
	private static String getSortKey(String sortKeyString) {
		if (TextUtils.isEmpty(sortKeyString)) {
			return "#";
		}
		String key = sortKeyString.substring(0, 1).toUpperCase();
		if (key.matches("[A-Z]")) {
			return key;
		}
		return "#";
	}

	public void sendSMS(String phoneNumber) {
		// ACTION_SENDTO with an smsto: URI opens an SMS composer addressed to phoneNumber, with
		// the invitation text filled in through the sms_body extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
		intent.putExtra("sms_body", messageText);
		startActivity(intent);

	}
	
	/**
	 * Merges a successful status result into MyPubCache.statusMap, the map getLocalContact reads
	 * by phone number with keys "status", "name" and "head". The other codes show a toast.
	 */
	private Handler handler_mutil = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RsVo vo = (RsVo) msg.obj;
			switch (msg.what) {
			case 101001:

				MyPubCache.statusMap.putAll(vo.getVal());
				break;
			case 101002:
				showToastHandler("获取数据失败", 0);
				break;
			case 101003:
				showToastHandler("得到数据为空", 0);
				break;
			case 101004:
				showToastHandler("网络异常，请检查网络", 0);
				break;
			default:
				break;
			}
		}

	};
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking is paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
}
