/*
 * Stand-in for the Alipay SDK's PayTask, which can't be had here. It does not pay: it answers in
 * the SDK's result format ("resultStatus={...};memo={...};result={...}") that the user left the
 * payment unpaid (6001), unless a test has called setPaidForTest(true).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/** Only for tests: makes the next payments answer as paid (9000). */
	public static void setPaidForTest(boolean answerPaid) {
		paid = answerPaid;
	}

	public String pay(String orderInfo, boolean showLoading) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
