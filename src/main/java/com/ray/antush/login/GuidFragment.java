/*
 * Builds one guide page from its "index" argument: pages 0 and 1 show an image, and page 2 also
 * reveals the register and login buttons. Each button starts RegisterActivity or LoginActivity for
 * a result with request code 1, and GuidActivity answers that result by closing the guide.
 */
package com.ray.antush.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ray.antush.R;
import com.ray.antush.core.BasePageFragment;

/**
 * 引导页 Fragment
 */
public class GuidFragment extends BasePageFragment implements View.OnClickListener {
	private int position = 0;
	private ImageView bpImg;
	private RelativeLayout mGuidRegistAndLoginLayout;
	private Button mGuidRegistBtn;
	private Button mGuidLoginBtn;

	/**
	 * 创建 Fragment
	 * 
	 * @param index 页面索引
	 * @return
	 */
	public static GuidFragment newInstance(final int index) {
		final GuidFragment f = new GuidFragment();

		// Supply index input as an argument.
		// public void putInt (String key, int value) 将一个整型数值与指定key值发生关联存储到一个bundle的值.
		final Bundle args = new Bundle();
		// Keeping the index in the arguments Bundle lets Android restore it when it recreates the
		// fragment, unlike a plain field.
		args.putInt("index", index);
		// public void setArguments (Bundle args)
		// 如果fragment还没有创建 保存参数 否则 抛出异常
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View mView = inflater.inflate(R.layout.guidfragment, container, false);
		bpImg = (ImageView) mView.findViewById(R.id.mGuidImg);
		mGuidRegistAndLoginLayout=(RelativeLayout) mView.findViewById(R.id.mGuidRegistAndLoginLayout);
		mGuidRegistBtn=(Button) mView.findViewById(R.id.mGuidRegistBtn);
		mGuidLoginBtn=(Button) mView.findViewById(R.id.mGuidLoginBtn);
		mGuidRegistBtn.setOnClickListener(this);
		mGuidLoginBtn.setOnClickListener(this);
		
		// public Bundle getArguments () 获取保存的参数
		position = getArguments().getInt("index");

		if (position == 0) {
			bpImg.setBackgroundResource(R.drawable.guid01);
		} else {
			if (position == 1) {
				bpImg.setBackgroundResource(R.drawable.guid02);
			} else if (position == 2) {
				// Only the last page shows the register and login layout.
				mGuidRegistAndLoginLayout.setVisibility(View.VISIBLE);
				bpImg.setBackgroundResource(R.drawable.guid03);
			}
		}

		return mView;
	}

	@Override
	public void setUpData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mGuidRegistBtn:
			Intent mInent = new Intent(getContext(),RegisterActivity.class);
			// Both buttons use request code 1; GuidActivity.onActivityResult does not check the
			// code.
			startActivityForResult(mInent, 1);
			break;
		case R.id.mGuidLoginBtn:
			Intent inent = new Intent(getContext(),LoginActivity.class);
			startActivityForResult(inent, 1);
			break;

		default:
			break;
		}
		
	}

}
