/*
 * Shows an avatar, a name and a prefixed id line taken from a ProfileRowDescriptor. Every
 * constructor inflates the layout and makes the name label, avatar and edit-name views clickable,
 * and each click reports that child's view id to the inherited listener. notifyDataChanged with a
 * descriptor must run before the string overload, which writes into the stored descriptor.
 */
package com.ray.antush.widgets.row;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ray.antush.R;
import com.ray.antush.constants.Constants;

public class ProfileRowView extends BaseRowView implements View.OnClickListener {

	private Context context;

	public ProfileRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Set before initializeView, which inflates the layout through this context.
		this.context = context;
        initializeView();
	}

	public ProfileRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
        initializeView();
	}

	public ProfileRowView(Context context) {
		super(context);
		this.context = context;
        initializeView();
	}

	/**
	 * Null until notifyDataChanged receives a descriptor.
	 */
	private ProfileRowDescriptor descriptor;
	private TextView mWidgetRowLabel;
	private TextView mWidgetDetailRowLabel;
	private TextView mEditNameText;
	private ImageView mWidgetRowIconImg;

	private void initializeView() {
		LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.widget_profile_row, this);
        
        mWidgetRowLabel = (TextView) findViewById(R.id.mWidgetRowLabel);
        mWidgetRowLabel.setOnClickListener(this);
        mWidgetDetailRowLabel = (TextView) findViewById(R.id.mWidgetDetailRowLabel);
        
        mWidgetRowIconImg = (ImageView) findViewById(R.id.mWidgetRowIconImg);
        mWidgetRowIconImg.setOnClickListener(this);
        mEditNameText = (TextView) findViewById(R.id.mEditNameText);
        mEditNameText.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// Clicks are ignored when no listener is set. Otherwise the reported id is the clicked
		// child's id, not the row id.
		if (listener != null)
			listener.onRowChanged(view.getId());
	}

	@Override
	public void notifyDataChanged(String newInfo) {
		mWidgetRowLabel.setText(newInfo);
		// Keeps the stored descriptor in step with the label shown, so a descriptor must already
		// be stored.
		descriptor.label = newInfo;
	}

	@Override
	public void notifyDataChanged(BaseRowDescriptor baseDescriptor) {
		// A descriptor of any other row type fails this cast, and a null descriptor hides the row.
		this.descriptor = (ProfileRowDescriptor) baseDescriptor;
		if (descriptor != null) {
			setVisibility(View.VISIBLE);
			// Only positive row ids become the view id, so -1 or 0 leaves the id unchanged and
			// GroupView's lookup by id cannot find this row.
			if(descriptor.rowId > 0)
				setId(descriptor.rowId);
			
			// A null or empty URL shows the default round image; otherwise the image loader
			// fetches the URL into the view using the shared round options.
			if (TextUtils.isEmpty(descriptor.iconResUrl)) {
				mWidgetRowIconImg.setImageResource(R.drawable.ic_default_image_round);
			} else {
				ImageLoader.getInstance().displayImage(descriptor.iconResUrl, mWidgetRowIconImg, Constants.defaultRoundOptions);
			}
			mWidgetRowLabel.setText(descriptor.label);
			// Prefixes the detail label with a string resource; a null detail label is appended as
			// the text "null" by string concatenation.
			mWidgetDetailRowLabel.setText(getContext().getString(R.string.mAntushId)+descriptor.detailLabel);
			setBackgroundColor(Color.WHITE);
		} else {
			setVisibility(View.GONE);
		}
	}
}
