/*
 * One page of goods: total is a count carried alongside, while list holds this page's SalesItem
 * rows and starts empty, though setList may still put null in.
 */
package com.android.vatstore.bean;

import java.util.ArrayList;

public class GoodsData {
	private int total;
	private ArrayList<SalesItem> list = new ArrayList<SalesItem>();

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<SalesItem> getList() {
		return list;
	}

	public void setList(ArrayList<SalesItem> list) {
		this.list = list;
	}
}
