/*
 * Feeds a ListView one row per SortItem, showing only its name in the sort_list_item layout's text
 * view. A row is inflated only when the list offers no recycled view, and every call sets the text
 * again, so a reused row never keeps an old name. The adapter reads the caller's list itself, so
 * later edits to it show once the list is told its data changed.
 */
package com.android.vatstore.ui.sort;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vatstore.R;
import com.android.vatstore.bean.SortItem;

import java.util.ArrayList;

/**
 * 分类列表适配器：每行显示一个分类名称
 */
public class SortListAdapter extends BaseAdapter {

	ListView listView;
	ArrayList<SortItem> data;
	Activity instance;

	public SortListAdapter(ListView listView, ArrayList<SortItem> data,
			Activity instance) {
		this.listView = listView;
		this.data = data;
		this.instance = instance;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Inflating with the parent but attachToRoot false gives the row its layout params
			// while leaving it to the list to add the row.
			view = instance.getLayoutInflater().inflate(R.layout.sort_list_item, parent, false);
		}
		TextView nameTv = (TextView) view.findViewById(R.id.sort_list_item_tv);
		nameTv.setText(data.get(position).getName());
		return view;
	}
}
