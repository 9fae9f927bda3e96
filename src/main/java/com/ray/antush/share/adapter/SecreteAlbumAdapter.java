/*
 * Bridges the album grid and its SecreteAlbumActivity: check state lives both in each FileInfo's
 * checked flag and in the activity's checkpicture collection. initCheck copies the collection into
 * the flags, for use after setList swaps in a new list, and chiceState changes both together.
 * getView draws each cell from the flag.
 */
package com.ray.antush.share.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ray.antush.R;
import com.ray.antush.model.FileInfo;
import com.ray.antush.ui.SecreteAlbumActivity;
import com.ray.core.component.BitmapManager;

import java.util.List;

/**
 * The grid of SecreteAlbumActivity: cell 0 is the camera, the others the encrypted pictures
 * (their encrypted thumbnails), each with a check mark. Picking a picture puts it in the
 * screen's checkpicture list, picking it again takes it out.
 */
public class SecreteAlbumAdapter extends BaseAdapter {

    private SecreteAlbumActivity activity;
    private List<FileInfo> list;

    public SecreteAlbumAdapter(SecreteAlbumActivity activity, List<FileInfo> list) {
        this.activity = activity;
        this.list = list;
    }

    public void setList(List<FileInfo> list) {
        this.list = list;
    }

    /**
     * Marks as checked exactly the pictures in the screen's checkpicture list.
     */
    public void initCheck() {
        for (FileInfo info : list) {
            // Goes by the collection's contains, and so by FileInfo's equality. Pictures not in
            // the collection are set false, which clears marks left over from earlier.
            info.setChecked(activity.checkpicture.contains(info));
        }
    }

    /**
     * Checks or unchecks the picture at position.
     */
    public void chiceState(int position) {
        // The position indexes list directly, the same index getView uses for a cell.
        FileInfo info = list.get(position);
        if (info.isChecked()) {
            info.setChecked(false);
            activity.checkpicture.remove(info);
        } else {
            info.setChecked(true);
            activity.checkpicture.add(info);
        }
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid, since setList accepts any value.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.b_secrete_album_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.b_secrete_img);
            holder.check = (ImageView) convertView.findViewById(R.id.b_secrete_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Cell 0 always shows the camera, so the first entry of list is never drawn as a picture.
        if (position == 0) {
            // Scale type and check visibility are set on every bind, because a recycled cell may
            // come from either kind of cell.
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.image.setImageResource(R.drawable.ic_fab_camera);
            holder.check.setVisibility(View.GONE);
        } else {
            FileInfo info = list.get(position);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapManager.getBitmapManager().loadBitmapFromFile(info.getEncryptThumb(), holder.image,
                    R.drawable.default_picture, true);
            holder.check.setVisibility(View.VISIBLE);
            holder.check.setImageResource(info.isChecked() ? R.drawable.btn_album_selected : R.drawable.btn_album_unchecked);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        ImageView check;
    }
}
