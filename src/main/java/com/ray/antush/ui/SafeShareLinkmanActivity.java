/*
 * Shows a contact picker with two modes that share one fragment container: a recent-contacts list
 * (SaftShareListFragment) and a full contact list (SaftShareListLinkmanFragment). Whether the
 * linkmanlist row is visible or GONE decides the mode, and the back button, search dialog,
 * filtering and item clicks all check it to choose a fragment. Tapping linkmanlist swaps in the
 * contact fragment and hides the header views; back swaps the recent list back in. Search opens a
 * full-screen dialog whose text edits go to the current fragment's filterData, and a tapped result
 * opens LinkmanDetailActivity for that contact.
 */
package com.ray.antush.ui;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ray.antush.MyActivity;
import com.ray.antush.R;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.model.FileInfo;
import com.ray.antush.model.RyConversationinfo;
import com.ray.antush.share.adapter.LinkmanAdapter;
import com.ray.antush.share.adapter.SafeShareLinkmanAdapter;
import com.ray.antush.share.fragment.SaftShareListFragment;
import com.ray.antush.share.fragment.SaftShareListLinkmanFragment;

import java.util.ArrayList;

public class SafeShareLinkmanActivity extends MyActivity implements View.OnClickListener {
	private ImageView iv_back, iv_clear;
	private EditText search_et;
	public ListView search_linkan_lv;
	private InputMethodManager imm;
	private Dialog search_LinkMan_Dialog;
	/**
	 * These values come from the launching intent's "picfile", "path" and "thumbPath" extras in
	 * getIntentData; they are public, and nothing in this class reads them after that.
	 */
	public String picpath, thumbPath;
	public ArrayList<FileInfo> picfile;
	private FragmentManager fragmentManager;
	private SaftShareListFragment safeListFragment;
	private SaftShareListLinkmanFragment safeLinkmanFragment;
	/**
	 * Its visibility is the mode flag: VISIBLE means the recent list is in the container, GONE
	 * means the full contact list is.
	 */
	private RelativeLayout linkmanlist;
	private Button search_Btn;
	private RelativeLayout search_layout;
	private TextView recentlinkmanText;
	private View lineView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_safesharelinkman);
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The extras are read before any view or fragment exists, so the public fields are already
		// set when the first fragment is added.
		getIntentData();
		initTitle();
		initView();
		// 生成fragment实例
		safeListFragment = new SaftShareListFragment();
		safeLinkmanFragment = new SaftShareListLinkmanFragment();
		// 把Fragment添加到Activity的布局中
		fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Only this first show uses add; every later swap uses replace on the same container, so
		// it never holds both fragments.
		fragmentTransaction
				.add(R.id.safe_share_list_fragment, safeListFragment).commit();
	}

	private void getIntentData() {
		picfile = (ArrayList<FileInfo>) getIntent().getSerializableExtra(
				"picfile");
		picpath = getIntent().getStringExtra("path");
		thumbPath = getIntent().getStringExtra("thumbPath");
	}

	public void initTitle() {
		setTitleText("选择联系人");
		ImageView back = getLeftBtn();
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In contact mode the title back arrow returns to the recent list and restores the
				// header views; in recent mode it closes the activity.
				if (linkmanlist.getVisibility() == View.GONE) {
					linkmanlist.setVisibility(View.VISIBLE);
					recentlinkmanText.setVisibility(View.VISIBLE);
					lineView.setVisibility(View.VISIBLE);
					FragmentTransaction ft = fragmentManager
							.beginTransaction();
					ft.replace(R.id.safe_share_list_fragment, safeListFragment);
					ft.commit();
				} else {
					finish();
				}
			}
		});
	}

	private void initView() {
		linkmanlist = (RelativeLayout) findViewById(R.id.linkmanlist);
		search_layout = (RelativeLayout) findViewById(R.id.search_layout);
		recentlinkmanText = (TextView) findViewById(R.id.tv);
		lineView = (View) findViewById(R.id.view);
		search_Btn = (Button) findViewById(R.id.search_Btn);

		linkmanlist.setOnClickListener(this);
		search_layout.setOnClickListener(this);
		search_Btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.search_layout:
			search_LinkMan();
			break;
		case R.id.search_Btn:
			search_LinkMan();
			break;
		// Entering contact mode hides the recent-list header row, label and divider, which also
		// flips the mode flag that every other handler reads.
		case R.id.linkmanlist:
			linkmanlist.setVisibility(View.GONE);
			recentlinkmanText.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.safe_share_list_fragment, safeLinkmanFragment);
			ft.commit();
			break;
		}
	}

	private void search_LinkMan() {
		// The current mode's fragment gets a new adapter with null data, so the result list starts
		// from a fresh adapter each time the dialog opens.
		if (linkmanlist.getVisibility() == View.GONE) {
			safeLinkmanFragment.search_LinkmanAdapter = new LinkmanAdapter(
					SafeShareLinkmanActivity.this, null);
		} else {
			safeListFragment.search_ShareAdapter = new SafeShareLinkmanAdapter(
					SafeShareLinkmanActivity.this, null);
		}
		LayoutInflater inflater = getLayoutInflater();
		search_LinkMan_Dialog = new Dialog(this, R.style.first_HalfScreen);
		search_LinkMan_Dialog.setContentView(
				inflater.inflate(R.layout.share_linkman_dialog,
						(ViewGroup) findViewById(R.id.dialog)));
		// FILL gravity plus the display's width and height set below make the dialog cover the
		// whole screen.
		search_LinkMan_Dialog.getWindow().setGravity(Gravity.FILL);
		search_LinkMan_Dialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = search_LinkMan_Dialog.getWindow()
				.getAttributes();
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
		// 自动弹出键盘
		search_et.setCursorVisible(true);
		search_et.setFocusable(true);
		search_et.requestFocus();
		// Focus is requested first, so toggling the soft input here brings the keyboard up for the
		// search field.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		iv_back.setOnClickListener(new MyClick());
		iv_clear.setOnClickListener(new MyClick());
		search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon shows only while the field has text, for example after "a" is
				// typed, and hides again once the field is empty.
				if (s.toString().length() == 0) {
					iv_clear.setVisibility(View.GONE);
				} else {
					iv_clear.setVisibility(View.VISIBLE);
				}
				// The query goes to whichever fragment matches the current mode, since each one
				// filters its own data.
				if (linkmanlist.getVisibility() == View.GONE) {
					safeLinkmanFragment.filterData(s.toString());
				} else {
					safeListFragment.filterData(s.toString());
				}
				search_et.requestFocus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString() == null) {
					iv_clear.setVisibility(View.GONE);
				}
				// The same text also reaches filterData from onTextChanged above, so each edit
				// filters twice with the same query.
				if (linkmanlist.getVisibility() == View.GONE) {
					safeLinkmanFragment.filterData(s.toString());
				} else {
					safeListFragment.filterData(s.toString());
				}
			}
		});

		search_linkan_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent(SafeShareLinkmanActivity.this,
						LinkmanDetailActivity.class);
				// Every detail launch carries the integer extra "true" set to 1, whichever mode
				// the result came from.
				mIntent.putExtra("true", 1);
				if (linkmanlist.getVisibility() == View.GONE) {
					// The tapped position indexes the current mode's search adapter list; contact
					// mode holds CtsInfo, whose guid becomes the string targetId.
					CtsInfo vo = (CtsInfo) safeLinkmanFragment.search_LinkmanAdapter.getList()
							.get(position);
					if (vo == null) {
						Log.e("LinkmanAdapter", "获取联系人失败");
						return;
					}
					if (vo != null) {
						mIntent.putExtra("targetId", "" + vo.getGuid());
					}
				} else {
					// Recent mode holds RyConversationinfo entries, and their targetId is passed
					// unchanged.
					RyConversationinfo vo = (RyConversationinfo) safeListFragment.search_ShareAdapter
							.getList().get(position);
					if (vo != null) {
						mIntent.putExtra("targetId", vo.getTargetId());
					}
				}
				if (mIntent != null) {
					startActivity(mIntent);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open search dialog. In contact mode it then returns to the recent
		// list, and only in recent mode with no dialog does it leave the activity.
		if (linkmanlist.getVisibility() == View.GONE) {
			if (search_LinkMan_Dialog != null
					&& search_LinkMan_Dialog.isShowing()) {
				search_LinkMan_Dialog.dismiss();
			} else {
				linkmanlist.setVisibility(View.VISIBLE);
				recentlinkmanText.setVisibility(View.VISIBLE);
				lineView.setVisibility(View.VISIBLE);
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.replace(R.id.safe_share_list_fragment, safeListFragment);
				ft.commit();
			}
		} else if (search_LinkMan_Dialog != null
				&& search_LinkMan_Dialog.isShowing()) {
			search_LinkMan_Dialog.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Handles the dialog's two icons: clearing resets the text and rebinds the mode's adapter with
	 * a null list, and the back icon just dismisses the dialog.
	 */
	private class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_clear:
				search_et.setText("");
				iv_clear.setVisibility(View.GONE);
				if (linkmanlist.getVisibility() == View.GONE) {
					safeLinkmanFragment.search_LinkmanAdapter
							.updateListView(null);
					search_linkan_lv
							.setAdapter(safeLinkmanFragment.search_LinkmanAdapter);
				} else {
					// The adapter is set on the dialog's list again after updateListView(null), so
					// the result list is bound to the cleared adapter.
					safeListFragment.search_ShareAdapter.updateListView(null);
					search_linkan_lv
							.setAdapter(safeListFragment.search_ShareAdapter);
				}
				break;
			case R.id.iv_back:
				search_LinkMan_Dialog.dismiss();
				break;
			}
		}
	}
}
