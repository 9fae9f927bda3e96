/*
 * A popup window that lists local image folders, one row per folder showing its first image, its
 * name and its image count. The folder list is scanned once in the constructor with
 * ContentResolverImpl.getDirImageInfoList, so it reflects storage at that moment and is not
 * refreshed later. Tapping any row only dismisses the popup; the row chosen is not passed
 * anywhere.
 */
package com.ray.antush.album;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ray.antush.R;
import com.ray.antush.utils.ContentResolverImpl;

import java.util.ArrayList;

/**
 * 相册添加图标menuDialog
 * 
 * 
 */
public class MenuActionBarDialog extends PopupWindow {

	private ArrayList<PhotoFolder> mPhotoFolders = null;
	private View mainView;
	private ListView Lv_camreaCatalog;
	private Activity activity;

	public MenuActionBarDialog(Activity activity) {
		super(activity);
		this.activity = activity;

		// 扫描本地文件夹
		ArrayList<PhotoFolder> imgInfos = ContentResolverImpl.getDirImageInfoList(activity);
		// The scan runs synchronously inside the constructor, so building the popup waits until it
		// returns.
		mPhotoFolders = imgInfos;
		mainView = LayoutInflater.from(activity).inflate(R.layout.menu_album_actionbar, null);
		Lv_camreaCatalog = (ListView) mainView.findViewById(R.id.Lv_camreaCatalog);
		// The adapter gets the same list reference as this field, so both see the same folders.
		Myadapter myadapter = new Myadapter(activity, mPhotoFolders);
		Lv_camreaCatalog.setAdapter(myadapter);
		Lv_camreaCatalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuActionBarDialog.this.dismiss();
			}
		});
		setContentView(mainView);
		// Full width, with the height wrapped to the list content.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

	}

	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView img_menu_item;
		public TextView tv_menu_item_name;
		public TextView tv_menu_item_num;
	}

	/**
	 * 多文件夹显示适配器
	 */
	class Myadapter extends BaseAdapter {
		private LayoutInflater mInflater;// 动态布局映射
		private ArrayList<PhotoFolder> mPhotoFolders;

		public Myadapter(Context context, ArrayList<PhotoFolder> mPhotoFolders) {
			this.mInflater = LayoutInflater.from(context);
			this.mPhotoFolders = mPhotoFolders;
		}

		public int getCount() {
			return mPhotoFolders.size();
		}

		public Object getItem(int position) {
			return mPhotoFolders.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id; ids are not stable across data changes.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is offered; otherwise its holder is
			// read back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.menu_list_album_item, null);
				holder = new ViewHolder();
				holder.img_menu_item = (ImageView) convertView.findViewById(R.id.img_menu_item);
				holder.tv_menu_item_name = (TextView) convertView.findViewById(R.id.tv_menu_item_name);
				holder.tv_menu_item_num = (TextView) convertView.findViewById(R.id.tv_menu_item_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			PhotoFolder mPhotoFolder = mPhotoFolders.get(position);
			// A null entry leaves whatever a recycled row showed before.
			if (mPhotoFolder != null) {
				ImageLoader.getInstance().displayImage("file://" + mPhotoFolder.getFirstImagePath(), holder.img_menu_item);
				holder.tv_menu_item_name.setText(mPhotoFolder.getFolderName());
				// getChildCounts may clamp the stored count to the list size before it is shown.
				holder.tv_menu_item_num.setText(String.valueOf(mPhotoFolder.getChildCounts()));
			}
			return convertView;
		}

	}
}
