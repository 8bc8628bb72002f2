/*
 * Checks SeckillAct's list of timed sales. It covers a first page of 20 rows, a remaining-time
 * label on each row that counts down, a second page loaded at the end, and the buy button that
 * opens ProductDetailAct with the row's seckill price. Destroying the activity must cancel its
 * mTimer, and a recycled row without pictures must not keep the previous picture.
 */
package com.android.vatstore.ui.seckill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vatstore.R;
import com.android.vatstore.ShopSupport;
import com.android.vatstore.ui.product.ProductDetailAct;

import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SeckillActTest extends ShopSupport {

	@Test
	public void seckillRowsCountDownPageAndOpenTheProduct() throws Exception {
		ActivityController<SeckillAct> controller = Robolectric.buildActivity(SeckillAct.class).setup();
		SeckillAct seckill = controller.get();
		ListView list = (ListView) seckill.findViewById(R.id.seckill_listView);
		await("the first page", () -> list.getAdapter() != null);
		assertEquals(20, list.getCount() - 1);
		View row = list.getChildAt(0);
		String time = ((TextView) row.findViewById(R.id.seckill_sytime)).getText().toString();
		// the first seckill started an hour ago and ends in an hour
		assertTrue(time, time.matches("剩余时间：00:5\\d:[0-5]\\d"));
		assertEquals("秒杀价：￥599.00", ((TextView) row.findViewById(R.id.seckill_price)).getText().toString());
		// Sleeping past one second gives the countdown time to tick, so the label must come to
		// differ from the value read above.
		Thread.sleep(1100);
		await("the countdown", () -> !time.equals(
				((TextView) list.getChildAt(0).findViewById(R.id.seckill_sytime)).getText().toString()));

		scrollToEnd(list);
		await("the second page", () -> list.getCount() - 1 == 25);

		list.getChildAt(0).findViewById(R.id.seckillBtn).performClick();
		Intent product = started(seckill);
		assertEquals(ProductDetailAct.class.getName(), product.getComponent().getClassName());
		String id = product.getStringExtra("id");
		// Seckill prices rise by 100 per product id: id 1 gives 599.00, and id 3 would give
		// 799.00.
		assertEquals((599 + 100 * (Integer.parseInt(id) - 1)) + ".00", product.getStringExtra("seckillPrice"));

		// leaving the screen stops its countdown timer
		controller.destroy();
		// A cancelled java.util.Timer throws IllegalStateException on schedule, so the throw
		// proves that destroy cancelled mTimer.
		assertThrows(IllegalStateException.class, () -> seckill.mTimer.schedule(new TimerTask() {
			public void run() {
			}
		}, 1000));
	}

	@Test
	public void aRecycledRowWithoutPicturesDropsTheOldPicture() {
		SeckillAct seckill = Robolectric.buildActivity(SeckillAct.class).setup().get();
		ListView list = (ListView) seckill.findViewById(R.id.seckill_listView);
		await("the first page", () -> list.getAdapter() != null);
		assertRecycledRowDropsPicture(list, R.id.seckill_thumbnail);
	}
}
