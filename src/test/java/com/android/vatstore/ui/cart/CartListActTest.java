/*
 * Tests CartListAct's running total against cart rows put in through putInCart. Putting the same
 * id in twice makes one row with count 2, so 10.5 × 2 + 3 gives ￥24.0. A row's add and cut buttons
 * change both the total and the count stored in CartDB, and a row cut to zero leaves the database.
 * Checkout passes the total to GenerateBillAct as the float extra "money".
 */
package com.android.vatstore.ui.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vatstore.R;
import com.android.vatstore.ShopSupport;
import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.database.CartDB;
import com.android.vatstore.ui.pay.GenerateBillAct;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartListActTest extends ShopSupport {

	private static String total(CartListAct cart) {
		return ((TextView) cart.findViewById(R.id.cart_count_tv)).getText().toString();
	}

	@Test
	public void countsChangeTheTotalAndCheckoutKeepsThem() {
		putInCart("1", "商品1", "10.5");
		putInCart("1", "商品1", "10.5");
		putInCart("2", "商品2", "3");
		CartListAct cart = Robolectric.buildActivity(CartListAct.class).setup().get();
		ListView list = (ListView) cart.findViewById(R.id.cart_list_listView);
		// header, two rows, footer
		assertEquals(4, list.getCount());
		assertEquals("￥24.0", total(cart));

		// Child 1 is the first cart row because child 0 is the header. Adding one more 10.5 raises
		// 24.0 to 34.5.
		View first = list.getChildAt(1);
		first.findViewById(R.id.cart_item_add_im).performClick();
		assertEquals("￥34.5", total(cart));
		await("the row's new count", () -> "3".equals(((EditText) list.getChildAt(1)
				.findViewById(R.id.cart_item_count_et)).getText().toString()));
		assertEquals(3, new CartDB(cart).queryCarts().get(0).getCount());

		// Child 2 is the row for id 2, which has count 1. Cutting it removes its 3, so 34.5
		// becomes 31.5.
		list.getChildAt(2).findViewById(R.id.cart_item_cut_im).performClick();
		assertEquals("￥31.5", total(cart));
		// a row cut to 0 leaves the database
		ArrayList<SalesItem> left = new CartDB(cart).queryCarts();
		assertEquals(1, left.size());

		cart.findViewById(R.id.cart_commit_tv).performClick();
		Intent bill = started(cart);
		assertEquals(GenerateBillAct.class.getName(), bill.getComponent().getClassName());
		assertEquals(31.5f, bill.getFloatExtra("money", 0), 0.001f);
	}

	@Test
	public void aDecimalCommaLocaleStillTotals() {
		Locale locale = Locale.getDefault();
		// A German default locale writes decimals with a comma, yet the total must still read
		// ￥10.5 with a point. The finally restores the old locale so that later tests do not run
		// under this one.
		Locale.setDefault(Locale.GERMANY);
		try {
			putInCart("1", "商品1", "10.5");
			CartListAct cart = Robolectric.buildActivity(CartListAct.class).setup().get();
			assertEquals("￥10.5", total(cart));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void checkoutWithNothingGivesAToast() {
		// With nothing put in the cart, the commit button only raises a toast and starts no
		// activity.
		CartListAct cart = Robolectric.buildActivity(CartListAct.class).setup().get();
		cart.findViewById(R.id.cart_commit_tv).performClick();
		assertEquals("尚未选择商品", ShadowToast.getTextOfLatestToast());
		assertNull(started(cart));
	}
}
