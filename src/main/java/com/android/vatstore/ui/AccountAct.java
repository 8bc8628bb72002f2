/*
 * Shows the user's orders in a paged list, with the service phone number in a header row. Each
 * resume with a network reloads page one, and scrolling to the end lets loadListener fetch the
 * next page. NetWorkUtils reports back through the OnDataCallBack methods, which only repost the
 * result to handler as a message; handler does all view updates. page, requestMore and orderList
 * are shared between the listener and handler.
 */
package com.android.vatstore.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vatstore.CallBackID;
import com.android.vatstore.Constants;
import com.android.vatstore.R;
import com.android.vatstore.bean.OrderInfo;
import com.android.vatstore.bean.OrderListInfo;
import com.android.vatstore.listenerEx.OnDataCallBack;
import com.android.vatstore.ui.pay.GoPayActivity;
import com.android.vatstore.ui.view.ListViewEx;
import com.android.vatstore.util.JsonUtils;
import com.android.vatstore.util.NetWorkUtils;
import com.android.vatstore.util.Utils;

import java.util.ArrayList;

/**
 * 用户中心
 */
public class AccountAct extends Activity implements OnDataCallBack {
	ListViewEx listView;
	TextView customerPhoneTv, emptyTv;
	ArrayList<OrderInfo> orderList;
	OrderListInfo orderListInfo;
	SharedPreferences preference;
	OrderAdapter adapter;
	NetWorkUtils netWorkUtil;
	AccountAct instance;
	ProgressDialog dialog;
	/**
	 * page is the last page merged into orderList. count is the page size sent with every request
	 * and the threshold that onLoad compares against.
	 */
	int page = 1, count = 20;
	/**
	 * True from sending a next-page request until either of its results has been handled.
	 */
	boolean requestMore;
	View footView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		instance = this;
		initMainViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!Utils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		} else {
			initOrderData();
		}
	}

	private void initMainViews() {
		customerPhoneTv = (TextView) findViewById(R.id.customerPhoneTv);
		listView = (ListViewEx) findViewById(R.id.orderListView);
		emptyTv = (TextView) findViewById(R.id.emptyTv);
		preference = getSharedPreferences(Constants.PREFERENCE, Activity.MODE_PRIVATE);
		listView.setonLoadListener(loadListener);
		netWorkUtil = new NetWorkUtils(this, this);
		orderList = new ArrayList<OrderInfo>();
		// The header is added only once. customerPhoneTv is then pointed at the header's own
		// TextView, which shows the saved server phone or an empty string. Passing false makes the
		// header not selectable.
		if (listView.getHeaderViewsCount() == 0) {
			View headView = getLayoutInflater().inflate(R.layout.order_listhead,
					null);
			customerPhoneTv=(TextView) headView.findViewById(R.id.customerPhoneTv);
			String serTel=preference.getString(Constants.SERVER_TEL, "");
			customerPhoneTv.setText(serTel);
			listView.addHeaderView(headView, null, false);
		}
		footView=listView.getFootView();
	}

	/**
	 * Resets to page one and shows a cancelable progress dialog that handler dismisses on either
	 * result; the stored user code is sent with the request.
	 */
	private void initOrderData() {
		page = 1;
		dialog = ProgressDialog.show(this, "", getString(R.string.loading),
				true, true);
		String code = preference.getString(Constants.USER_CODE, "");
		String orderListUrl = "http://api.store.example/app.php?action=orderList&code="
				+ code + "&app_id=YOUR_APP_ID&page=" + page + "&count="
				+ count;
		netWorkUtil.requestDoGet(orderListUrl, CallBackID.REQUEST_ORDER_LIST);
	}

	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// A first-page result replaces orderList and installs a fresh adapter, dropping any
			// pages appended before. If parsing yields null, emptyTv is shown instead and the old
			// list stays.
			if (msg.what == CallBackID.REQUEST_ORDER_LIST_SUCCESSED) {
				dialog.cancel();
				String json = (String) msg.obj;
				orderListInfo = JsonUtils.parseOrderListInfo(json);
				if (orderListInfo == null) {
					emptyTv.setVisibility(View.VISIBLE);
					return;
				}
				orderList = orderListInfo.getList();
				adapter = new OrderAdapter();
				listView.setAdapter(adapter);
				listView.setSelection(0);
			} else if (msg.what == CallBackID.REQUEST_ORDER_LIST_FAILED) {
				dialog.cancel();
				Toast.makeText(instance, R.string.time_out, Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == CallBackID.REQUEST_ORDER_MORE_LIST_SUCCESSED) {
				// A next-page result is appended to the existing list, and only then is page
				// advanced. As a result, a failed or unparsable page is requested again on the
				// next onLoad.
				requestMore = false;
				String result = (String) msg.obj;
				// When checkError flags the response, the footer is hidden and nothing is
				// appended.
				if (JsonUtils.checkError(result)) {
					footView.setVisibility(View.GONE);
					Toast.makeText(instance, R.string.data_fail,
							Toast.LENGTH_SHORT).show();
				}else{
					OrderListInfo tempInfo = JsonUtils.parseOrderListInfo(result);
					if (tempInfo == null) {
						Toast.makeText(instance, R.string.data_fail,
								Toast.LENGTH_SHORT).show();
					} else {
						page++;
						orderList.addAll(tempInfo.getList());
						adapter.notifyDataSetChanged();
					}
				}
			} else if(msg.what==CallBackID.REQUEST_ORDER_MORE_LIST_FAILED){
				requestMore = false;
				footView.setVisibility(View.GONE);
				Toast.makeText(instance, R.string.time_out, Toast.LENGTH_SHORT)
						.show();
			}

		}
	};

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		// Only posts the result to handler, so view work runs on the main thread, where handler
		// was created. Ids other than the two order requests are dropped.
		if (callBackId == CallBackID.REQUEST_ORDER_LIST) {
			Message msg = handler.obtainMessage(CallBackID.REQUEST_ORDER_LIST_SUCCESSED, result);
			handler.sendMessage(msg);
		} else if(callBackId == CallBackID.REQUEST_ORDER_MORE_LIST){
			Message msg = handler.obtainMessage(CallBackID.REQUEST_ORDER_MORE_LIST_SUCCESSED, result);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		if (callBackId == CallBackID.REQUEST_ORDER_LIST) {
			handler.sendEmptyMessage(CallBackID.REQUEST_ORDER_LIST_FAILED);
		} else if(callBackId == CallBackID.REQUEST_ORDER_MORE_LIST){
			handler.sendEmptyMessage(CallBackID.REQUEST_ORDER_MORE_LIST_FAILED);
		}

	}

	// 列表监听
	private ListViewEx.OnLoadListener loadListener = new ListViewEx.OnLoadListener() {
		@Override
		public void onLoad() {
			// Fetches more only when at least one full page is shown, fewer rows than the server's
			// total are loaded and no fetch is pending. For example, with a total of 45: at 20
			// rows it asks for page 2, at 40 it asks for page 3, and at 45 loading stops.
			if (adapter != null && adapter.getCount() != 0
					&& adapter.getCount() >= count
					&& adapter.getCount() < orderListInfo.getTotal()
					&& !requestMore) {
				requestMore = true;
				if (footView != null && footView.getVisibility() == View.GONE) {
					footView.setVisibility(View.VISIBLE);
				}
				// page itself is advanced only once the next page has loaded
				int tempPage = page + 1;
				String code = preference.getString(Constants.USER_CODE, "");
				String orderListUrl = "http://api.store.example/app.php?action=orderList&code=" + code + "&app_id=YOUR_APP_ID&page="+ tempPage + "&count=" + count;
				netWorkUtil.requestDoGet(orderListUrl, CallBackID.REQUEST_ORDER_MORE_LIST);
			}
		}
	};

	class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orderList.isEmpty() ? 0 : orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.isEmpty() ? position : orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// Rows are recycled, so every text, visibility, tag and listener is set again on each
			// call; a reused view then shows only this position's order.
			if (view == null) {
				view = instance.getLayoutInflater().inflate(R.layout.order_item,
						null);
			}
			TextView orderNumberTv = (TextView) view
					.findViewById(R.id.orderNumberTv);
			TextView orderPriceTv = (TextView) view
					.findViewById(R.id.orderPriceTv);
			TextView orderTimeTv = (TextView) view
					.findViewById(R.id.orderTimeTv);
			TextView orderStatusTv = (TextView) view
					.findViewById(R.id.orderStatusTv);
			Button orderPayBtn = (Button) view.findViewById(R.id.orderBtn);
			OrderInfo orderInfo = orderList.get(position);
			String txt = instance.getString(R.string.order_number_txt,
					orderInfo.getOrderNumber());
			orderNumberTv.setText(txt);
			txt = instance.getString(R.string.order_price_txt,
					orderInfo.getOrderPrice());
			orderPriceTv.setText(txt);
			txt = instance.getString(R.string.order_time_txt,
					orderInfo.getOrderTime());
			orderTimeTv.setText(txt);
			String orderStatus = orderInfo.getOrderStatus();
			// Status "0" is the unpaid case: the status reads not_pay and the pay button shows the
			// order's status text. Any other status shows that text in the selected state, with
			// the button hidden.
			if ("0".equals(orderStatus)) {
				orderStatusTv.setSelected(false);
				orderStatusTv.setText(R.string.not_pay);
				orderPayBtn.setText(orderInfo.getStatusTxt());
				orderPayBtn.setVisibility(View.VISIBLE);
			} else {
				orderStatusTv.setSelected(true);
				orderStatusTv.setText(orderInfo.getStatusTxt());
				orderPayBtn.setVisibility(View.GONE);
			}
			// Both the button and the whole row carry the OrderInfo as their tag, so the shared
			// listener opens the payment screen for the tapped order either way.
			orderPayBtn.setTag(orderInfo);
			orderPayBtn.setOnClickListener(listener);
			view.setTag(orderInfo);
			view.setOnClickListener(listener);
			return view;
		}

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Needs a network connection, and passes only the order number to GoPayActivity.
				if (Utils.isNetworkAvailable(instance)) {
					OrderInfo orderInfo = (OrderInfo) view.getTag();
					Intent intent = new Intent(instance, GoPayActivity.class);
					intent.putExtra("orderNumber", orderInfo.getOrderNumber());
					instance.startActivity(intent);
				} else {
					Toast.makeText(instance, R.string.no_net,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
