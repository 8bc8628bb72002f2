/*
 * Exercises WeiboDB and CartDB directly against the Robolectric application context. The weibo
 * test stores two tokens in one record, expects the sina expiry turned from seconds into an
 * absolute millisecond time while the qq expiry is kept as given, and then clears the record. The
 * cart test expects inserts of the same id to add their counts, count 0 to keep a row out of
 * queries, updateCart to 0 to delete a row, and deleteCarts to empty the cart.
 */
package com.android.vatstore.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.bean.WeiBoitem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void weiboTokensAreStoredInOneRowReadBackAndCleared() {
		WeiboDB db = new WeiboDB(context);
		long before = System.currentTimeMillis();
		db.addWeibo("uid", "sina-token", "3600", "sina");
		db.addWeibo("qq-openid", "qq-token", "7776000", "qq");
		WeiBoitem item = db.queryWeibo();
		assertEquals("sina-token", item.getSina_token());
		long expires = Long.parseLong(item.getSina_expires());
		// 3600 seconds must become the current time plus 3600000 ms; bracketing the value between
		// the times taken before and after the call allows for the clock moving in between.
		assertTrue(expires >= before + 3600000 && expires <= System.currentTimeMillis() + 3600000);
		assertEquals("qq-openid", item.getQq_openid());
		assertEquals("qq-token", item.getQq_token());
		assertEquals("7776000", item.getQq_expires());
		assertTrue(db.isWeiboExist());

		db.clearWeibo();
		assertNull(db.queryWeibo().getSina_token());
		assertTrue(!db.isWeiboExist());
	}

	private static SalesItem item(String id, int count) {
		SalesItem item = new SalesItem();
		item.setId(id);
		item.setName("商品" + id);
		item.setPrice("2.50");
		item.setCount(count);
		return item;
	}

	@Test
	public void cartCountsAddUpAndZeroLeavesTheCart() {
		CartDB cart = new CartDB(context);
		assertTrue(cart.insertCart(item("1", 1)));
		assertTrue(cart.insertCart(item("1", 1)));
		assertTrue(cart.insertCart(item("2", 0)));
		assertTrue(cart.insertCart(item("3", 1)));
		ArrayList<SalesItem> rows = cart.queryCarts();
		// a row at 0 is left out
		assertEquals(2, rows.size());
		// Item 1 was inserted twice with count 1 each time, so its single row reads 2.
		assertEquals(2, rows.get(0).getCount());
		assertNull(rows.get(0).getPics().get(0).getUrl());

		cart.updateCart("1", 5);
		cart.updateCart("3", 0);
		rows = cart.queryCarts();
		assertEquals(1, rows.size());
		assertEquals(5, rows.get(0).getCount());
		// the deleted row is gone, not kept at 0
		assertTrue(cart.insertCart(item("3", 1)));
		// The reinserted item 3 sits at index 1, after item 1, with exactly the count it was
		// inserted with.
		assertEquals(1, cart.queryCarts().get(1).getCount());

		cart.deleteCarts();
		assertTrue(cart.queryCarts().isEmpty());
	}
}
