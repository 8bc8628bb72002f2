/*
 * Checks GoPayActivity, which shows an order and starts its payment. Orders are submitted straight
 * to the shop with ask. The screen is opened either with the whole answer as "orderResult", or
 * with only its id as "orderNumber", in which case it loads the order itself.
 * PayTask.setPaidForTest decides whether a payment reports success, and the @After method sets it
 * back so that each test starts unpaid.
 */
package com.android.vatstore.ui.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.vatstore.R;
import com.android.vatstore.ShopSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoPayActivityTest extends ShopSupport {

	/**
	 * Builds the form body by hand with a price of 0.01 and one goods line for id 2 with count 3.
	 * The goods and receiving_info JSON are URL-encoded as UTF-8. Returns the answer's JSON text,
	 * whose result.id is the new order's number.
	 */
	private static String order(String code) throws Exception {
		return ask("action=submitOrder", "code=" + code + "&price=0.01&invoice=%E4%B8%AA%E4%BA%BA"
				+ "&goods=" + java.net.URLEncoder.encode("[{\"goods_id\":\"2\",\"price\":\"1099.00\",\"goods_count\":\"3\"}]", "UTF-8")
				+ "&receiving_info=" + java.net.URLEncoder.encode(
						"{\"consignee\":\"伊娃\",\"phone\":\"13900000000\",\"address\":\"上海市1号\"}", "UTF-8"))
				.toString();
	}

	private static GoPayActivity open(Intent intent) {
		return open(GoPayActivity.class, intent);
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@After
	public void unpaid() {
		PayTask.setPaidForTest(false);
	}

	@Test
	public void showsTheSubmittedOrderAndPaymentIsLeftUnpaid() throws Exception {
		String answer = order(logIn("eva@shop.example"));
		String id = new JSONObject(answer).getJSONObject("result").getString("id");
		GoPayActivity pay = open(new Intent(RuntimeEnvironment.getApplication(), GoPayActivity.class)
				.putExtra("orderResult", answer));
		assertEquals("订单号：" + id, text(pay, R.id.order_number));
		assertEquals("收货人：伊娃", text(pay, R.id.order_consignee));
		assertEquals("联系电话：13900000000", text(pay, R.id.order_phone));
		assertEquals("收货地址：上海市1号", text(pay, R.id.order_address));
		assertEquals("发票抬头：个人", text(pay, R.id.order_bill));
		// The amount due is the submitted price of 0.01, not 1099.00 × 3.
		assertEquals("应付金额：￥0.01", text(pay, R.id.orderMoney));
		LinearLayout goods = (LinearLayout) pay.findViewById(R.id.goodsForm);
		// The single goods line gives one row in goodsForm, and that row shows the count 3.
		assertEquals(1, goods.getChildCount());
		assertEquals("3", ((TextView) goods.getChildAt(0).findViewById(R.id.form_goods_count)).getText().toString());

		// Without setPaidForTest(true), the payment answers with the failure toast.
		pay.goPay$Click(null);
		await("the payment's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anOrderLoadedByNumberCanBePaid() throws Exception {
		String id = new JSONObject(order(logIn("fay@shop.example"))).getJSONObject("result").getString("id");
		GoPayActivity pay = open(new Intent(RuntimeEnvironment.getApplication(), GoPayActivity.class)
				.putExtra("orderNumber", id));
		// Opened by number, the screen fills in only after loading, so the order number is
		// awaited. The total then reads the order's 0.01.
		await("the order", () -> text(pay, R.id.order_number).equals("订单号：" + id));
		assertEquals("订单总额：￥0.01", text(pay, R.id.orderAllMoney));

		PayTask.setPaidForTest(true);
		pay.goPay$Click(null);
		await("the payment's answer", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
