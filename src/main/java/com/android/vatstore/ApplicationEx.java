/*
 * Fetches the app's base settings once at process start and caches them in private preferences.
 * onCreate opens the preferences file and, only when the network is available, creates
 * NetWorkUtils with dataCallback and issues a GET built from BASE_INFO plus APP_ID. A successful
 * response reaches dataCallback, which hands the string to handler. The handler parses it into
 * BaseInfo and writes the keys, contact number and ad settings into preferences. A failed request
 * is ignored, so any values stored earlier stay in place.
 */
package com.android.vatstore;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.vatstore.bean.BaseInfo;
import com.android.vatstore.listenerEx.OnDataCallBack;
import com.android.vatstore.util.JsonUtils;
import com.android.vatstore.util.NetWorkUtils;
import com.android.vatstore.util.Utils;

public class ApplicationEx extends Application {
	
	NetWorkUtils networkUtil;
	SharedPreferences prefer;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		prefer = getSharedPreferences(Constants.PREFERENCE, MODE_PRIVATE);
		// With no network, no request is sent and this run leaves the preferences untouched.
		if (Utils.isNetworkAvailable(this)) {
			if(networkUtil == null)
				networkUtil = new NetWorkUtils(this, dataCallback);
			initData();
		}
	}
	
	private void initData() {
		String url = Constants.BASE_INFO + Constants.APP_ID;
		networkUtil.requestDoGet(url, CallBackID.REQUEST_APP_KEYS);
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the Application, which
	 * is the main thread, so parsing and preference writes run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CallBackID.REQUEST_APP_KEYS_SUCCESSED:
				String result = (String)msg.obj;
				BaseInfo baseInfo = JsonUtils.parseBaseInfos(result);
				prefer.edit().putString(Constants.CONSUMER_KEY, baseInfo.getSinaKey())
						   .putString(Constants.CONSUMER_SECRET, baseInfo.getSinaSecret())
						   .putString(Constants.URL_ACTIVITY_CALLBACK, baseInfo.getSinaCallbackUrl())
						   .putString(Constants.QZONE_APP_ID, baseInfo.getQqKey())
						   .putString(Constants.WEIXIN_KEY, baseInfo.getWeixinKey())
						   .putString(Constants.SERVER_TEL, baseInfo.getSerTelphone())
						   .commit();
				// The ad flag is stored with putInt, so readers must use getInt for IS_ALLOW_AD.
				prefer.edit().putInt(Constants.IS_ALLOW_AD, baseInfo.getIsOpenAdId())
							 .putString(Constants.AD_APP_ID, baseInfo.getAdAppId())
							 .commit();
				Log.d("Application", System.currentTimeMillis() + "," + baseInfo.getIsOpenAdId());
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Field initializers run before onCreate, so this callback already exists when onCreate passes
	 * it to NetWorkUtils.
	 */
	OnDataCallBack dataCallback = new OnDataCallBack() {

		@Override
		public void onCallbackSuccessed(int callBackId, String result) {
			// callBackId is not checked: every successful result, whatever request produced it, is
			// treated as the base-info response.
			Message msg = handler.obtainMessage(CallBackID.REQUEST_APP_KEYS_SUCCESSED, result);
			handler.sendMessage(msg);
		}

		@Override
		public void onCallbackFailed(int callBackId) {
			
		}
	};
	
	

}
