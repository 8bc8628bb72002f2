/*
 * A ListView that watches its own scrolling and calls OnLoadListener.onLoad() when the last data
 * row comes into view. A hidden foot_view footer is added at construction for callers to show
 * while loading. lastVisible keeps the previous answer, so onLoad fires only on the change from
 * not shown to shown, and not on every scroll event while the end stays on screen.
 */
package com.android.vatstore.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.vatstore.R;

/**
 * 带"加载更多"底部视图的ListView：最后一行滚动进入可见区域时回调OnLoadListener.onLoad()
 */
public class ListViewEx extends ListView implements AbsListView.OnScrollListener {

	private View footView;
	private OnLoadListener loadListener;
	private OnRefreshListener refreshListener;
	/** 上次滚动时最后一行是否已可见 */
	private boolean lastVisible;

	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		footView = LayoutInflater.from(context).inflate(R.layout.foot_view, this, false);
		footView.setVisibility(View.GONE);
		// Passing isSelectable as false keeps the footer from being clicked or selected like a
		// row; it still counts in totalItemCount, which onScroll subtracts.
		addFooterView(footView, null, false);
		// The list listens to itself, so a caller that sets another OnScrollListener replaces this
		// one and loading stops.
		setOnScrollListener(this);
	}

	public View getFootView() {
		return footView;
	}

	public void setonLoadListener(OnLoadListener listener) {
		this.loadListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int rows = totalItemCount - getFooterViewsCount();
		// Example: 1 header, 20 rows and a footer give totalItemCount 22 and rows 21, and first 15
		// with 6 visible gives 15 + 6 = 21 >= 21, which counts as the end. Requiring rows to
		// exceed the header count keeps a list holding only its header and footer from firing.
		boolean visible = rows > getHeaderViewsCount()
				&& firstVisibleItem + visibleItemCount >= rows;
		if (visible && !lastVisible && loadListener != null) {
			loadListener.onLoad();
		}
		lastVisible = visible;
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public interface OnRefreshListener {
	}
}
