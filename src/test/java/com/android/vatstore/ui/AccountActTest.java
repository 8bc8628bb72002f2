/*
 * Drives the logged-in account screen against ShopServer. 23 orders are submitted directly;
 * AccountAct must then show the service phone in its header row and the 20 newest orders, load the
 * last 3 when scrolled to the end, and open GoPayActivity when an unpaid order's row is tapped.
 * After a pause and resume it must reload from the first page.
 */
package com.android.vatstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vatstore.R;
import com.android.vatstore.ShopSupport;
import com.android.vatstore.bean.OrderInfo;
import com.android.vatstore.ui.pay.GoPayActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccountActTest extends ShopSupport {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void myOrdersNewestFirstPageByPage() throws Exception {
		// Seeded before the activity starts, so the header row can show it.
		RuntimeEnvironment.getApplication().getSharedPreferences("preference", 0).edit()
				.putString("server_tel", "400-800-1234").commit();
		String code = logIn("gus@shop.example");
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < 23; i++) {
			// Each new id goes to the front, so ids runs newest first: ids.get(0) is the 23rd
			// order, priced 23.
			ids.add(0, ask("action=submitOrder", "code=" + code + "&price=" + (i + 1) + "&invoice=&goods="
					+ URLEncoder.encode("[{\"goods_id\":\"1\",\"price\":\"1\",\"goods_count\":\"1\"}]", "UTF-8")
					+ "&receiving_info=" + URLEncoder.encode(
							"{\"consignee\":\"g\",\"phone\":\"1\",\"address\":\"a\"}", "UTF-8"))
					.getJSONObject("result").getString("id"));
		}

		ActivityController<AccountAct> controller = Robolectric.buildActivity(AccountAct.class).setup();
		AccountAct account = controller.get();
		ListView list = (ListView) account.findViewById(R.id.orderListView);
		await("the orders", () -> list.getAdapter() != null && list.getChildCount() > 1);
		assertEquals("400-800-1234", text(list.getChildAt(0), R.id.customerPhoneTv));
		// header, 20 orders, footer
		assertEquals(22, list.getCount());
		View newest = list.getChildAt(1);
		assertEquals("订单号：" + ids.get(0), text(newest, R.id.orderNumberTv));
		assertEquals("订单金额：￥23", text(newest, R.id.orderPriceTv));
		assertEquals("未付款", text(newest, R.id.orderStatusTv));
		assertEquals("立即付款", text(newest, R.id.orderBtn));
		assertTrue(text(newest, R.id.orderTimeTv).startsWith("下单时间：20"));

		scrollToEnd(list);
		// 25 is the header, 23 orders and the footer, so the second page brought the remaining 3.
		await("the rest", () -> list.getCount() == 25);
		Object last = list.getItemAtPosition(23);
		// Position 23 is the last order row, the first one submitted.
		assertEquals(ids.get(22), ((OrderInfo) last).getOrderNumber());

		// The second-to-last child is the last order row on screen, just above the footer.
		list.getChildAt(list.getChildCount() - 2).performClick();
		Intent pay = started(account);
		assertEquals(GoPayActivity.class.getName(), pay.getComponent().getClassName());
		// Only membership is checked, because which order that row shows depends on how far the
		// list scrolled.
		assertTrue(ids.contains(pay.getStringExtra("orderNumber")));

		// back from the order page the list starts again from the newest order
		controller.pause().resume();
		// Back to 22 means the 23 rows were replaced by the first page rather than added to.
		await("the orders again", () -> list.getCount() == 22);
		assertEquals(ids.get(0), ((OrderInfo) list.getItemAtPosition(1)).getOrderNumber());
	}
}
