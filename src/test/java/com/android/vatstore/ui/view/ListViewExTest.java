/*
 * Checks when ListViewEx calls its load listener. It fires once when the last of 30 rows scrolls
 * into view and not again while the list stays at the end. It fires once more only after new rows
 * push the end out of view and the end is reached again. The list comes from the seckill layout
 * and is filled with a plain ArrayAdapter, so this class does not extend ShopSupport.
 */
package com.android.vatstore.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.android.vatstore.R;
import com.android.vatstore.ShopSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListViewExTest {

	@Test
	public void onLoadComesOnlyWhenTheLastRowComesIntoView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.activity_seckill);
		ListViewEx list = (ListViewEx) activity.findViewById(R.id.seckill_listView);
		// A one-element array lets the lambda count calls, because a captured local must be
		// effectively final.
		int[] loads = { 0 };
		list.setonLoadListener(() -> loads[0]++);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 30; i++) {
			rows.add("row " + i);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows);
		list.setAdapter(adapter);
		ShopSupport.await("the rows", () -> list.getChildCount() > 0);
		assertEquals(0, loads[0]);

		ShopSupport.scrollToEnd(list);
		assertEquals(1, loads[0]);
		// staying at the end asks no more
		ShopSupport.scrollToEnd(list);
		assertEquals(1, loads[0]);

		for (int i = 30; i < 60; i++) {
			adapter.add("row " + i);
		}
		// Waits until the list has taken the 30 new rows and its last visible position is below
		// 40, so the end is out of view again. Adding rows by itself triggers no load.
		ShopSupport.await("the new rows", () -> list.getLastVisiblePosition() < 40);
		assertEquals(1, loads[0]);
		ShopSupport.scrollToEnd(list);
		assertEquals(2, loads[0]);
	}
}
