/*
 * Checks that starting the app under Robolectric fetches ShopServer's info answer and writes the
 * service phone, the sina key, secret and callback URL, the QZONE app id, the weixin key, the ad
 * switch and the ad app id into the app's private preferences.
 */
package com.android.vatstore;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationExTest extends ShopSupport {

	@Test
	public void startStoresTheShopsKeysPhoneAndAdSwitch() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences(Constants.PREFERENCE, Context.MODE_PRIVATE);
		// SERVER_TEL is the only key waited for, so every other key must be written no later than
		// it or the assertions below fail.
		await("the info answer", () -> prefs.contains(Constants.SERVER_TEL));
		assertEquals("400-800-1234", prefs.getString(Constants.SERVER_TEL, null));
		assertEquals("sina-key-182", prefs.getString(Constants.CONSUMER_KEY, null));
		assertEquals("sina-secret-182", prefs.getString(Constants.CONSUMER_SECRET, null));
		assertEquals("http://api.shop.example/sinaCallback.php",
				prefs.getString(Constants.URL_ACTIVITY_CALLBACK, null));
		assertEquals("qq-app-key-182", prefs.getString(Constants.QZONE_APP_ID, null));
		assertEquals("wx-key-182", prefs.getString(Constants.WEIXIN_KEY, null));
		// getInt defaults to 0, so a missing switch fails here instead of passing as 1.
		assertEquals(1, prefs.getInt(Constants.IS_ALLOW_AD, 0));
		assertEquals("ad-app-182", prefs.getString(Constants.AD_APP_ID, null));
	}
}
