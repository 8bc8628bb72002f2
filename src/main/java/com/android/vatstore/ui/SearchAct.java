/*
 * Searches goods by keyword and pages through the results. The query comes from the starting
 * intent and is requested at once when a network is available, or again from the search button
 * with the page reset to 1. A first-page reply builds a new adapter and shows the total. Scrolling
 * fires onLoad, which asks for page + 1 under its own request id. A successful reply advances page
 * and appends the rows to the adapter. The requestMore flag keeps to one further-page request at a
 * time.
 */
package com.android.vatstore.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vatstore.CallBackID;
import com.android.vatstore.Constants;
import com.android.vatstore.R;
import com.android.vatstore.adapter.GoodsAdapter;
import com.android.vatstore.bean.GoodsData;
import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.listenerEx.OnDataCallBack;
import com.android.vatstore.ui.product.ProductDetailAct;
import com.android.vatstore.ui.view.ListViewEx;
import com.android.vatstore.util.JsonUtils;
import com.android.vatstore.util.NetWorkUtils;
import com.android.vatstore.util.Utils;

import java.util.ArrayList;

public class SearchAct extends Activity implements OnDataCallBack {

	SearchAct instance;
	
	RelativeLayout backLayout;
	EditText searchEdit;
	ListViewEx listView;
	TextView searchCountTv;
	View footView;
	
	NetWorkUtils netWorkUtil;
	ProgressDialog dialog;
	
	String q;
	
	int screenWidth;
	
	GoodsData goodsData;
	GoodsAdapter adapter;

	/**
	 * Stores the screen width in pixels.
	 */
	public void getPhoneSize() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPhoneSize();
		setContentView(R.layout.activity_search);
		instance = this;
		
		initMainViews();
		
		if (!Utils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		} else {
			initMainData();
		}
		
	}
	
	private void initMainViews(){
		backLayout = (RelativeLayout) findViewById(R.id.header_title_back);
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		searchCountTv = (TextView) findViewById(R.id.searchCount);
		listView = (ListViewEx) findViewById(R.id.searchListView);
		// The footer stays hidden until a further page is being loaded.
		footView = listView.getFootView();
		footView.setVisibility(View.GONE);
		
		backLayout.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(itemListener);
		listView.setonLoadListener(loadListener);
		
		netWorkUtil = new NetWorkUtils(this, this);
		
		// The query is placed in the box so it can be edited and searched again.
		q = getIntent().getStringExtra("query");
		searchEdit.setText(q);
	}
	
	public void backClick(View view) {
		finish();
	}
	
	public void searchBtn$Click(View view) {
		Utils.hideInputMethod(this);
		if (TextUtils.isEmpty(searchEdit.getText())) {
			Toast.makeText(this, "搜索关键字不能为空", Toast.LENGTH_SHORT).show();
		} else {
			q = searchEdit.getText().toString();
			// Resetting page to 1 makes initMainData show the dialog, and makes the reply replace
			// the list rather than extend it.
			page = 1;
			initMainData();
		}
	}
	
	/**
	 * page is the last page loaded and count is the page size sent to the server. page grows only
	 * when a further page is parsed.
	 */
	int page = 1;
	int count = 20;
	
	private void initMainData() {
		// The dialog is shown only for a first page, and the handler cancels it for both outcomes
		// of that request.
		if (page == 1) {
			dialog = ProgressDialog.show(this, "", "  搜索商品中...  ", true, true);
		}
		
		String url = "http://api.store.example/app.php?action=goodsList&&app_id=YOUR_APP_ID&query="+Uri.encode(q)+"&page="+page+"&count="+count;
		netWorkUtil.requestDoGet(url, CallBackID.REQUEST_SEARCH_GOODS);
	}

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		if (callBackId == CallBackID.REQUEST_SEARCH_GOODS) {
			// Each request id maps to its own success or failure message, so the handler can tell
			// a fresh search from a further page.
			Message msg = handler.obtainMessage(CallBackID.REQUEST_SEARCH_GOODS_SUCCESSED, result);
			handler.sendMessage(msg);
		} else if (callBackId == CallBackID.REQUEST_SEARCH_MORE_GOODS) {
			Message msg = handler.obtainMessage(CallBackID.REQUEST_SEARCH_MORE_GOODS_SUCCESSED, result);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		if (callBackId == CallBackID.REQUEST_SEARCH_GOODS) {
			handler.sendEmptyMessage(CallBackID.REQUEST_SEARCH_GOODS_FAILED);
		} else if (callBackId == CallBackID.REQUEST_SEARCH_MORE_GOODS) {
			handler.sendEmptyMessage(CallBackID.REQUEST_SEARCH_MORE_GOODS_FAILED);
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CallBackID.REQUEST_SEARCH_GOODS_SUCCESSED :
					dialog.cancel();
					String result = (String)msg.obj;
					if (JsonUtils.checkError(result)) {
						Toast.makeText(instance, R.string.data_fail, Toast.LENGTH_SHORT).show();
					} else {
						// The parsed data is kept because onLoad reads its total and item clicks
						// read its list.
						goodsData = JsonUtils.parseGoodsData(result);
						
						if (goodsData == null) {
							Toast.makeText(instance, R.string.data_fail, Toast.LENGTH_SHORT).show();
						} else {
							String goodsCounts = instance.getString(R.string.search_count, goodsData.getTotal());
							searchCountTv.setText(goodsCounts);
							
							// A new adapter replaces the old one, so a new search discards any
							// pages appended earlier.
							adapter = new GoodsAdapter(listView, goodsData.getList(), instance);
							listView.setAdapter(adapter);
						}
					}
					break;

				case CallBackID.REQUEST_SEARCH_GOODS_FAILED :
					dialog.cancel();
					Toast.makeText(instance, R.string.time_out, Toast.LENGTH_SHORT).show();
					break;
				case CallBackID.REQUEST_SEARCH_MORE_GOODS_SUCCESSED :
					// The in-flight flag is cleared first, so a failed or unparsable reply does
					// not block later loads.
					requestMore = false;
					String tempResult = (String)msg.obj;
					if (JsonUtils.checkError(tempResult)) {
						footView.setVisibility(View.GONE);
						
						Toast.makeText(instance, R.string.data_fail, Toast.LENGTH_SHORT).show();
					} else {
						GoodsData tempData = JsonUtils.parseGoodsData(tempResult);
						
						if (tempData == null) {
							footView.setVisibility(View.GONE);
							Toast.makeText(instance, R.string.data_fail, Toast.LENGTH_SHORT).show();
						} else {
							// page advances only after a parsed reply, so a failed page is asked
							// for again on the next load.
							page ++;
							ArrayList<SalesItem> tempList = tempData.getList();
							
							adapter.NotifyDataChanged(tempList);
						}
					}
					break;
				case CallBackID.REQUEST_SEARCH_MORE_GOODS_FAILED :
					requestMore = false;
					footView.setVisibility(View.GONE);
					
					Toast.makeText(instance, R.string.time_out, Toast.LENGTH_SHORT).show();
					break;
			}
		};
	};
	
	/**
	 * True while a further page is in flight. onLoad starts no other request until the handler
	 * clears it.
	 */
	boolean requestMore;
	private ListViewEx.OnLoadListener loadListener = new ListViewEx.OnLoadListener() {
		@Override
		public void onLoad() {
			// A further page is requested only when all of these hold: an adapter exists, it shows
			// at least count rows (so the first page was full), it shows fewer rows than the
			// total, and no request is in flight. With a total of 45 and 20 rows shown, page 2 is
			// requested.
			if (adapter != null && adapter.getCount() != 0 && adapter.getCount() >= count && adapter.getCount() < goodsData.getTotal() && (!requestMore)) {
				requestMore = true;
				if (footView != null && footView.getVisibility() == View.GONE) {
					footView.setVisibility(View.VISIBLE);
				}
				int tempPage = page+1;
				String url = "http://api.store.example/app.php?action=goodsList&&app_id=YOUR_APP_ID&query="+Uri.encode(q)+"&page="+tempPage+"&count="+count;
				netWorkUtil.requestDoGet(url, CallBackID.REQUEST_SEARCH_MORE_GOODS);
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (Utils.isNetworkAvailable(instance)) {
				// The position is checked against the list size, so a tap past the loaded items
				// opens nothing.
				if (goodsData != null && (!goodsData.getList().isEmpty()) && (!goodsData.getList().isEmpty()) && position < goodsData.getList().size()) {
					SalesItem item = goodsData.getList().get(position);
					if (item != null) {
						Intent intent = new Intent(instance, ProductDetailAct.class);
						intent.putExtra("id", item.getId());
						// Request code 0 is matched in onActivityResult, where a BACK_HOME result
						// closes this screen as well.
						startActivityForResult(intent, 0);
					}
				}
			} else {
				Toast.makeText(instance, R.string.no_net, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == Constants.BACK_HOME) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
