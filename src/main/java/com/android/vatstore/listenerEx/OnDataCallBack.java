package com.android.vatstore.listenerEx;

/**
 * after request data from server, call this method
 * to pass Data to the page
 *
 */
public interface OnDataCallBack {
	/**
	 * after base class http finishes, call this method
	 * 
	 * @param callBackId : callback Id
	 * @param result : save data
	 */
	public void onCallbackSuccessed(int callBackId, String result);
	
	/**
	 * after base class http finishes, call this method if failed
	 * 
	 * @param callBackId : callback Id
	 */
	public void onCallbackFailed(int callBackId);
}
