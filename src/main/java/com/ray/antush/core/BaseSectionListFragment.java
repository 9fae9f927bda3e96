/*
 * Base for a fragment showing one pull-to-refresh list whose rows are section headers or items,
 * each wrapped in a SectionDataProvider. onViewCreated finds the list, builds the adapter and a
 * GridLayoutManager, adds a divider only for one column, and installs a span lookup from the
 * adapter. It then calls setUpData, where the subclass fills mDataList. Header rows use a built-in
 * holder that shows a String; item rows come from the subclass through getDataHolder. The adapter
 * reads mDataList live on each count and bind.
 */
package com.ray.antush.core;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

/**
 * A fragment with one pull-to-refresh list of section headers and items (the fragment form of
 * BaseSectionListActivity). The view must hold a PullToRefreshView with id recyclerView; the list
 * is set up in onViewCreated, then setUpData runs.
 */
public abstract class BaseSectionListFragment<T> extends BaseFragment implements PullToRefreshView.OnRefreshListener {

    /**
     * Header and item view types. getDataHolder receives VIEW_TYPE_CONTENT for every item row
     * unless getDataViewType is overridden.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_CONTENT = 2;

    protected PullToRefreshView recyclerView;
    protected GridLayoutManager layoutManager;
    protected ArrayList<SectionDataProvider<T>> mDataList;
    protected BaseListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_section_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (PullToRefreshView) view.findViewById(R.id.recyclerView);
        // The adapter must exist before the span lookup below is built from it.
        setUpAdapter();
        layoutManager = getRecyclerLayoutManager();
        int colCount = layoutManager.getSpanCount();
        // A divider is added only when the grid has one column.
        if (colCount == 1) {
            RecyclerView.ItemDecoration decoration = getItemDecoration();
            if (decoration != null) {
                recyclerView.addItemDecoration(decoration);
            }
        }
        recyclerView.setAdapter(adapter);
        // The lookup is given the adapter and column count, and asks isSectionHeader per position.
        // The manager is attached only after the lookup is set.
        layoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(adapter, colCount));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnRefreshListener(this);
        // Runs last, so subclasses see a fully wired list when filling mDataList.
        setUpData();
    }

    protected abstract void setUpData();

    protected void setUpAdapter() {
        adapter = new BaseListAdapter();
    }

    protected GridLayoutManager getRecyclerLayoutManager() {
        return new GridLayoutManager(getContext(), 1);
    }

    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(getContext(), R.drawable.list_divider);
    }

    @Override
    public void onRefresh(int mode) {
    }

    @Override
    public boolean needLoadMore() {
        return false;
    }

    /**
     * Overridable. The default inflates header_item and shows the section text.
     */
    protected BaseSectionViewHolder getHeaderDataHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item, parent, false);
        return new BasicHeaderViewHolder(view);
    }

    protected abstract BaseSectionViewHolder getDataHolder(ViewGroup parent, int viewType);

    /**
     * Unlike getItemCount, this does not guard against a null mDataList. The adapter only asks for
     * positions it has counted, though, so a null list yields no calls.
     */
    protected int getDataViewType(int position) {
        return mDataList.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    public class BaseListAdapter extends BaseSectionAdapter<BaseSectionViewHolder> {

        @Override
        public BaseSectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header rows never reach getDataHolder, so subclasses only build item holders.
            return viewType == VIEW_TYPE_HEADER ? getHeaderDataHolder(parent) : getDataHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(BaseSectionViewHolder holder, int position) {
            // Each provider carries either a header string or an item t, chosen by isHeader. The
            // holder built for that view type receives the matching one.
            SectionDataProvider<T> provider = mDataList.get(position);
            if (provider.isHeader) {
                holder.onBind(provider.header);
            } else {
                holder.onBind(provider.t);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return getDataViewType(position);
        }

        @Override
        public int getItemCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public boolean isSectionHeader(int position) {
            // Null-safe and bounds-checked, because the span lookup may ask about positions
            // outside the current list.
            return mDataList != null && position < mDataList.size() && mDataList.get(position).isHeader;
        }
    }

    /**
     * Header row showing the section text in R.id.text.
     */
    public class BasicHeaderViewHolder extends BaseSectionViewHolder<String> {
        private final TextView mTextView;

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
