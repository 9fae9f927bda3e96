package com.ray.pulltorefresh.section;

import android.support.v7.widget.GridLayoutManager;

/**
 * Lets section headers take a whole grid row while items take one column.
 */
public class SectionedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final BaseSectionAdapter<?> adapter;
    private final int spanCount;

    public SectionedSpanSizeLookup(BaseSectionAdapter<?> adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isSectionHeader(position) ? spanCount : 1;
    }
}
