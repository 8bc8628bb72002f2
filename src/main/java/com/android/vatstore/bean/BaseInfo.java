/*
 * Carries app-level settings: appId and appName, the qqKey, sinaKey, sinaSecret, sinaCallbackUrl
 * and weixinKey strings, a service phone in serTelphone, and an ad switch with its adAppId. appId
 * and appName have setters only, so this class can store them but not hand them back. All values
 * are kept exactly as given, and none is validated or defaulted.
 */
package com.android.vatstore.bean;

public class BaseInfo {
	private String appId;
	private String appName;
	private String qqKey;
	private String sinaKey;
	private String sinaSecret;
	private String sinaCallbackUrl;
	private String weixinKey;
	private String serTelphone;
	/**
	 * Kept as an int rather than a boolean, so callers compare it with numbers; it reads 0 until
	 * set.
	 */
	private int isOpenAdId;
	private String adAppId;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getQqKey() {
		return qqKey;
	}

	public void setQqKey(String qqKey) {
		this.qqKey = qqKey;
	}

	public String getSinaKey() {
		return sinaKey;
	}

	public void setSinaKey(String sinaKey) {
		this.sinaKey = sinaKey;
	}

	public String getSinaSecret() {
		return sinaSecret;
	}

	public void setSinaSecret(String sinaSecret) {
		this.sinaSecret = sinaSecret;
	}

	public String getSinaCallbackUrl() {
		return sinaCallbackUrl;
	}

	public void setSinaCallbackUrl(String sinaCallbackUrl) {
		this.sinaCallbackUrl = sinaCallbackUrl;
	}

	public String getWeixinKey() {
		return weixinKey;
	}

	public void setWeixinKey(String weixinKey) {
		this.weixinKey = weixinKey;
	}

	public String getSerTelphone() {
		return serTelphone;
	}

	public void setSerTelphone(String serTelphone) {
		this.serTelphone = serTelphone;
	}

	public int getIsOpenAdId() {
		return isOpenAdId;
	}

	public void setIsOpenAdId(int isOpenAdId) {
		this.isOpenAdId = isOpenAdId;
	}

	public String getAdAppId() {
		return adAppId;
	}

	public void setAdAppId(String adAppId) {
		this.adAppId = adAppId;
	}
}
