/*
 * One order as an order list shows it: number, price, bill, time, a status code with its display
 * text, the consignee's name, phone and address, and the goods it holds. Every value is a String,
 * so prices and times are neither parsed nor checked here. goodsList starts as an empty ArrayList,
 * so a fresh order can be iterated without a null check, though setGoodsList can still replace it
 * with null.
 */
package com.android.vatstore.bean;

import java.util.ArrayList;

public class OrderInfo {
	private String orderNumber;
	private String orderPrice;
	private String orderBill;
	private String orderTime;
	/**
	 * statusTxt is ready-made display text and orderStatus is the code; they are set separately
	 * and nothing here keeps the two in agreement.
	 */
	private String statusTxt;
	private String orderStatus;
	private String orderConsignee;
	private String orderPhone;
	private String orderAddress;
	private ArrayList<SalesItem> goodsList = new ArrayList<SalesItem>();

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getOrderBill() {
		return orderBill;
	}

	public void setOrderBill(String orderBill) {
		this.orderBill = orderBill;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getStatusTxt() {
		return statusTxt;
	}

	public void setStatusTxt(String statusTxt) {
		this.statusTxt = statusTxt;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderConsignee() {
		return orderConsignee;
	}

	public void setOrderConsignee(String orderConsignee) {
		this.orderConsignee = orderConsignee;
	}

	public String getOrderPhone() {
		return orderPhone;
	}

	public void setOrderPhone(String orderPhone) {
		this.orderPhone = orderPhone;
	}

	public String getOrderAddress() {
		return orderAddress;
	}

	public void setOrderAddress(String orderAddress) {
		this.orderAddress = orderAddress;
	}

	public ArrayList<SalesItem> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(ArrayList<SalesItem> goodsList) {
		this.goodsList = goodsList;
	}
}
