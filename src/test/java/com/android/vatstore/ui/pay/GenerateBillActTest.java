/*
 * Drives GenerateBillAct, the order form, against the shop server held in ShopSupport's shop
 * field. Without a login it starts LoginAct. With a login it loads the account's addresses and
 * refuses to submit until an address is picked, or until a new one is filled in field by field. On
 * success it sends the cart as an order, empties CartDB and starts GoPayActivity with the server's
 * answer. The orders the server recorded are read back through shop.orders to check what was sent.
 */
package com.android.vatstore.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vatstore.R;
import com.android.vatstore.ShopSupport;
import com.android.vatstore.database.CartDB;
import com.android.vatstore.ui.LoginAct;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class GenerateBillActTest extends ShopSupport {

	private static GenerateBillAct bill() {
		GenerateBillAct bill = Robolectric.buildActivity(GenerateBillAct.class).setup().get();
		// Waits until the add-address button can be found, taken as the sign that the address part
		// of the screen is ready.
		await("the addresses", () -> bill.findViewById(R.id.congigneeAddBtn) != null);
		return bill;
	}

	private static void fill(GenerateBillAct bill, int id, String text) {
		((EditText) bill.findViewById(id)).setText(text);
	}

	@Test
	public void withoutLoginItAsksForLogin() {
		GenerateBillAct bill = Robolectric.buildActivity(GenerateBillAct.class).setup().get();
		assertEquals(LoginAct.class.getName(), started(bill).getComponent().getClassName());
	}

	@Test
	public void withoutTheAddressListSubmitAsksForAnAddress() throws Exception {
		logIn("gus@shop.example");
		// Stopping the server makes the address request fail. The finally starts a fresh
		// ShopServer and stores it back in shop so that later tests have one.
		shop.stop();
		try {
			GenerateBillAct bill = Robolectric.buildActivity(GenerateBillAct.class).setup().get();
			// Waits for the latest dialog to close after the failed request. Submit then has no
			// address to use.
			await("the failed address list", () -> !ShadowDialog.getLatestDialog().isShowing());
			bill.submitOrder$Click(null);
			assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		} finally {
			shop = new ShopServer().start();
		}
	}

	@Test
	public void newAddressThenSavedAddressOrders() throws Exception {
		String code = logIn("dan@shop.example");
		putInCart("3", "智能手机 3 号", "1199.00");
		// Id 37 put in twice becomes a single line with goods_count 2, which is checked below as
		// the second of the two goods lines.
		putInCart("37", "坚果礼盒", "59.00");
		putInCart("37", "坚果礼盒", "59.00");
		GenerateBillAct bill = bill();
		bill.submitOrder$Click(null);
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

		// Add opens the new-address form. The following submits check name, phone and address in
		// turn, and each missing field gives its own toast. The company field becomes the invoice
		// title.
		bill.findViewById(R.id.congigneeAddBtn).performClick();
		fill(bill, R.id.nameEdit, "丹");
		bill.submitOrder$Click(null);
		assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
		fill(bill, R.id.phoneEdit, "13800000000");
		bill.submitOrder$Click(null);
		assertEquals("请输入收货地址", ShadowToast.getTextOfLatestToast());
		fill(bill, R.id.addressEdit, "北京市海淀区1号");
		fill(bill, R.id.companyEdit, "某某公司");
		bill.submitOrder$Click(null);
		await("the order", bill::isFinishing);

		List<JSONObject> orders = shop.orders(code);
		assertEquals(1, orders.size());
		JSONObject order = orders.get(0);
		assertEquals("某某公司", order.getString("invoice"));
		assertEquals("丹", order.getJSONObject("receiving_info").getString("consignee"));
		// goodsList keeps the cart's order: index 1 holds id 37 with count 2, after id 3 with
		// count 1.
		assertEquals(2, order.getJSONArray("goodsList").length());
		assertEquals(2, order.getJSONArray("goodsList").getJSONObject(1).getInt("goods_count"));
		assertTrue(new CartDB(bill).queryCarts().isEmpty());
		Intent pay = started(bill);
		assertEquals(GoPayActivity.class.getName(), pay.getComponent().getClassName());
		// The orderResult extra is the server's whole JSON answer, and its result.id must match
		// the stored order's id.
		assertEquals(order.getString("id"), new JSONObject(pay.getStringExtra("orderResult"))
				.getJSONObject("result").getString("id"));

		// the new address is saved: the next order picks it, with a personal invoice
		putInCart("1", "智能手机 1 号", "999.00");
		// The address saved with the first order is listed first here. Clicking it selects it, and
		// personBtn sets a personal invoice.
		GenerateBillAct again = bill();
		LinearLayout addresses = (LinearLayout) again.findViewById(R.id.addressListLayout);
		assertEquals("北京市海淀区1号",
				((TextView) addresses.getChildAt(0).findViewById(R.id.consigneeAddress)).getText().toString());
		addresses.getChildAt(0).performClick();
		again.findViewById(R.id.personBtn).performClick();
		again.submitOrder$Click(null);
		await("the second order", again::isFinishing);
		// get(0) is now the second order, as its invoice shows, so the server lists the newest
		// order first.
		JSONObject second = shop.orders(code).get(0);
		assertEquals("个人", second.getString("invoice"));
		// The phone saved with the address is sent under the key "Phone", with a capital P.
		assertEquals("13800000000", second.getJSONObject("receiving_info").getString("Phone"));
		assertEquals("1", second.getJSONArray("goodsList").getJSONObject(0).getString("goods_id"));
	}
}
