package com.ray.antush.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of a list from the backend: the items, the page number (from 1) and the page count.
 */
public class ListModel<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<T> list;
	private int curPage;
	private int totalPage;
	/** Number of items over all pages. */
	private int total;

	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
