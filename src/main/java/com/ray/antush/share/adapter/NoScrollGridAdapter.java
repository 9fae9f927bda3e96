package com.ray.antush.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ray.antush.R;
import com.ray.antush.constant.Constant;
import com.ray.antush.db.RymessageFileInfoDAO;
import com.ray.antush.widgets.ProgressWheel;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.core.component.BitmapManager;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.List;

public class NoScrollGridAdapter extends BaseAdapter {
	private Context ctx;
	private List<String> imageUrls;
	ViewHolder mViewHolder = null;
	RongIMClient.MessageContent content;
	int times = 0;
	private RongIMClient.Message message;

	public static class ViewHolder {

		public ImageView imageView;
		public ProgressWheel progressBar;

	}

	public NoScrollGridAdapter(Context ctx, RongIMClient.Message msg) {
		this.ctx = ctx;
		this.message = msg;
		content = message.getContent();
		if (content instanceof AtsMessage) {
			AtsMessage am = (AtsMessage) content;
			// Only AtsMessage content supplies URLs; any other content type leaves imageUrls null,
			// so the grid has no cells.
			imageUrls = am.getThumbUrls();
		}
	}

	@Override
	public int getCount() {
		return imageUrls == null ? 0 : imageUrls.size();
	}

	@Override
	public Object getItem(int position) {

		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Content is read again from the message on every call instead of using the imageUrls
		// captured in the constructor.
		content = message.getContent();
		if (content instanceof AtsMessage) {
			AtsMessage msg = (AtsMessage) content;
			String thumurl = null;
			String tagUrl = null;

			List<String> thumbUrls = msg.getThumbUrls();
			if (thumbUrls != null && thumbUrls.size() != 0) {
				thumurl = thumbUrls.get(position);
			}

			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.share_image, null);
				mViewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView1);
				mViewHolder.progressBar = (ProgressWheel) convertView
						.findViewById(R.id.progressBar);
				convertView.setTag(mViewHolder);
				// The URL now shown in this image view is stored as its tag, so the next bind of a
				// recycled view can tell whether the picture changed.
				mViewHolder.imageView.setTag(thumurl);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
				// The previous tag is kept in tagUrl before it is overwritten, so the download
				// further down is skipped when the cell still shows the same URL.
				tagUrl = (String) mViewHolder.imageView.getTag();
				mViewHolder.imageView.setTag(thumurl);
			}
			// A stored time takes priority over the message's own value. When none is stored, the
			// full effTime is saved together with the guid, so later binds read it from the DAO.
			Integer time = RymessageFileInfoDAO.getInstance(ctx).getEffTime(thumurl);
			if(time == null){
				RymessageFileInfoDAO.getInstance(ctx).insertOrUpdateEffTime(thumurl,msg.getEffTime()+"",msg.getGuid());
				time = msg.getEffTime();
			}

			// A stored time of zero shows the default picture with no wheel.
			if (time == 0) {
				mViewHolder.progressBar.setVisibility(View.GONE);
				mViewHolder.imageView.setImageResource(R.drawable.default_pic);

			} else {
				int pictime = msg.getEffTime();
				if(time==pictime){
					mViewHolder.progressBar.setVisibility(View.GONE);
				}else{
					mViewHolder.progressBar.setVisibility(View.VISIBLE);
					// The wheel fills in proportion to how far the stored time has dropped below
					// effTime. For example, with effTime 10 and a stored time of 4, progress is
					// 360-4*360/10 = 360-144 = 216 and the text reads "4". The integer division
					// rounds down before the subtraction.
					mViewHolder.progressBar.setProgress(360-time*360/pictime);
					mViewHolder.progressBar.setText(time+"");
				}

				// Known asset URLs are mapped to local drawables. An asset URL not in this list
				// leaves whatever image the recycled view already had.
				if (thumurl.startsWith("asset")) {
					if (thumurl.equals("asset://msg1_1.jpg")) {
						mViewHolder.imageView.setImageResource(R.drawable.msgblur1_1);
					} else if (thumurl.equals("asset://msg1_0.jpg")) {
						mViewHolder.imageView.setImageResource(R.drawable.msgblur1_1);
					} else if (thumurl.equals("asset://msg1_2.jpg")) {
						mViewHolder.imageView.setImageResource(R.drawable.msgblur1_2);
					} else if (thumurl.equals("asset://msg2_1.jpg")) {
						mViewHolder.imageView.setImageResource(R.drawable.msgblur2_1);
					} else if (thumurl.equals("asset://msg2_2.jpg")) {
						mViewHolder.imageView.setImageResource(R.drawable.msgblur2_2);
					} else if (thumurl.equals("asset://msg2_3.jpg")) {
						mViewHolder.imageView.setImageResource(R.drawable.msgblur2_3);
					} else if (thumurl.equals("asset://msg2_4.jpg")) {
						mViewHolder.imageView.setImageResource(R.drawable.msgblur2_4);
					}
				}else{
					if (!thumurl.equals(tagUrl)){

					// The download folder is the shared-file path plus the conversation's target
					// id, so files are grouped per conversation.
					BitmapManager.getBitmapManager().queueJob(thumurl, mViewHolder.imageView, 0, 0,null, false,Constant.DIR_SF_PATH+message.getTargetId()+ File.separator,false);
					}
				}

			}


			}
		return convertView;
	}
}
