package com.ray.pulltorefresh.section;

import android.support.v7.widget.RecyclerView;

/**
 * Adapter of a list made of section headers and items in one flat sequence.
 */
public abstract class BaseSectionAdapter<VH extends BaseSectionViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * True when the row at position is a section header (it then spans the whole grid row).
     */
    public abstract boolean isSectionHeader(int position);
}
