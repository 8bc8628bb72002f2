/*
 * One page of orders: total is a separate count, and list holds this page's OrderInfo rows,
 * starting empty rather than null.
 */
package com.android.vatstore.bean;

import java.util.ArrayList;

public class OrderListInfo {
	private int total;
	private ArrayList<OrderInfo> list = new ArrayList<OrderInfo>();

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<OrderInfo> getList() {
		return list;
	}

	public void setList(ArrayList<OrderInfo> list) {
		this.list = list;
	}
}
