package com.ray.pulltorefresh.header;

/**
 * One row of a sectioned list: either a header with its text or an item t.
 * sectionFirstPosition is the list position of the header the row belongs to; headerIndex is
 * how many headers come up to and including the row's own.
 */
public class SectionDataProvider<T> {

    public boolean isHeader;
    public int sectionFirstPosition;
    public String header;
    public T t;
    private int headerIndex;

    /** A header row with its text. */
    public SectionDataProvider(boolean isHeader, int sectionFirstPosition, String header) {
        this.isHeader = isHeader;
        this.sectionFirstPosition = sectionFirstPosition;
        this.header = header;
    }

    /** An item row. */
    public SectionDataProvider(int sectionFirstPosition, T t) {
        this.isHeader = false;
        this.sectionFirstPosition = sectionFirstPosition;
        this.t = t;
    }

    public void setHeaderIndex(int headerIndex) {
        this.headerIndex = headerIndex;
    }

    public int getHeaderCount() {
        return headerIndex;
    }
}
