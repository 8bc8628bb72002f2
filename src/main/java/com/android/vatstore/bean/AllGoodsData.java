/*
 * Serializable carrier for three lists of sale items and one single sale item. Every accessor
 * stores or returns the given reference without copying or checks, so callers share the same
 * lists.
 */
package com.android.vatstore.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AllGoodsData implements Serializable {
	/**
	 * The fixed version id keeps serialized forms compatible while the set of fields stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;
	private ArrayList<SalesItem> newList;
	private ArrayList<SalesItem> sellList;
	private ArrayList<SalesItem> saleList;
	private SalesItem salesItem;

	public ArrayList<SalesItem> getNewList() {
		return newList;
	}

	public void setNewList(ArrayList<SalesItem> newList) {
		this.newList = newList;
	}

	public ArrayList<SalesItem> getSellList() {
		return sellList;
	}

	public void setSellList(ArrayList<SalesItem> sellList) {
		this.sellList = sellList;
	}

	public ArrayList<SalesItem> getSaleList() {
		return saleList;
	}

	public void setSaleList(ArrayList<SalesItem> saleList) {
		this.saleList = saleList;
	}

	public SalesItem getSalesItem() {
		return salesItem;
	}

	public void setSalesItem(SalesItem salesItem) {
		this.salesItem = salesItem;
	}
}
