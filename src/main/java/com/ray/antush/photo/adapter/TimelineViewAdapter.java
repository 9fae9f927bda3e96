/*
 * Presents encrypted photos as an expandable list in which each PhotoFolder is a group and each
 * child row lays out up to three of the folder's images side by side. The first row of a group
 * also shows a date label built from the folder name. Taps and long presses on an image are
 * handled by the adapter itself. These either toggle the FileInfo checked flag and keep the static
 * EncryptPhotoFragment.CHECKED_COUNT in step, or, when EncryptPhotoFragment.flag is set, open the
 * image in ShowEncryptImageActivity.
 */
package com.ray.antush.photo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.bean.EncryptList;
import com.ray.antush.album.PhotoFolder;
import com.ray.antush.model.FileInfo;
import com.ray.antush.photo.fragment.EncryptPhotoFragment;
import com.ray.antush.ui.EncryptActivity;
import com.ray.antush.ui.ShowEncryptImageActivity;
import com.ray.core.component.BitmapManager;
import com.ray.antush.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class TimelineViewAdapter extends BaseExpandableListAdapter implements
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * Supplies resources and the inflater; its adapter2.encryptPhotoFragment is where the click
	 * handlers report selection changes.
	 */
	private EncryptActivity activity;
	private LayoutInflater inflater = null;
	/**
	 * Folders shown as groups; when null, the count methods return zero.
	 */
	private List<PhotoFolder> list;

	public TimelineViewAdapter(EncryptActivity activity, List<PhotoFolder> list) {
		this.activity = activity;
		this.list = list;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public List<PhotoFolder> getList() {
		return list;
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller must notify for the
	 * view to update.
	 */
	public void setList(List<PhotoFolder> list) {
		this.list = list;
	}

	// 单选与多选时
	private void click(int groupPosition, int childPosition) {
		// Positions come from tags on a bound image, so getChild is expected to return a non-null
		// item here; the counter moves by one in the same direction as the flag.
		FileInfo imageInfo = (FileInfo) getChild(groupPosition, childPosition);
		if (imageInfo.isChecked()) {
			imageInfo.setChecked(false);
			EncryptPhotoFragment.CHECKED_COUNT--;
		} else {
			imageInfo.setChecked(true);
			EncryptPhotoFragment.CHECKED_COUNT++;
		}
		notifyDataSetChanged();
	}

	/**
	 * Sets every image in every folder to the given state and sets the shared counter to match;
	 * each folder's image list must be non-null.
	 */
	public void checkAll(boolean isChecked) {
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < list.get(i).getImageInfos().size(); j++) {
					list.get(i).getImageInfos().get(j).setChecked(isChecked);
				}
			}
			if (isChecked) {
				int checkedCount = 0;
						
				// The total is summed from getChildCounts rather than from the image lists just
				// updated, so the two must agree for the counter to be right.
				for(int i = 0; i < list.size(); i++){		
					checkedCount += list.get(i).getChildCounts();
				}
				
				EncryptPhotoFragment.CHECKED_COUNT = checkedCount;
			} else {
				EncryptPhotoFragment.CHECKED_COUNT = 0;
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is a flat image index here, not a row index; the method returns null when
		// the list is null or the index is past its end, and handlerChildItmeData relies on that
		// null for the empty cells of a last row.
		if(list != null){
			if(list.get(groupPosition).getImageInfos() != null){
				if(list.get(groupPosition).getImageInfos().size() > childPosition){
					return list.get(groupPosition).getImageInfos().get(childPosition);
				}
			}
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder viewHolder;
		// A recycled row keeps its ViewHolder in the tag, so all the view lookups below run only
		// once per inflated row.
		if (convertView == null) {
			viewHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.item_child_status_item,
					parent, false);
			viewHolder.timeline = (LinearLayout) convertView
					.findViewById(R.id.timeline);
			viewHolder.timelineStart = (TextView) convertView
					.findViewById(R.id.timeline_start_date);
			viewHolder.timelineEnd = (TextView) convertView
					.findViewById(R.id.timeline_end_date);
			viewHolder.imageView1 = (ImageView) convertView
					.findViewById(R.id.img1);
			viewHolder.imageView2 = (ImageView) convertView
					.findViewById(R.id.img2);
			viewHolder.imageView3 = (ImageView) convertView
					.findViewById(R.id.img3);

			viewHolder.frameLayout1 = (FrameLayout) convertView
					.findViewById(R.id.framelayout1);
			viewHolder.mCheckImageView1 = (ImageView) convertView
					.findViewById(R.id.checked_image1);
			viewHolder.mImageMatte1 = (ImageView) convertView
					.findViewById(R.id.image_matte1);

			viewHolder.frameLayout2 = (FrameLayout) convertView
					.findViewById(R.id.framelayout2);
			viewHolder.mCheckImageView2 = (ImageView) convertView
					.findViewById(R.id.checked_image2);
			viewHolder.mImageMatte2 = (ImageView) convertView
					.findViewById(R.id.image_matte2);

			viewHolder.frameLayout3 = (FrameLayout) convertView
					.findViewById(R.id.framelayout3);
			viewHolder.mCheckImageView3 = (ImageView) convertView
					.findViewById(R.id.checked_image3);
			viewHolder.mImageMatte3 = (ImageView) convertView
					.findViewById(R.id.image_matte3);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}
		// Only the first row of a group shows the date strip; later rows keep its space but hide
		// it with INVISIBLE.
		if (childPosition == 0) {
			viewHolder.timeline.setVisibility(View.VISIBLE);
			PhotoFolder group = (PhotoFolder) getGroup(groupPosition);
			if (group != null) {
				String folderName = group.getFolderName();
				if(folderName != null){
					String today = DateUtil.getToday();
					String yesterday = DateUtil.getYesterday();
					// A folder named with DateUtil's today or yesterday string gets a word label
					// instead of split date parts, and the end text is hidden.
					if (today.equals(folderName)) {
						viewHolder.timelineStart.setText("今天");
						viewHolder.timelineEnd
								.setVisibility(View.INVISIBLE);
					} else if (yesterday.equals(folderName)) {
						viewHolder.timelineStart.setText("昨天");
						viewHolder.timelineEnd
								.setVisibility(View.INVISIBLE);
					} else {
						// Other names are split on dots and are expected to have at least three
						// parts: a name A.B.C shows C as the start text and A.B as the end text.
						String[] times = folderName
								.split("\\.");
						if (times != null) {
							viewHolder.timelineEnd
									.setVisibility(View.VISIBLE);
							viewHolder.timelineStart.setText(times[2]);
							viewHolder.timelineEnd.setText(times[0] + "."
									+ times[1]);
						}
					}
				}		
			}
		} else {
			viewHolder.timeline.setVisibility(View.INVISIBLE);
		}

		// Each row holds three consecutive images of the group, at flat indices childPosition*3,
		// +1 and +2; row 2, for example, shows images 6, 7 and 8.
		handlerChildItmeData(viewHolder.imageView1, viewHolder.frameLayout1,
				viewHolder.mCheckImageView1, viewHolder.mImageMatte1,
				groupPosition, childPosition * 3);
		handlerChildItmeData(viewHolder.imageView2,
				viewHolder.frameLayout2, viewHolder.mCheckImageView2,
				viewHolder.mImageMatte2, groupPosition, childPosition * 3 + 1);
		handlerChildItmeData(viewHolder.imageView3,
				viewHolder.frameLayout3, viewHolder.mCheckImageView3,
				viewHolder.mImageMatte3, groupPosition, childPosition * 3 + 2);
		return convertView;
	}

	@SuppressLint("NewApi")
	private void handlerChildItmeData(ImageView img, FrameLayout framelayout,
			ImageView mCheckImageView, ImageView mImageMatte, int groupPosition,
			int childPosition) {
		// Past the end of the group getChild gives null and the cell is hidden with INVISIBLE, so
		// a last row holding one or two images keeps its layout.
		FileInfo path = (FileInfo) getChild(groupPosition, childPosition);
		if (path == null) {
			framelayout.setVisibility(View.INVISIBLE);
		} else {
			framelayout.setVisibility(View.VISIBLE);

			BitmapManager.getBitmapManager().loadBitmapFromFile(path.getEncryptThumb(), img,R.drawable.default_picture, true);

			// Positions are stored on the image itself so that onClick and onLongClick can recover
			// which item was touched; the stored child position is the flat image index.
			img.setTag(R.string.timeTine_groupPosition, groupPosition);
			img.setTag(R.string.timeTine_childPosition, childPosition);

			img.setOnClickListener(this);
			img.setOnLongClickListener(this);
			// While EncryptPhotoFragment.flag is set the check mark is hidden; otherwise it shows
			// bj_circle01 for checked items and bj_circle on bg_color for unchecked ones.
			if (EncryptPhotoFragment.flag) {
				mCheckImageView.setVisibility(View.GONE);
				framelayout.setBackgroundColor(activity.getResources().getColor(
						R.color.bg_color));
			} else {
				mCheckImageView.setVisibility(View.VISIBLE);
				if (path.isChecked()) {
					mCheckImageView.setImageResource(R.drawable.bj_circle01);

				} else {
					framelayout.setBackgroundColor(activity.getResources()
							.getColor(R.color.bg_color));
					mCheckImageView.setImageResource(R.drawable.bj_circle);
				}
			}
			// The matte is shown only when getIsHidden equals the string 1; putting the constant
			// first makes a null value simply hide it.
			if ("1".equals(path.getIsHidden())) {
				mImageMatte.setVisibility(View.VISIBLE);
			} else {
				mImageMatte.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if(list != null){
			if(list.size() > groupPosition){
				if(list.get(groupPosition).getImageInfos() != null){
					if(list.get(groupPosition).getImageInfos().size() > 0){
						// The row count is the image count divided by three and rounded up: 7
						// images give (7 - 1) / 3 + 1 = 3 rows.
						return (((PhotoFolder) getGroup(groupPosition)).getImageInfos().size() - 1) / 3 + 1;
					}
				}
					
			}
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		if(list != null){
			if(list.size() > 0){
				if(list.size() > groupPosition && groupPosition >= 0){
					return list.get(groupPosition);
				}
			}
		}
		return null;
	}

	@Override
	public int getGroupCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolderHeader viewHolderHeader = new ViewHolderHeader();
			convertView = View.inflate(activity, R.layout.item_listview_head,
					null);
			convertView.setTag(viewHolderHeader);
		} else {
			ViewHolderHeader viewHolderHeader = (ViewHolderHeader) convertView
					.getTag();
		}

		return convertView;
	}

	static class ViewHolderHeader {
		TextView end_day;
		TextView start_day;
		View linebottom;
		RelativeLayout timelinetop;
		ImageView imageView;
	}

	class GroupViewHolder {
		TextView groupName;
	}

	class ChildViewHolder {
		public ImageView imageView1;
		public ImageView imageView2;
		public ImageView imageView3;
		public LinearLayout timeline;
		TextView timelineStart;
		TextView timelineEnd;
		FrameLayout frameLayout1;
		FrameLayout frameLayout2;
		FrameLayout frameLayout3;
		ImageView mCheckImageView1;
		ImageView mCheckImageView2;
		ImageView mCheckImageView3;
		ImageView mImageMatte1;
		ImageView mImageMatte2;
		ImageView mImageMatte3;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable, so touches are handled by the listeners set on each image.
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press toggles the item whatever the flag, then refreshes the fragment via display
		// and updataOfCheck with the new count; returning true consumes the press so no click
		// follows.
		int groupPosition = (Integer) v.getTag(R.string.timeTine_groupPosition);
		int childPosition = (Integer) v.getTag(R.string.timeTine_childPosition);
		click(groupPosition, childPosition);
		activity.adapter2.encryptPhotoFragment.display();
		activity.adapter2.encryptPhotoFragment
				.updataOfCheck(EncryptPhotoFragment.CHECKED_COUNT);
		return true;
	}

	@Override
	public void onClick(View v) {
		int groupPosition = (Integer) v.getTag(R.string.timeTine_groupPosition);
		int childPosition = (Integer) v.getTag(R.string.timeTine_childPosition);
		// In this mode the image opens at its index in the fragment's encryptFileList, which is -1
		// if the item is not in that list; a copy of that list is handed over through the
		// EncryptList singleton before the activity starts.
		if (EncryptPhotoFragment.flag) {
			List<FileInfo> encryptFileList = activity.adapter2.encryptPhotoFragment.encryptFileList;
			int position = encryptFileList
					.indexOf(getChild(groupPosition, childPosition));
			Intent mIntent = new Intent(activity, ShowEncryptImageActivity.class);
			mIntent.putExtra("position", position);
			mIntent.putExtra("index", 1);
			List<FileInfo> tempFileInfosList = new ArrayList<FileInfo>();
			tempFileInfosList.addAll(encryptFileList);
			EncryptList.getInstance().setTempFileInfos(tempFileInfosList);
			activity.startActivity(mIntent);
		} else {
			// Otherwise a tap toggles the selection and reports the new count to the fragment.
			click(groupPosition, childPosition);
			activity.adapter2.encryptPhotoFragment.updataOfCheck(EncryptPhotoFragment.CHECKED_COUNT);
		}
	}

}
