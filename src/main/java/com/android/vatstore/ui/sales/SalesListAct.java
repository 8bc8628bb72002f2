/*
 * Shows the list of promotions; tapping one opens SalesDetailAct with its id and name. onCreate
 * sets up the views and NetWorkUtils and, only when the network is available, shows a progress
 * dialog and issues one GET. The success and failure callbacks post messages to the handler. On a
 * non-empty response the handler appends the parsed items to salesList and installs a new
 * SalesListAdapter over that whole list. Item clicks and the load listener work from the same
 * salesList and flags that the handler updates.
 */
package com.android.vatstore.ui.sales;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vatstore.CallBackID;
import com.android.vatstore.R;
import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.listenerEx.OnDataCallBack;
import com.android.vatstore.ui.view.ListViewEx;
import com.android.vatstore.util.JsonUtils;
import com.android.vatstore.util.NetWorkUtils;
import com.android.vatstore.util.Utils;

import java.util.ArrayList;

public class SalesListAct extends Activity implements OnDataCallBack {

	/**
	 * Set to this in onCreate so the anonymous handler and listeners have the activity as their
	 * Context.
	 */
	SalesListAct instance;
	SalesListAdapter adapter;
	ListViewEx listView;
	RelativeLayout classifyLayout;
	TextView salesBarTv;

	NetWorkUtils netWorkUtils;
	ProgressDialog dialog;

	/**
	 * Keeps every item received so far; the adapter is built over this list itself, so the row
	 * positions match its indexes.
	 */
	ArrayList<SalesItem> salesList;

	Button backBtn;
	
	/**
	 * Raised by loadListener and lowered on a failed request; the list URL does not include it.
	 */
	int page = 1;
	boolean isLoadMoreing = false;
	private int screenWidth;

	/**
	 * This handler is created with the activity, so it runs on the main thread. It takes a
	 * successful list response or a failure. Both dismiss the dialog and clear the loading flag.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			isLoadMoreing = false;
			switch (msg.what) {
			// A non-empty response is appended, and a new adapter over the whole salesList
			// replaces the old one, with setSelection(0) scrolling back to the top. An empty
			// response only hides the footer and leaves any existing adapter in place.
			case CallBackID.REQUEST_SALES_LIST_SUCCESSED:
				ArrayList<SalesItem> data = JsonUtils
						.parseSalesList(msg.obj.toString());
				if (data == null || data.isEmpty()) {
					Toast.makeText(instance, "暂无更多数据", Toast.LENGTH_SHORT)
							.show();
					listView.getFootView().setVisibility(View.GONE);
				} else {
                    salesList.addAll(data);
                    adapter = new SalesListAdapter(listView, salesList,instance,screenWidth);
                    listView.setAdapter(adapter);
                    listView.setSelection(0);
				}
				break;
			case CallBackID.REQUEST_SALES_LIST_FAILED:
				Toast.makeText(instance, "获取数据失败", Toast.LENGTH_SHORT).show();
				listView.getFootView().setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales);
		instance = this;
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		initMainViews();
		initListener();
		initObject();
		if (Utils.isNetworkAvailable(this)) {
			dialog = ProgressDialog.show(instance, "", "正在加载促销列表信息",
					true, true);
			// The page argument is not read by initMainListData; the request is the same whatever
			// the page.
			initMainListData(0);
		} else {
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}

	private void initListener() {
		listView.setOnItemClickListener(itemListener);
		listView.setonLoadListener(null);
	}

	private void initObject() {
		salesList = new ArrayList<SalesItem>();
		netWorkUtils = new NetWorkUtils(this, this);
	}

	/**
	 * 初始化各种View
	 */
	private void initMainViews() {
		listView = (ListViewEx) findViewById(R.id.sales_listView);
		
		classifyLayout = (RelativeLayout) findViewById(R.id.classify_layout);
		classifyLayout.setVisibility(View.VISIBLE);
		salesBarTv = (TextView) findViewById(R.id.classify_title_tv);
		salesBarTv.setText(R.string.sales_title);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 加载促销列表信息
	 */
	private void initMainListData(int page) {
		String url = "http://api.shop.example/app.php?action=saleList&app_id=YOUR_APP_ID";
		netWorkUtils.requestDoGet(url, CallBackID.REQUEST_SALES_LIST);
		// Cleared right after sending, so a second load can start before this one answers.
		isLoadMoreing = false;
	}

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		// Only REQUEST_SALES_LIST is forwarded; parsing and view work happen in the handler.
		if (callBackId == CallBackID.REQUEST_SALES_LIST) {
			Message msg = handler.obtainMessage();
			msg.obj = result;
			msg.what = CallBackID.REQUEST_SALES_LIST_SUCCESSED;
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		if (callBackId == CallBackID.REQUEST_SALES_LIST) {
			isLoadMoreing = false;
			// Undoes the page increment made by loadListener.
			page--;
			handler.sendEmptyMessage(CallBackID.REQUEST_SALES_LIST_FAILED);
		}

	}

	/**
	 * This list has no header view, so the clicked position indexes salesList directly; nothing
	 * happens while the list is empty.
	 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			if (Utils.isNetworkAvailable(instance)) {
				if (salesList == null || salesList.isEmpty())
					return;
				SalesItem item = salesList.get(position);
				if (item != null) {
					Intent intent = new Intent(instance, SalesDetailAct.class);
					intent.putExtra("id", item.getId());
					intent.putExtra("name", item.getName());
					startActivity(intent);
				}
			} else {
				Toast.makeText(instance, R.string.no_net, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	
	/**
	 * Returns early while a load is pending. Otherwise it sets the flag, raises page, shows the
	 * footer, sends a request and then refreshes the current adapter, so adapter must already be
	 * set.
	 */
	ListViewEx.OnLoadListener loadListener = new ListViewEx.OnLoadListener() {

		@Override
		public void onLoad() {
			if (isLoadMoreing)
				return;
			if (!Utils.isNetworkAvailable(instance)) {
				Toast.makeText(instance, R.string.no_net, Toast.LENGTH_SHORT)
						.show();
			} else {
				isLoadMoreing = true;
				page++;
				if (listView.getFootView().getVisibility() != View.VISIBLE) {
					listView.getFootView().setVisibility(View.VISIBLE);
				}
				initMainListData(page);
				adapter.notifyDataSetChanged();
			}
		}
	};

}
