/*
 * Pairs a signData string with its sign string; both are stored as given, and nothing here
 * computes or checks either.
 */
package com.android.vatstore.bean;

public class PayOrderItem {
	private String signData;
	private String sign;

	public String getSignData() {
		return signData;
	}

	public void setSignData(String signData) {
		this.signData = signData;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
