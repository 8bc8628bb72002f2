/*
 * Opens ProductDetailAct for a product id with an optional "seckillPrice" extra and waits until
 * the name has loaded from the shop. It checks the shown name, description, price and three
 * pictures, and that tapping a picture shows a dialog. Each add-to-cart press goes to CartDB: the
 * first makes a row with count 1 and the second raises that same row to 2.
 */
package com.android.vatstore.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vatstore.R;
import com.android.vatstore.ShopSupport;
import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.database.CartDB;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailActTest extends ShopSupport {

	private ProductDetailAct product(String id, String seckillPrice) {
		ProductDetailAct act = open(ProductDetailAct.class, new Intent(RuntimeEnvironment.getApplication(),
				ProductDetailAct.class).putExtra("id", id).putExtra("seckillPrice", seckillPrice));
		// A non-empty name field is taken as the sign that the product has arrived.
		await("the product", () -> text(act, R.id.product_detail_name_tv).length() > 0);
		return act;
	}

	private static String text(ProductDetailAct act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheProductAndAddsItToTheCart() {
		ProductDetailAct act = product("3", null);
		assertEquals("智能手机 3 号", text(act, R.id.product_detail_name_tv));
		assertEquals("第3款智能手机，大屏长续航", text(act, R.id.product_detail_content_tv));
		// Without a seckill price, the plain price appears in the seckill price field with no
		// label.
		assertEquals("￥1199.00", text(act, R.id.product_seckill_money_tv));
		LinearLayout pictures = (LinearLayout) act.findViewById(R.id.product_detail_image_layout);
		assertEquals(3, pictures.getChildCount());
		pictures.getChildAt(1).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		act.addCartClick(null);
		ArrayList<SalesItem> cart = new CartDB(act).queryCarts();
		assertEquals(1, cart.size());
		assertEquals("3", cart.get(0).getId());
		assertEquals(1, cart.get(0).getCount());
		act.addCartClick(null);
		assertEquals(2, new CartDB(act).queryCarts().get(0).getCount());
	}

	@Test
	public void aSeckillPriceStandsBesideThePrice() {
		ProductDetailAct act = product("1", "599.00");
		// With a seckill price, the seckill field shows the label and the 599.00 passed in, and
		// the normal 999.00 moves to the plain price field.
		assertEquals("秒杀价：￥599.00", text(act, R.id.product_seckill_money_tv));
		assertEquals("￥999.00", text(act, R.id.product_detail_money_tv));
	}
}
