package com.ray.antush;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of items; subclasses build the rows. A null list shows no rows.
 * setList only swaps the list: the caller calls notifyDataSetChanged.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected List<T> list;

    public MyBaseAdapter(List<T> list) {
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
