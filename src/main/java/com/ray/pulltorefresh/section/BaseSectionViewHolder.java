package com.ray.pulltorefresh.section;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a sectioned list row (header or item): binds one value and reports taps on the row
 * with the row's adapter position.
 */
public abstract class BaseSectionViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    public BaseSectionViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public abstract void onBind(T item);

    public abstract void onItemClick(View v, int position);

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            onItemClick(v, position);
        }
    }
}
