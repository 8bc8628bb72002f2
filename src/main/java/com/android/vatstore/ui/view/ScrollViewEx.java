package com.android.vatstore.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 首页的滚动容器
 */
public class ScrollViewEx extends ScrollView {

	public ScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
