package com.ray.antush.core;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of BaseListActivity lists: binds one item and reports taps on the row with the
 * row's adapter position.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public abstract void onBind(T data);

    public abstract void onItemClick(View view, int position);

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            onItemClick(v, position);
        }
    }
}
