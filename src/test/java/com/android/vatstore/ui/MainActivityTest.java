/*
 * Checks MainActivity's bottom bar. Clicking a tab layout switches the TabHost's current tag and
 * moves the selected state to that layout. The account tab starts LoginAct instead of switching
 * when nobody is logged in, a new intent with "sale" set to true opens the sales tab, and Back
 * raises an exit dialog without finishing. Unlike the other screen tests, this class does not
 * extend ShopSupport.
 */
package com.android.vatstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.android.vatstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void bottomBarSwitchesTabsAndBackAsksToExit() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("home", main.getTabHost().getCurrentTabTag());
		assertTrue(main.findViewById(R.id.home_layout).isSelected());

		main.findViewById(R.id.sort_layout).performClick();
		assertEquals("sort", main.getTabHost().getCurrentTabTag());
		assertTrue(main.findViewById(R.id.sort_layout).isSelected());
		assertFalse(main.findViewById(R.id.home_layout).isSelected());
		// The sort tab also makes its pressed-state image visible.
		assertEquals(View.VISIBLE, main.findViewById(R.id.sortPressIv).getVisibility());

		main.findViewById(R.id.cart_layout).performClick();
		assertEquals("cart", main.getTabHost().getCurrentTabTag());
		assertTrue(main.findViewById(R.id.cart_layout).isSelected());

		// account without login asks for login instead of switching
		main.findViewById(R.id.account_layout).performClick();
		assertEquals("cart", main.getTabHost().getCurrentTabTag());
		assertEquals(LoginAct.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// onNewIntent is called directly, as when the running activity is handed a new intent.
		main.onNewIntent(new Intent(main, MainActivity.class).putExtra("sale", true));
		assertEquals("sales", main.getTabHost().getCurrentTabTag());

		// Back alone only shows the dialog, so the activity must not be finishing while the dialog
		// is open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(main.isFinishing());
	}
}
