/*
 * Base for a screen holding one pull-to-refresh list of T. setUpView finds the PullToRefreshView,
 * and setUpData then builds the adapter and layout manager, adds a divider only to a single-column
 * list, and attaches both with this activity as refresh listener. Subclasses must supply row
 * holders through getDataHolder. They may override the adapter, layout manager, divider or view
 * type. The inner adapter reads mDataList each time it counts or binds, so rows are whatever that
 * list holds at that moment.
 */
package com.ray.antush.core;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ray.antush.R;
import com.ray.pulltorefresh.DividerItemDecoration;
import com.ray.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;

/**
 * A screen with one pull-to-refresh list of T. Adapter positions index mDataList directly, and a
 * null list shows as empty. The layout must hold a PullToRefreshView with id recyclerView.
 */
public abstract class BaseListActivity<T> extends BaseActivity implements PullToRefreshView.OnRefreshListener {

    protected PullToRefreshView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected ArrayList<T> mDataList;
    protected BaseListAdapter adapter;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.base_list_activity, TOOLBAR_MODE_BACK);
    }

    @Override
    protected void setUpView() {
        recyclerView = (PullToRefreshView) findViewById(R.id.recyclerView);
    }

    /**
     * Depends on recyclerView having been found by setUpView first. An override of
     * getItemDecoration that returns null leaves the list without dividers.
     */
    @Override
    protected void setUpData() {
        setUpAdapter();
        layoutManager = getRecyclerLayoutManager();
        // Dividers only for a single column list.
        if (isSingleColumn(layoutManager)) {
            RecyclerView.ItemDecoration decoration = getItemDecoration();
            if (decoration != null) {
                recyclerView.addItemDecoration(decoration);
            }
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so the grid is tested first. Otherwise every
     * grid would pass as single column. Any other manager, such as a staggered grid, counts as
     * multi-column.
     */
    private boolean isSingleColumn(RecyclerView.LayoutManager manager) {
        if (manager instanceof GridLayoutManager) {
            return ((GridLayoutManager) manager).getSpanCount() == 1;
        }
        return manager instanceof LinearLayoutManager;
    }

    protected void setUpAdapter() {
        adapter = new BaseListAdapter();
    }

    protected RecyclerView.LayoutManager getRecyclerLayoutManager() {
        return new LinearLayoutManager(getApplicationContext());
    }

    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(getApplicationContext(), R.drawable.list_divider);
    }

    /**
     * Called once per new row view. viewType comes from getDataViewType, so a subclass returning
     * several types must build a matching holder for each.
     */
    protected abstract BaseViewHolder getDataHolder(ViewGroup parent, int viewType);

    /**
     * View type of the row at position, handed to getDataHolder; 0 unless overridden.
     */
    protected int getDataViewType(int position) {
        return 0;
    }

    /**
     * Does nothing by default. Subclasses that load data on a pull override it.
     */
    @Override
    public void onRefresh(int mode) {
    }

    @Override
    public boolean needLoadMore() {
        return false;
    }

    @Override
    public void onTouch() {
    }

    public class BaseListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return getDataHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // Unchecked because BaseViewHolder is used raw here; the holder from getDataHolder
            // must accept T. A null mDataList never reaches this line, since getItemCount then
            // reports 0 rows.
            holder.onBind(mDataList.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            return getDataViewType(position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so the screen can be attached before any data is
            // loaded.
            return mDataList != null ? mDataList.size() : 0;
        }
    }
}
