/*
 * One goods record as lists, carts and the home page use it: id, name, price and pictures, a
 * count, a status and an introduction, plus seckill and sales fields. Prices and the seckill count
 * are strings, while count and status are ints and the two seckill times are longs. It is
 * Serializable, so it can be passed as a Serializable extra, and its PicsItem list is Serializable
 * too. Status, pubdate, typeId, seckillExplain, seckillCount, salesExplain and salesPrice can be
 * set but not read through this class.
 */
package com.android.vatstore.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SalesItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String price;
	/**
	 * Starts empty, but ShopSupport sets it to null to mimic a goods with its pictures taken away,
	 * and DatabaseTest expects a cart row read back to carry a PicsItem with a null url, so
	 * readers must handle both cases.
	 */
	private ArrayList<PicsItem> pics = new ArrayList<PicsItem>();
	/**
	 * The quantity in the cart: per DatabaseTest, CartDB adds the counts of inserts with the same
	 * id, leaves rows at 0 out of queries, and deletes a row when it is updated to 0.
	 */
	private int count;
	private int status;
	private String introduce;
	private String pubdate;
	private String typeId;
	private String seckillPrice;
	private String seckillExplain;
	private String seckillCount;
	/**
	 * HomePageActTest expects a live countdown built from these two times; both read 0 until set.
	 */
	private long seckillStartTime;
	private long seckillEndTime;
	private String disCount;
	private String salesExplain;
	private String salesPrice;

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public ArrayList<PicsItem> getPics() {
		return pics;
	}

	public void setPics(ArrayList<PicsItem> pics) {
		this.pics = pics;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getSeckillPrice() {
		return seckillPrice;
	}

	public void setSeckillPrice(String seckillPrice) {
		this.seckillPrice = seckillPrice;
	}

	public void setSeckillExplain(String seckillExplain) {
		this.seckillExplain = seckillExplain;
	}

	public void setSeckillCount(String seckillCount) {
		this.seckillCount = seckillCount;
	}

	public long getSeckillStartTime() {
		return seckillStartTime;
	}

	public void setSeckillStartTime(long seckillStartTime) {
		this.seckillStartTime = seckillStartTime;
	}

	public long getSeckillEndTime() {
		return seckillEndTime;
	}

	public void setSeckillEndTime(long seckillEndTime) {
		this.seckillEndTime = seckillEndTime;
	}

	public String getDisCount() {
		return disCount;
	}

	public void setDisCount(String disCount) {
		this.disCount = disCount;
	}

	public void setSalesExplain(String salesExplain) {
		this.salesExplain = salesExplain;
	}

	public void setSalesPrice(String salesPrice) {
		this.salesPrice = salesPrice;
	}
}
