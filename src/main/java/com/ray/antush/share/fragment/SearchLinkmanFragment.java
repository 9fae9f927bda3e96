/*
 * Inflates the contact search layout and keeps its back button, search field, clear icon and
 * result list in fields, without attaching listeners or an adapter. onCreate stores the host
 * activity, and a second constructor keeps a reference to another fragment.
 */
package com.ray.antush.share.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ray.antush.R;
import com.ray.antush.share.adapter.LinkmanAdapter;

public class SearchLinkmanFragment extends Fragment {

	private ImageView iv_back;
	private ImageView iv_clear;
	private Activity activity;
	private ListView search_linkan_lv;
	private LinkmanAdapter search_LinkmanAdapter;
	private EditText search_et;
	private Fragment fragment;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root the view is not attached here; the framework adds the returned view to
		// the container.
		View view = inflater.inflate(R.layout.share_linkman_dialog, null);
		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		search_et = (EditText) view.findViewById(R.id.searchEdit);
		iv_clear = (ImageView) view.findViewById(R.id.iv_clear);
		search_linkan_lv = (ListView) view.findViewById(R.id.search_linkan_lv);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	/**
	 * The framework recreates fragments through this no-argument constructor, so fragment is null
	 * after recreation.
	 */
	public SearchLinkmanFragment() {
	}

	public SearchLinkmanFragment(Fragment frg) {
		fragment = frg;
	}

	private void filterData(String filterStr) {
	}


}
