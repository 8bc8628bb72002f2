/*
 * Opens SearchAct with a "query" extra and checks it against the shop's search results. The first
 * page shows 20 rows with a total count of 26, and scrolling to the end loads a second page.
 * Tapping a row starts ProductDetailAct with that item's id. A recycled row without pictures drops
 * its stale picture, and an empty search box raises only a toast.
 */
package com.android.vatstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vatstore.R;
import com.android.vatstore.ShopSupport;
import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.ui.product.ProductDetailAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActTest extends ShopSupport {

	/**
	 * The query goes in as an extra, so the screen runs its search on start without any typing.
	 */
	private SearchAct search(String query) {
		return open(SearchAct.class, new Intent(RuntimeEnvironment.getApplication(), SearchAct.class)
				.putExtra("query", query));
	}

	@Test
	public void searchPagesAndOpensAProduct() {
		SearchAct search = search("手机");
		ListView list = (ListView) search.findViewById(R.id.searchListView);
		await("the first page", () -> list.getAdapter() != null);
		assertEquals("共找到26件商品",
				((TextView) search.findViewById(R.id.searchCount)).getText().toString());
		// the list's own count holds the footer
		assertEquals(20, list.getCount() - 1);

		scrollToEnd(list);
		await("the second page", () -> list.getCount() - 1 == 26);

		// Position 21 is the 22nd item, which can only be on the second page because the first
		// held 20. Its name confirms it is number 22.
		list.performItemClick(null, 21, 21);
		Intent product = started(search);
		assertEquals(ProductDetailAct.class.getName(), product.getComponent().getClassName());
		assertEquals(((SalesItem) list.getItemAtPosition(21)).getId(), product.getStringExtra("id"));
		assertEquals("智能手机 22 号", ((SalesItem) list.getItemAtPosition(21)).getName());
	}

	@Test
	public void aRecycledRowWithoutPicturesDropsTheOldPicture() {
		SearchAct search = search("手机");
		ListView list = (ListView) search.findViewById(R.id.searchListView);
		await("the first page", () -> list.getAdapter() != null);
		assertRecycledRowDropsPicture(list, R.id.product_list_item_img);
	}

	@Test
	public void anEmptyBoxGivesAToast() {
		SearchAct search = search("手机");
		((EditText) search.findViewById(R.id.searchEdit)).setText("");
		// An empty box must stop before any activity is started, so started returns null.
		search.searchBtn$Click(null);
		assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(started(search));
	}
}
