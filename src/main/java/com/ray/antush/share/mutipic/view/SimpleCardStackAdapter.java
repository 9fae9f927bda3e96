/*
 * Supplies the cards of a card stack from a list that only grows. add() appends a CardModel and
 * calls notifyDataSetChanged so the container picks up the new count. getView inflates b_card_item
 * only when no recycled view is given, then refills the picture, title and description for the
 * requested position.
 */
package com.ray.antush.share.mutipic.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.share.mutipic.model.CardModel;

import java.util.ArrayList;

/**
 * The cards of a CardContainer, one per CardModel, in the order they were added: the picture,
 * with the title and description under it when they are not empty.
 */
public class SimpleCardStackAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CardModel> data = new ArrayList<CardModel>();

    public SimpleCardStackAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends only, so a card added earlier keeps its position; without the notify call the
     * container would go on using the old count.
     */
    public void add(CardModel item) {
        data.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CardModel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, and this stays tied to one card because add never inserts
        // before existing cards.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.b_card_item, parent, false);
        }
        CardModel model = getItem(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.b_card_image);
        TextView title = (TextView) convertView.findViewById(R.id.b_card_title);
        TextView description = (TextView) convertView.findViewById(R.id.b_card_description);
        image.setImageBitmap(model.getCardImage());
        title.setText(model.getTitle());
        // Visibility is set both ways because a recycled view may still be GONE from an earlier
        // card with an empty title; the same holds for the description.
        title.setVisibility(TextUtils.isEmpty(model.getTitle()) ? View.GONE : View.VISIBLE);
        description.setText(model.getDescription());
        description.setVisibility(TextUtils.isEmpty(model.getDescription()) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
