/*
 * One category with an id, a name and a list of child categories of the same type, so categories
 * form a tree; childSort starts null rather than empty, so a leaf may have no list at all.
 */
package com.android.vatstore.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SortItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private ArrayList<SortItem> childSort;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<SortItem> getChildSort() {
		return childSort;
	}

	public void setChildSort(ArrayList<SortItem> childSort) {
		this.childSort = childSort;
	}
}
