/*
 * Opens HomePageAct against ShopServer and checks its posters, its three goods grids and the
 * seckill teaser, then what taps, the search button and the more button start. openHome waits
 * until the new goods grid has items and the poster pager has an adapter, so each test begins with
 * both answers handled. Started activities are taken from the shadow one at a time, and null means
 * nothing was started since the last call.
 */
package com.android.vatstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vatstore.R;
import com.android.vatstore.ShopSupport;
import com.android.vatstore.bean.PosterItem;
import com.android.vatstore.ui.product.ProductDetailAct;
import com.android.vatstore.ui.seckill.SeckillAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomePageActTest extends ShopSupport {
	private HomePageAct home;

	@Before
	public void openHome() {
		home = Robolectric.buildActivity(HomePageAct.class).setup().get();
		// The other grids and the seckill texts are read without waiting, so they must already be
		// filled once these two are.
		await("the home data", () -> grid(R.id.newGv).getCount() > 0
				&& ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter() != null);
	}

	private GridView grid(int id) {
		return (GridView) home.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void showsPostersGridsAndATickingSeckillTeaser() throws Exception {
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.circleImagesGroup);
		// One dot per poster, three posters in all; the selected dot follows the pager's current
		// item.
		assertEquals(3, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());
		((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
		assertTrue(dots.getChildAt(1).isSelected());
		assertTrue(!dots.getChildAt(0).isSelected());

		assertEquals(6, grid(R.id.cuxiaoGv).getCount());
		assertEquals(6, grid(R.id.hotGv).getCount());
		assertEquals(6, grid(R.id.newGv).getCount());
		assertEquals("轻薄笔记本", name(grid(R.id.cuxiaoGv).getItemAtPosition(0)));

		assertEquals("智能手机 1 号", text(R.id.miaoshaName));
		assertEquals("599.00", text(R.id.miaoshaPrice));
		assertEquals("999.00", text(R.id.marketPrice));
		// the first seckill started an hour ago and ends in an hour
		String time = text(R.id.miaoshaTime);
		// With just under an hour left the text reads 00:59:ss or lower; allowing any minute in
		// the 50s lets a slow start still pass, and a leading day count would fail the pattern.
		assertTrue(time, time.matches("00:5\\d:[0-5]\\d"));
		Thread.sleep(1100);
		// Sleeping past a second lets the countdown tick; equal-length time strings compare as
		// text, so a later reading sorts lower.
		await("the countdown", () -> text(R.id.miaoshaTime).compareTo(time) < 0);
	}

	private static String name(Object item) {
		return ((com.android.vatstore.bean.SalesItem) item).getName();
	}

	@Test
	public void tapsOpenProductsAndAShowPosterOpensNothing() {
		GridView hot = grid(R.id.hotGv);
		// Position 1 with id 1 and a null view, as the grid would report a tap on its second cell.
		hot.performItemClick(null, 1, 1);
		Intent product = started(home);
		assertEquals(ProductDetailAct.class.getName(), product.getComponent().getClassName());
		assertEquals(((com.android.vatstore.bean.SalesItem) hot.getItemAtPosition(1)).getId(),
				product.getStringExtra("id"));

		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		View goodsPoster = null, showPoster = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each pager page carries its PosterItem under the R.string.poster tag key; type
			// "show" marks the poster that opens nothing, and the others are told apart by
			// target_id.
			PosterItem item = (PosterItem) pager.getChildAt(i).getTag(R.string.poster);
			if ("show".equals(item.getType())) {
				showPoster = pager.getChildAt(i);
			} else if ("3".equals(item.getTarget_id())) {
				goodsPoster = pager.getChildAt(i);
			}
		}
		goodsPoster.performClick();
		// The goods poster's target_id becomes the id extra of the product screen it starts.
		assertEquals("3", started(home).getStringExtra("id"));
		showPoster.performClick();
		assertNull(started(home));

		((View) home.findViewById(R.id.miaoshaImg).getParent()).performClick();
		assertEquals(SeckillAct.class.getName(), started(home).getComponent().getClassName());
	}

	@Test
	public void searchAndMoreStartTheirScreens() {
		home.searchBtn$Click(null);
		// An empty keyword only shows this toast and starts nothing.
		assertEquals("关键词不能为空！", ShadowToast.getTextOfLatestToast());
		assertNull(started(home));

		((EditText) home.findViewById(R.id.searchEdit)).setText("手机");
		home.searchBtn$Click(null);
		Intent search = started(home);
		assertEquals(SearchAct.class.getName(), search.getComponent().getClassName());
		// The typed keyword passes through unchanged as the query extra.
		assertEquals("手机", search.getStringExtra("query"));

		home.saleMoreBtn$Click(null);
		Intent more = started(home);
		assertEquals(MainActivity.class.getName(), more.getComponent().getClassName());
		assertTrue(more.getBooleanExtra("sale", false));
		// CLEAR_TOP brings an existing MainActivity forward and closes the activities above it,
		// instead of stacking a new one.
		assertNotEquals(0, more.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
