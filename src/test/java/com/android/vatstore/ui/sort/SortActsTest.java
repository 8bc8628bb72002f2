/*
 * Walks the category screens. SortFirstListAct lists three top categories, and tapping one opens
 * SortSecondAct with its children. A child opens SortListAct with the child's id and name.
 * SortListAct fills a grid of 6 goods and a ListViewEx that pages from 20 to 26 rows, then gets an
 * empty page that raises a toast and hides the footer. homeClick ends with result code 5, and
 * SortSecondAct answers that result by starting MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.android.vatstore.ui.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vatstore.R;
import com.android.vatstore.ShopSupport;
import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.ui.MainActivity;
import com.android.vatstore.ui.product.ProductDetailAct;
import com.android.vatstore.ui.view.ListViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SortActsTest extends ShopSupport {

	@Test
	public void categoriesLeadToTheGoodsOfOneAndBackHome() {
		SortFirstListAct first = Robolectric.buildActivity(SortFirstListAct.class).setup().get();
		ListView tops = (ListView) first.findViewById(R.id.sort_listView);
		await("the categories", () -> tops.getAdapter() != null);
		assertEquals(3, tops.getCount());
		tops.performItemClick(null, 0, 0);

		// The intent started by the tapped category is handed to open, so the chain runs from
		// screen to screen without a real activity stack.
		SortSecondAct second = open(SortSecondAct.class, started(first));
		assertEquals("商品分类:数码", ((TextView) second.findViewById(R.id.classify_title_tv)).getText().toString());
		ListView children = (ListView) second.findViewById(R.id.sort_listView);
		assertEquals(3, children.getCount());
		children.performItemClick(null, 0, 0);
		Intent listIntent = started(second);
		assertEquals("11", listIntent.getStringExtra("id"));
		assertEquals("手机", listIntent.getStringExtra("name"));

		SortListAct list = open(SortListAct.class, listIntent);
		ListViewEx goods = (ListViewEx) list.findViewById(R.id.sort_list_listView);
		GridView grid = (GridView) list.findViewById(R.id.gridView);
		await("the category's goods", () -> goods.getAdapter() != null && grid.getAdapter() != null);
		assertEquals(6, grid.getCount());
		// the list's count holds its header and footer
		assertEquals(20, goods.getCount() - 2);
		scrollToEnd(goods);
		await("the second page", () -> goods.getCount() - 2 == 26);
		scrollToEnd(goods);
		// A third scroll finds no more goods. The toast appears and the footer is hidden so that
		// no further load is shown.
		await("the empty page", () -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, goods.getFootView().getVisibility());

		// Position 1 is the first goods row after the header, which is product 1.
		goods.performItemClick(null, 1, 1);
		assertEquals("1", started(list).getStringExtra("id"));
		grid.performItemClick(null, 2, 2);
		Intent fromGrid = started(list);
		assertEquals(ProductDetailAct.class.getName(), fromGrid.getComponent().getClassName());
		assertEquals(((SalesItem) grid.getItemAtPosition(2)).getId(), fromGrid.getStringExtra("id"));

		list.homeClick(null);
		assertEquals(5, shadowOf(list).getResultCode());
		// receiveResult feeds result code 5 back as if SortListAct had returned, and that is what
		// sends the second screen home.
		shadowOf(second).receiveResult(listIntent, 5, null);
		Intent home = started(second);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The clear-top flag is checked as a single bit within the flags.
		assertNotEquals(0, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
