/*
 * A ScrollView that never scrolls itself to bring a focused or requested child rectangle on
 * screen, because that delta is always 0; explicit calls such as fullScroll still move it.
 */
package com.android.vatstore.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 首页的滚动容器：里面的GridView获得焦点时不自动滚动，页面停在用户滚到的位置（fullScroll仍然有效）
 */
public class ScrollViewEx extends ScrollView {

	public ScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		return 0;
	}
}
