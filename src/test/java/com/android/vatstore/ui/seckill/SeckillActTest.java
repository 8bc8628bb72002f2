package com.android.vatstore.ui.seckill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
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
public class SeckillActTest extends ShopSupport {

	@Test
	public void seckillRowsCountDownPageAndOpenTheProduct() throws Exception {
		SeckillAct seckill = Robolectric.buildActivity(SeckillAct.class).setup().get();
		ListView list = (ListView) seckill.findViewById(R.id.seckill_listView);
		await("the first page", () -> list.getAdapter() != null);
		assertEquals(20, list.getCount() - 1);
		View row = list.getChildAt(0);
		String time = ((TextView) row.findViewById(R.id.seckill_sytime)).getText().toString();
		assertTrue(time, time.matches("剩余时间：0[12]:[0-5]\\d:[0-5]\\d"));
		assertEquals("秒杀价：￥599.00", ((TextView) row.findViewById(R.id.seckill_price)).getText().toString());
		Thread.sleep(1100);
		await("the countdown", () -> !time.equals(
				((TextView) list.getChildAt(0).findViewById(R.id.seckill_sytime)).getText().toString()));

		scrollToEnd(list);
		await("the second page", () -> list.getCount() - 1 == 25);

		list.getChildAt(0).findViewById(R.id.seckillBtn).performClick();
		Intent product = started(seckill);
		assertEquals(ProductDetailAct.class.getName(), product.getComponent().getClassName());
		String id = product.getStringExtra("id");
		assertEquals((599 + 100 * (Integer.parseInt(id) - 1)) + ".00", product.getStringExtra("seckillPrice"));
	}
}
