/*
 * Follows a sale from SalesListAct through SalesDetailAct to ProductDetailAct. The list holds
 * three sales plus a footer, and tapping one passes its id and name on. The detail screen shows
 * that name as its title and lists the sale's goods between a header and a footer. Tapping one of
 * those goods starts the product screen with its id.
 */
package com.android.vatstore.ui.sales;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vatstore.R;
import com.android.vatstore.ShopSupport;
import com.android.vatstore.ui.product.ProductDetailAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SalesActsTest extends ShopSupport {

	@Test
	public void aSaleShowsItsGoodsAndATapOpensOne() {
		SalesListAct sales = Robolectric.buildActivity(SalesListAct.class).setup().get();
		ListView list = (ListView) sales.findViewById(R.id.sales_listView);
		await("the sales", () -> list.getAdapter() != null);
		assertEquals(3, list.getCount() - 1);
		// Position 1 is the second sale, whose id is 2.
		list.performItemClick(null, 1, 1);
		Intent detailIntent = started(sales);
		assertEquals("2", detailIntent.getStringExtra("id"));
		assertEquals("冬季服装特卖", detailIntent.getStringExtra("name"));

		SalesDetailAct detail = open(SalesDetailAct.class, detailIntent);
		ListView goods = (ListView) detail.findViewById(R.id.sales_detail_listView);
		TextView title = (TextView) detail.findViewById(R.id.sales_detail_list_item_tv);
		await("the sale", () -> goods.getAdapter() != null && title.getText().length() > 0);
		assertEquals("冬季服装特卖", title.getText().toString());
		// header, two goods, footer
		assertEquals(4, goods.getCount());
		// Position 2 is the second of the two goods, because position 0 is the header.
		goods.performItemClick(null, 2, 2);
		Intent product = started(detail);
		assertEquals(ProductDetailAct.class.getName(), product.getComponent().getClassName());
		assertEquals("36", product.getStringExtra("id"));
	}
}
