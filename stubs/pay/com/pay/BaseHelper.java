/*
 * Part of the payment SDK stand-in: shows a message in an alert dialog.
 */
package com.pay;

import android.app.Activity;
import android.app.AlertDialog;

public class BaseHelper {

	public static void showDialog(Activity context, String title, String message, int icon) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title)
				.setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}
}
