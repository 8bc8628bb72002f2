package com.android.vatstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.database.CartDB;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import shopstub.ShopServer;

/** What the tests share: a fresh shop stand-in per test class, and waiting for the app's answers. */
public abstract class ShopSupport {
	protected static ShopServer shop;

	@BeforeClass
	public static void startShop() throws Exception {
		shop = new ShopServer().start();
	}

	/** A phone's screen is in touch mode. */
	@Before
	public void touchMode() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	@AfterClass
	public static void stopShop() {
		shop.stop();
	}

	/** Runs the main looper until the condition holds, as the app's handlers see the answers. */
	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Asks the shop stand-in directly, as another client would; a POST when a form is given. */
	public static JSONObject ask(String query, String form) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://api.shop.example/app.php?" + query)
				.openConnection();
		if (form != null) {
			con.setDoOutput(true);
			con.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = con.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Registers a user at the stand-in and logs the app in as that user; returns the code. */
	public static String logIn(String email) throws Exception {
		String code = ask("action=register&username=" + email + "&password=secret1", null)
				.getJSONObject("result").getString("code");
		RuntimeEnvironment.getApplication().getSharedPreferences("preference", 0).edit()
				.putString("code", code).putBoolean("login", true).commit();
		return code;
	}

	/** Puts one of a goods in the cart database, as "add to cart" does. */
	public static void putInCart(String id, String name, String price) {
		SalesItem item = new SalesItem();
		item.setId(id);
		item.setName(name);
		item.setPrice(price);
		item.setCount(1);
		new CartDB(RuntimeEnvironment.getApplication()).insertCart(item);
	}

	/** Opens an activity as the host would, from its intent. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Scrolls the list so that its last row comes into view, and lays it out. */
	public static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	/**
	 * Gives the first row its picture, then binds that row to the next item with its pictures
	 * taken away, as the list does with a recycled row: the old picture and its URL tag must go.
	 */
	public static void assertRecycledRowDropsPicture(ListView list, int imageId) {
		ImageView image = (ImageView) list.getChildAt(0).findViewById(imageId);
		image.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565));
		((SalesItem) list.getItemAtPosition(1)).setPics(null);
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, list.getChildAt(0), list);
		assertNull(image.getTag());
		assertEquals(R.drawable.photo_default, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	/** The activity that this one started last, as an intent (null when none). */
	public static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
