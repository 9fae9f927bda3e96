/*
 * Base activity for a pull-to-refresh list split into sections. mDataList is a flat list in which
 * each SectionDataProvider is either a header or an item. The adapter reads it by position to
 * choose the view type and what to bind. setUpData builds the adapter, layout manager, divider and
 * span lookup. Subclasses fill mDataList, supply holders through getDataHolder and override the
 * empty refresh callbacks.
 */
package com.ray.antush.core;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.pulltorefresh.DividerItemDecoration;
import com.ray.pulltorefresh.PullToRefreshView;
import com.ray.pulltorefresh.header.SectionDataProvider;
import com.ray.pulltorefresh.section.BaseSectionAdapter;
import com.ray.pulltorefresh.section.BaseSectionViewHolder;
import com.ray.pulltorefresh.section.SectionedSpanSizeLookup;

import java.util.ArrayList;

public abstract class BaseSectionListActivity<T> extends BaseActivity implements PullToRefreshView.OnRefreshListener{

    protected PullToRefreshView recyclerView;
    protected GridLayoutManager layoutManager;
    /**
     * Null until a subclass fills it: getItemCount treats null as empty, but the view-type, bind
     * and header checks index it directly.
     */
    protected ArrayList<SectionDataProvider<T>> mDataList;

    private static final int VIEW_TYPE_HEADER = 1;
    /**
     * Unless getDataViewType is overridden, each non-header row has this type when it reaches
     * getDataHolder.
     */
    private static final int VIEW_TYPE_CONTENT = 2;
    protected BaseListAdapter adapter;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.base_list_activity, TOOLBAR_MODE_BACK);
    }

    @Override
    protected void setUpView() {
        recyclerView = (PullToRefreshView) findViewById(R.id.recyclerView);
    }

    @Override
    protected void setUpData() {
        setUpAdapter();
        layoutManager = getRecyclerLayoutManager();
        int colCount = layoutManager.getSpanCount();
        // Dividers are added only for a single column; a layout manager with three spans gets
        // none.
        if (colCount == 1) {
            RecyclerView.ItemDecoration decoration = getItemDecoration();
            if (decoration != null) {
                recyclerView.addItemDecoration(decoration);
            }
        }
        recyclerView.setAdapter(adapter);
        // The lookup is built from the adapter and column count, so it needs the adapter first,
        // and it is set before the layout manager reaches the view.
        SectionedSpanSizeLookup lookup = new SectionedSpanSizeLookup(adapter, colCount);
        layoutManager.setSpanSizeLookup(lookup);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnRefreshListener(this);
    }

    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(getApplicationContext(), R.drawable.list_divider);
    }

    protected void setUpAdapter() {
        adapter = new BaseListAdapter();
    }

    protected GridLayoutManager getRecyclerLayoutManager() {
        return new GridLayoutManager(getApplicationContext(), 1);
    }

    @Override
    public void onRefresh(int mode) {
    }

    @Override
    public boolean needLoadMore() {
        // The default answer to the refresh view's load-more question is false; subclasses
        // override it.
        return false;
    }

    protected BaseSectionViewHolder getHeaderDataHolder(ViewGroup viewGroup) {
        View viewGroupHeader = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.header_item, viewGroup, false);
        return new BasicHeaderViewHolder(viewGroupHeader);
    }

    protected abstract BaseSectionViewHolder getDataHolder(ViewGroup viewGroup, int viewType);

    protected int getDataViewType(int position) {
        SectionDataProvider<T> provider = mDataList.get(position);
        // The view type follows only the isHeader flag of the provider at that position.
        return provider.isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    public class BaseListAdapter extends BaseSectionAdapter<BaseSectionViewHolder> {

        @Override
        public BaseSectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header rows get the built-in holder; every other type goes to the subclass with its
            // view type.
            return viewType == VIEW_TYPE_HEADER ? getHeaderDataHolder(parent) :
                getDataHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(BaseSectionViewHolder holder, int position) {
            SectionDataProvider<T> provider = mDataList.get(position);

            // Headers bind the provider's header string and items bind its t value, so a holder
            // has to match its row type.
            if (provider.isHeader) {
                holder.onBind(provider.header);
            } else {
                holder.onBind(provider.t);
            }
        }

        public int getItemViewType(int position) {
            return getDataViewType(position);
        }

        public int getItemCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        public boolean isSectionHeader(int position) {
            SectionDataProvider<T> contact = mDataList.get(position);
            return contact.isHeader;
        }
    }

    /**
     * Header holder that puts the section string into R.id.text and ignores clicks.
     */
    class BasicHeaderViewHolder extends BaseSectionViewHolder<String> {
        private TextView mTextView;

        public BasicHeaderViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.text);
        }

        @Override
        public void onBind(String item) {
            mTextView.setText(item);
        }

        @Override
        public void onItemClick(View v, int position) {

        }
    }
}
