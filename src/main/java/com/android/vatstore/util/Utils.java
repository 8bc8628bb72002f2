/*
 * Static helpers shared across screens: a network check, dp-to-px rounding, a countdown formatter,
 * hiding the soft keyboard and recompressing an image file to JPEG. urlCache is a synchronized set
 * of picture URLs that several loader threads can add to and test.
 */
package com.android.vatstore.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 通用工具类
 */
public class Utils {

	/** 正在下载或已下载的图片地址，图片加载线程共用 */
	public static Set<String> urlCache = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and the absence of an active network both yield false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5 +
		// 0.5 = 5, where plain truncation would give 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 把剩余毫秒数格式化为倒计时文字，如 "1天02:03:04"，不足一天为 "02:03:04"
	 */
	public static String formateTime(long millis) {
		// Negative spans clamp to 0. Example: 93784000 ms is 93784 s, which is 1 day with 7384 s
		// left, and 7384 s breaks down into 2 h, 3 min and 4 s.
		long seconds = Math.max(millis, 0) / 1000;
		long days = seconds / 86400;
		String time = String.format("%02d:%02d:%02d", seconds % 86400 / 3600,
				seconds % 3600 / 60, seconds % 60);
		return days > 0 ? days + "天" + time : time;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideInputMethod(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Does nothing when no view has focus, because the window token is taken from the
			// focused view.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 读取图片并压缩为JPEG，返回压缩后的字节
	 */
	public static byte[] getCompressImage(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality is 80 of 100; the bitmap is recycled right after compressing, so only the bytes
		// remain.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		bitmap.recycle();
		return out.toByteArray();
	}
}
