/*
 * One poster: its picture, a type and a target_id, while id and order_num have setters only.
 * HomePageActTest expects a poster of type "show" to open nothing and another poster to open the
 * product whose id is its target_id.
 */
package com.android.vatstore.bean;

public class PosterItem {
	private String id;
	private PicsItem picItem;
	private String type;
	private String target_id;
	private String order_num;

	public void setId(String id) {
		this.id = id;
	}

	public PicsItem getPicItem() {
		return picItem;
	}

	public void setPicItem(PicsItem picItem) {
		this.picItem = picItem;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTarget_id() {
		return target_id;
	}

	public void setTarget_id(String target_id) {
		this.target_id = target_id;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}
}
