/*
 * Shows a placed order and starts payment for it. The order comes in one of two ways. It is either
 * a JSON string in the launching intent, parsed at once, or an order number whose details are
 * fetched over HTTP. Either way, initOrderData fills the views from orderInfo. The pay click asks
 * the server for signed order data, runs PayTask.pay on a worker thread, and posts the raw result
 * to mHandler, which finishes the activity on status "9000"; NetWorkUtils replies arrive through
 * OnDataCallBack and are forwarded as messages to handler, so views are updated on the main
 * thread.
 */
package com.android.vatstore.ui.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.vatstore.CallBackID;
import com.android.vatstore.Constants;
import com.android.vatstore.R;
import com.android.vatstore.bean.OrderInfo;
import com.android.vatstore.bean.PayOrderItem;
import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.listenerEx.OnDataCallBack;
import com.android.vatstore.util.JsonUtils;
import com.android.vatstore.util.MLog;
import com.android.vatstore.util.NetWorkUtils;
import com.pay.BaseHelper;
import com.pay.PayResult;

import java.util.ArrayList;

public class GoPayActivity extends Activity implements OnDataCallBack {
	SharedPreferences preference;
	RelativeLayout backLayout,classifyLayout,homeLayout;
	LinearLayout orderSuccessTips;
	TextView classifyTv,orderNumberTv,orderConsigneeTv,orderPhoneTv,orderAddressTv,orderBillTv,orderMoneyTv;
	LinearLayout goodsLayout;
	TextView moneyTv;
	/**
	 * The activity itself, used as the Context inside the anonymous Handler, where this would
	 * refer to the Handler.
	 */
	GoPayActivity instance;
	/**
	 * Order number: first taken from the "orderNumber" extra when details must be fetched, then
	 * overwritten from orderInfo when pay is clicked.
	 */
	String trade_no;
	NetWorkUtils networkUtil;
	/**
	 * Null until parsed from the intent or the detail response; if pay is tapped before then, the
	 * exception is caught in goPay$Click and a failure toast is shown.
	 */
	OrderInfo orderInfo;
	/**
	 * The one loading dialog, shared by the detail fetch and the pay-data request and closed by
	 * the matching handler branches or closeProgress.
	 */
	ProgressDialog mProgress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordersucces);
		instance = this;
		// Views, networkUtil and preference must exist before initMainData, which uses all of
		// them.
		initMainViews();
		initMainData();
	}
	
	private void initMainViews(){
		orderSuccessTips = (LinearLayout) findViewById(R.id.orderSuccessTips);
		backLayout = (RelativeLayout) findViewById(R.id.header_title_back);
		classifyLayout = (RelativeLayout) findViewById(R.id.classify_layout);
		classifyTv = (TextView) findViewById(R.id.classify_title_tv);
		moneyTv = (TextView) findViewById(R.id.orderMoney);
		orderNumberTv = (TextView) findViewById(R.id.order_number);
		orderConsigneeTv = (TextView) findViewById(R.id.order_consignee);
		orderPhoneTv = (TextView) findViewById(R.id.order_phone);
		orderAddressTv = (TextView) findViewById(R.id.order_address);
		orderBillTv = (TextView) findViewById(R.id.order_bill);
		goodsLayout = (LinearLayout) findViewById(R.id.goodsForm);
		orderMoneyTv = (TextView) findViewById(R.id.orderAllMoney);
		backLayout.setVisibility(View.VISIBLE);
		classifyLayout.setVisibility(View.VISIBLE);
		networkUtil = new NetWorkUtils(this, this);
		preference = this.getSharedPreferences(Constants.PREFERENCE, MODE_PRIVATE);
	}
	
	private void initMainData(){
		Intent intent = getIntent();
		String result = intent.getStringExtra("orderResult");
		trade_no = intent.getStringExtra("orderNumber");
		// No order JSON passed, so only the number is known: the success tips are hidden, the
		// title shows the number, and details are fetched with REQUEST_ORDER_DETAIL.
		if (TextUtils.isEmpty(result)) {
			orderSuccessTips.setVisibility(View.GONE);
			// Indeterminate and cancelable; the REQUEST_ORDER_DETAIL result branches in handler
			// cancel it.
			mProgress = ProgressDialog.show(this, "", getString(R.string.loading),true, true);
			String orderNumberStr = getString(R.string.order_number_txt, trade_no);
			classifyTv.setText(orderNumberStr);
			String code = preference.getString(Constants.USER_CODE,"");
			// The stored user code and trade_no are joined into the query without URL encoding.
			String url = "http://api.shop.example/app.php?action=order&code="+code+"&app_id=182&id="+trade_no;
			networkUtil.requestDoGet(url, CallBackID.REQUEST_ORDER_DETAIL);
		}else{
			classifyTv.setText(R.string.order_success);
			// Order JSON came with the intent, so the views are filled without a network round
			// trip.
			orderInfo = JsonUtils.parseOrderInfo(result);
			initOrderData();
		}
		
	}
	
	/**
	 * Needs a non-null orderInfo. Each label is a string resource formatted with one order field,
	 * and the bill row is hidden when there is no bill text. One form_list_item row per SalesItem
	 * is appended to goodsLayout without clearing it first.
	 */
	private void initOrderData(){
		String money = getString(R.string.need_pay_money, orderInfo.getOrderPrice());
		moneyTv.setText(money);
		String numberStr = getString(R.string.order_number_txt, orderInfo.getOrderNumber());
		orderNumberTv.setText(numberStr);
		String congigneeStr = getString(R.string.order_consignee_txt, orderInfo.getOrderConsignee());
		orderConsigneeTv.setText(congigneeStr);
		String phoneStr = getString(R.string.order_phone_txt, orderInfo.getOrderPhone());
		orderPhoneTv.setText(phoneStr);
		String addressStr = getString(R.string.order_address_txt, orderInfo.getOrderAddress());
		orderAddressTv.setText(addressStr);
		if(TextUtils.isEmpty(orderInfo.getOrderBill())){
			orderBillTv.setVisibility(View.GONE);
		}else{
			String billStr = getString(R.string.order_bill_txt, orderInfo.getOrderBill());
			orderBillTv.setText(billStr);
		}
		String allMoney = getString(R.string.order_money, orderInfo.getOrderPrice());
		orderMoneyTv.setText(allMoney);
		
		ArrayList<SalesItem> list = orderInfo.getGoodsList();
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < list.size(); i++) {
			View view = inflater.inflate(R.layout.form_list_item, null);
			TextView gname = (TextView) view.findViewById(R.id.form_goods_name);
			TextView gcount = (TextView) view.findViewById(R.id.form_goods_count);
			SalesItem item = list.get(i);
			gname.setText(item.getName());
			gcount.setText(String.valueOf(item.getCount()));
			goodsLayout.addView(view);
		}
	}
	
	public void backClick(View view){
		finish();
	}
	
	/**
	 * Asks the server for the signed payment string for this order; the reply comes back as
	 * REQUEST_CREATE_ORDER_SUCCESSED or _FAILED in handler.
	 */
	public void goPay$Click(View view){
		try {
			trade_no = orderInfo.getOrderNumber();
			
			mProgress = ProgressDialog.show(this, "",
					getString(R.string.loading), true, true);
			// For trade_no "1001" the subject becomes the app name plus "-1001"; the parameters
			// are concatenated without URL encoding.
			String url = "http://api.shop.example/app.php?action=alipayDataString&app_id=182&order_id="+trade_no+"&subject="+(getString(R.string.app_name)+"-"+trade_no)+"&body=来自"+getString(R.string.app_name)+"的订单";
			networkUtil.requestDoGet(url, CallBackID.REQUEST_CREATE_ORDER);
		} catch (Exception e) {
			Toast.makeText(instance, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
		}
	}	
	
	
	
	/**
	 * Appended after the sign field when the payment string is built.
	 */
	String getSignType() {
		return "sign_type=\"RSA\"";
	}

	String getCharset() {
		return "charset=\"utf-8\"";
	}
	
	/**
	 * Nulls the field after dismissing, so a repeated call does nothing; an exception from dismiss
	 * is only logged.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Main-thread dispatcher for network results and for the older pay-result parsing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == CallBackID.REQUEST_ORDER_DETAIL_SUCCESSED) {
				// A detail response, good or bad, ends the loading dialog.
				mProgress.cancel();
				String result = (String)msg.obj;
				// An error reply only shows a toast; orderInfo stays unset and the views keep
				// their layout text.
				if (JsonUtils.checkError(result)) {
					Toast.makeText(instance,R.string.data_fail,Toast.LENGTH_SHORT).show();
				} else {
					orderInfo = JsonUtils.parseOrderInfo(result);
					initOrderData();
				}
			} else if (msg.what == CallBackID.REQUEST_ORDER_DETAIL_FAILED) {
				mProgress.cancel();
				Toast.makeText(instance,R.string.time_out,Toast.LENGTH_SHORT).show();
			} else if (msg.what == SDK_PAY_FLAG) {
				
				// The status is the text between "resultStatus={" and "};memo=". For
				// "resultStatus={9000};memo={}", the start is 0 + 14 = 14, the end is 18, and the
				// status is "9000". If either marker is missing, substring throws and the catch
				// shows the raw string.
				String strRet = (String) msg.obj;
				closeProgress();
				try {
					// 获取交易状态码
					String tradeStatus = "resultStatus={";

					int imemoStart = strRet.indexOf("resultStatus=");
					imemoStart += tradeStatus.length();
					int imemoEnd = strRet.indexOf("};memo=");

					tradeStatus = strRet.substring(imemoStart, imemoEnd);
					MLog.i(tradeStatus + " 支付返回： " + strRet);

					// Only "9000" closes the activity; any other code is shown in a dialog.
					if (tradeStatus.equals("9000")) {
						// 成功
						instance.finish();
					} else {
						BaseHelper.showDialog(instance, "提示", "支付失败。交易状态码:"
								+ tradeStatus, R.drawable.infoicon);
					}

				} catch (Exception e) {
					BaseHelper.showDialog(instance, "提示", strRet,
							R.drawable.infoicon);
				}
			}else if (msg.what == CallBackID.REQUEST_CREATE_ORDER_SUCCESSED) {
				String result = (String)msg.obj;
				PayOrderItem orderItem = JsonUtils.parsePayOrder(result);
				// Both the signed data and the sign must be present; otherwise the dialog is
				// dismissed and a failure toast shown.
				if (!TextUtils.isEmpty(orderItem.getSignData()) && !TextUtils.isEmpty(orderItem.getSign())) {
					// For signData a=1 and sign xyz this yields a=1&sign="xyz"&sign_type="RSA".
					final String orderInfo = orderItem.getSignData() + "&sign=\"" + orderItem.getSign() + "\"&"+ getSignType();
					Log.v("orderInfo:", orderInfo);
					// PayTask.pay blocks until the payment flow returns, so it runs on its own
					// thread and posts its result to mHandler.
					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							// 构造PayTask 对象
							PayTask alipay = new PayTask(GoPayActivity.this);
							
							// 调用支付接口
							String result = alipay.pay(orderInfo, true);
							
							// The result string travels as msg.obj with SDK_PAY_FLAG, so mHandler
							// reads it on the main thread.
							Message msg = new Message();
							msg.what = SDK_PAY_FLAG;
							msg.obj = result;
							mHandler.sendMessage(msg);
							
							closeProgress();
						}
					};
					
					// 必须异步调用
					Thread payThread = new Thread(payRunnable);
					payThread.start();
					
				}else{
					mProgress.dismiss();
					Toast.makeText(instance, "生成订单信息失败", Toast.LENGTH_SHORT).show();
				}
			}else if (msg.what == CallBackID.REQUEST_CREATE_ORDER_FAILED) {
				mProgress.dismiss();
				Toast.makeText(instance, "生成订单信息失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	/**
	 * Message code for a payment result; both handlers switch on it.
	 */
	private static final int SDK_PAY_FLAG = 1;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(GoPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(GoPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(GoPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Turns a dialog cancel into a back key press on the given activity, passing a null KeyEvent.
	 */
	public static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener {
		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
	
	/**
	 * Wraps the response string as msg.obj under the matching _SUCCESSED code; other callback ids
	 * are ignored.
	 */
	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		if (callBackId == CallBackID.REQUEST_ORDER_DETAIL) {
			Message msg = handler.obtainMessage(CallBackID.REQUEST_ORDER_DETAIL_SUCCESSED, result);
			handler.sendMessage(msg);
		}else if (callBackId == CallBackID.REQUEST_CREATE_ORDER) {
			Message msg = handler.obtainMessage(CallBackID.REQUEST_CREATE_ORDER_SUCCESSED, result);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Failures carry no data, so an empty message with the _FAILED code is enough.
	 */
	@Override
	public void onCallbackFailed(int callBackId) {
		if (callBackId == CallBackID.REQUEST_ORDER_DETAIL) {
			handler.sendEmptyMessage(CallBackID.REQUEST_ORDER_DETAIL_FAILED);
		}else if (callBackId == CallBackID.REQUEST_CREATE_ORDER) {
			handler.sendEmptyMessage(CallBackID.REQUEST_CREATE_ORDER_FAILED);
		}
	}
	
	/**
	 * Dismisses a still-showing loading dialog; any exception from it is only logged.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mProgress != null) {
				mProgress.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
