/*
 * Shows the subcategories passed in through the intent and opens SortListAct for the one tapped.
 * initData copies the serialized "sortItem" list into sortList and binds a SortListAdapter, and
 * the item listener reads the id and name at the tapped position from sortList. Children are
 * started with request code 0, and a BACK_HOME result from them does what the home button does: it
 * brings MainActivity forward with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
 */
package com.android.vatstore.ui.sort;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vatstore.Constants;
import com.android.vatstore.R;
import com.android.vatstore.bean.SortItem;
import com.android.vatstore.ui.MainActivity;

import java.util.ArrayList;

/**
 * 该类实现商品二级目录列表
 */
public class SortSecondAct extends Activity {
	SortSecondAct instance;
	ListView listView;
	RelativeLayout sortBar;
	TextView sortBarTitle;
	ArrayList<SortItem> sortList;
	SortListAdapter adapter;
	RelativeLayout backLayout;
	RelativeLayout homeLayout;
	int page = 1;
	boolean isLoadMoreing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort);
		instance = this;
		// initMainViews must run first because initListener and initData use listView and
		// sortBarTitle.
		initMainViews();
		initListener();
		initData();
	}

	private void initListener() {
		listView.setOnItemClickListener(itemListener);
	}

	/**
	 * 初始化Data，将传递过来的二级分类数据列表传递给adapter。绑定listView
	 */
	private void initData() {
		Intent intent = getIntent();
		sortList = new ArrayList<SortItem>();
		ArrayList<SortItem> data = (ArrayList<SortItem>) intent
				.getSerializableExtra("sortItem");
		String name = intent.getStringExtra("name");
		// A missing or empty list leaves the ListView without an adapter, and the title is only
		// set when data is present.
		if (data != null && !data.isEmpty()) {
			sortList.addAll(data);
			adapter = new SortListAdapter(listView, data, instance);
			listView.setAdapter(adapter);
			if (name != null) {
				sortBarTitle.setText("商品分类:" + name);
			}
		}
	}

	private void initMainViews() {
		listView = (ListView) findViewById(R.id.sort_listView);
		sortBar = (RelativeLayout) findViewById(R.id.classify_layout);
		backLayout = (RelativeLayout) findViewById(R.id.header_title_back);
		homeLayout = (RelativeLayout) findViewById(R.id.header_title_home);
		sortBar.setVisibility(View.VISIBLE);
		backLayout.setVisibility(View.VISIBLE);
		homeLayout.setVisibility(View.VISIBLE);
		sortBarTitle = (TextView) findViewById(R.id.classify_title_tv);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// BACK_HOME comes from SortListAct when home was pressed deeper in the stack; any other
		// result code simply returns to this list.
		if (requestCode == 0) {
			if (resultCode != 0) {
				if (resultCode == Constants.BACK_HOME) {
					Intent intent = new Intent(instance, MainActivity.class);
					// CLEAR_TOP finishes the activities above an existing MainActivity in the
					// task, so the whole category chain closes.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	/**
	 * 点击home按钮事件监听，返回主页,销毁当前Activity
	 * 
	 * @param v
	 */
	public void homeClick(View v) {
		Intent intent = new Intent(instance, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Finishes with RESULT_CANCELED, which the caller receives as result code 0.
	 */
	public void backClick(View v) {
		finish();
	}

	/**
	 * 列表Item监听,点击打开该分类的商品列表，并传递商品分类ID
	 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			// The list has no header, so position maps straight to sortList.
			if (sortList != null && !sortList.isEmpty()) {
				String sortId = sortList.get(position).getId();
				if (sortId != null) {
					Intent intent = new Intent(instance, SortListAct.class);
					System.out.println(sortId);
					intent.putExtra("id", sortId);
					intent.putExtra("name", sortList.get(position).getName());
					// Request code 0 is the one onActivityResult checks for a BACK_HOME result.
					startActivityForResult(intent, 0);
				}
			}
		}
	};

	/**
	 * Only delegates to the base class.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
