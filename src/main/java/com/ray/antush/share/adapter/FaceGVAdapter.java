package com.ray.antush.share.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ray.antush.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * One page of the chat's face panel: each cell shows a face picture from the assets'
 * face/png folder. A cell is a LinearLayout whose second child, a hidden TextView, holds the
 * face's asset path, which the chat reads back on a click.
 */
public class FaceGVAdapter extends BaseAdapter {

    private static final String FACE_PATH = "face/png/";

    private List<String> list;
    private Context context;

    public FaceGVAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.b_face_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.b_face_img);
        TextView text = (TextView) convertView.findViewById(R.id.b_face_text);
        String path = FACE_PATH + list.get(position);
        text.setText(path);
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            image.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return convertView;
    }
}
