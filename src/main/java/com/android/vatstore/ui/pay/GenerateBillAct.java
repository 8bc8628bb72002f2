/*
 * Checkout screen that turns the cart stored in CartDB into an order. On create it checks the
 * "login" preference: if not logged in it starts LoginAct for a result, otherwise it loads the
 * user's saved addresses. NetWorkUtils reports results through the OnDataCallBack methods, which
 * only post messages to handler. handleMessage then updates the UI: it builds the address rows
 * plus a new-address form, or handles the order reply. submitOrder$Click checks the chosen address
 * or the filled form, sends the cart items, invoice choice and user code as POST fields, and on
 * success clears the cart and opens GoPayActivity.
 */
package com.android.vatstore.ui.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vatstore.CallBackID;
import com.android.vatstore.Constants;
import com.android.vatstore.R;
import com.android.vatstore.bean.AddressItem;
import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.database.CartDB;
import com.android.vatstore.listenerEx.OnDataCallBack;
import com.android.vatstore.ui.LoginAct;
import com.android.vatstore.util.JsonUtils;
import com.android.vatstore.util.NetWorkUtils;
import com.android.vatstore.util.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenerateBillAct extends Activity implements OnDataCallBack{
	
	GenerateBillAct instance; 
	
	LinearLayout addressLayout; // 收货人地址列表
	Button zhifubaoBtn ,companyBtn, personBtn; // 支付宝 发票 公司 个人
	Button addAddressBtn;
	LinearLayout addAddressLayout;
	EditText nameEdit, phoneEdit, companyEdit, addressEdit; // 收货人姓名和联系电话
	
	RelativeLayout backLayout; // 返回按钮
	RelativeLayout classifyLayout; // 标题栏Layout
	TextView classifyTv; // 标题后面文字
	
	SharedPreferences preference;
	ProgressDialog dialog;
	
	NetWorkUtils netWorkUtil;
	
	float allPrice;
	CartDB cartDb;
	
	ArrayList<SalesItem> cartList = new ArrayList<SalesItem>();
	/**
	 * Stays null until an address reply is parsed in handleMessage, which is the only caller of
	 * initAddressData.
	 */
	ArrayList<AddressItem> addressList;
	
	/**
	 * Null before any choice; set to "" when the new-address form is opened, or to an AddressItem
	 * id when a row is tapped. submitOrder$Click treats null and "" alike through
	 * TextUtils.isEmpty.
	 */
	String addressId;
	/**
	 * Set only at submit time: the company text, or "个人" for personal; if neither button is
	 * selected it keeps its previous value.
	 */
	String invoice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);
		instance = this;
		
		preference = getSharedPreferences(Constants.PREFERENCE, MODE_PRIVATE);
		boolean isLogin = preference.getBoolean("login", false);
		
		// The views are still initialised below, so they exist when the login screen returns to
		// onActivityResult.
		if (!isLogin) {
			Intent intent = new Intent(instance, LoginAct.class);
			startActivityForResult(intent, 0);
		}
		
		initMainViews();
		// 加载地址
		if(isLogin)
		requestAddressData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return from LoginAct with BACK_HOME and a stored login loads addresses; any other
		// result closes this screen and goes back to the cart.
		if (requestCode == 0 && resultCode == Constants.BACK_HOME) { // 表示从登录页过来
			boolean isLogin = preference.getBoolean("login", false);
			if (!isLogin) {
				// 返回到购物车页
				finish();
			}else {
				//登陆成功加载数据
				requestAddressData();
			}
		}else {
			// 返回到购物车页
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initMainViews() {
		backLayout = (RelativeLayout) findViewById(R.id.header_title_back);
		classifyLayout = (RelativeLayout) findViewById(R.id.classify_layout);
		classifyTv = (TextView) findViewById(R.id.classify_title_tv);
		addressLayout = (LinearLayout) findViewById(R.id.addressListLayout);
		zhifubaoBtn = (Button) findViewById(R.id.payModeBtn);
		companyBtn = (Button) findViewById(R.id.companyBtn);
		personBtn = (Button) findViewById(R.id.personBtn);
		companyEdit = (EditText) findViewById(R.id.companyEdit);
		
		backLayout.setVisibility(View.VISIBLE);
		classifyLayout.setVisibility(View.VISIBLE);
		classifyTv.setText(R.string.bill_title);
		
		zhifubaoBtn.setOnClickListener(listener);
		companyBtn.setOnClickListener(listener);
		personBtn.setOnClickListener(listener);
		
		// Defaults: the payment button and the company-invoice option start selected.
		zhifubaoBtn.setSelected(true);
		companyBtn.setSelected(true);
		
		cartDb = new CartDB(this);
		netWorkUtil = new NetWorkUtils(this,this);
		preference = getSharedPreferences(Constants.PREFERENCE, MODE_PRIVATE);
		
		// 获取从购物车点击结算后传过来的数据
		allPrice = getIntent().getFloatExtra("money", 0);
		// Replaces the list with a fresh query; CartListAct saves the edited counts to CartDB
		// before starting this screen, so the counts here match what the user saw.
		cartList = cartDb.queryCarts();
	}
	// 加载地址
    private void requestAddressData() {
    	
    	// The request result arrives through onCallbackSuccessed/onCallbackFailed with id
    	// CONSIGNEE_ADDRESS, and both paths cancel this dialog in handleMessage.
    	dialog = ProgressDialog.show(this, "", "正在加载...", true, true);
    	
    	String code = preference.getString(Constants.USER_CODE, "");
		String url = "http://api.shop.example/app.php?action=addressList&code="+ code + "&app_id=YOUR_APP_ID";
		Log.i("----", "请求加载地址");
		netWorkUtil.requestDoGet(url, CallBackID.CONSIGNEE_ADDRESS);
	}
    // 初始化用户地址数据
	private void initAddressData() {
		LayoutInflater inflater = getLayoutInflater();
		if (!addressList.isEmpty()) {
			for (int i = 0; i < addressList.size(); i++) {
				View view = inflater.inflate(R.layout.address_item, null);
				TextView nameTv = (TextView) view.findViewById(R.id.consigneeName);
				TextView phoneTv = (TextView) view.findViewById(R.id.consigneePhont);
				TextView addressTv = (TextView) view.findViewById(R.id.consigneeAddress);
				AddressItem item =  addressList.get(i);
				nameTv.setText(item.getName());
				phoneTv.setText(item.getPhone());
				addressTv.setText(item.getAddress());
				view.setTag(item);
				view.setOnClickListener(listener);
				// Each address row is inserted at its own index, so the rows keep the server order
				// and the form added below always comes last.
				addressLayout.addView(view, i);
			}
		}

		// The new-address form is added even when there are no saved addresses. Until this runs,
		// addAddressLayout and the edit fields are null, which submitOrder$Click guards against.
		View addView = inflater.inflate( R.layout.add_consignee_address, null);
		addAddressBtn = (Button) addView.findViewById(R.id.congigneeAddBtn);
		addAddressLayout = (LinearLayout) addView.findViewById(R.id.addAddressLayout);
		nameEdit = (EditText) addView.findViewById(R.id.nameEdit);
		phoneEdit = (EditText) addView.findViewById(R.id.phoneEdit);
		addressEdit = (EditText) addView.findViewById(R.id.addressEdit);

		addAddressBtn.setOnClickListener(listener);
		addressLayout.addView(addView);
	}

	// 地址按钮还有支付方式等点击监听
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//支付方式
			if (v == zhifubaoBtn) {
				if (zhifubaoBtn.isSelected() == true) {
					zhifubaoBtn.setSelected(false);
				}else {
					zhifubaoBtn.setSelected(true);
				}
			}// 企业 
			else if(v == companyBtn){
				// Company and personal invoice are mutually exclusive; the company-name field
				// shows only for company.
				if (companyBtn.isSelected() != true) {
					companyBtn.setSelected(true);
					personBtn.setSelected(false);
				}
				if (companyEdit.getVisibility() == View.GONE) {
					companyEdit.setVisibility(View.VISIBLE);
				}
			}// 个人 
			else if(v== personBtn){
				if(personBtn.isSelected() != true){
					personBtn.setSelected(true);
					companyBtn.setSelected(false);
				}
				companyEdit.setVisibility(View.GONE);
			}// 添加收货地址
			else if(v == addAddressBtn){
				// Picking "add address" clears the saved-address choice and deselects every row,
				// so the submit path switches to validating the form fields.
				addressId ="";
				int childs = addressLayout.getChildCount();
				for(int i = 0 ; i < childs ; i++){
					View view = addressLayout.getChildAt(i);
					view.setSelected(false);
				}
				addAddressLayout.setVisibility(View.VISIBLE);
			}// 选中已有地址
			else{
				int childs = addressLayout.getChildCount();
				for(int i = 0 ; i < childs ; i++){
					View view = addressLayout.getChildAt(i);
					view.setSelected(false);
				}
				AddressItem item = (AddressItem) v.getTag();
				addressId = item.getId();
				v.setSelected(true);
				addAddressLayout.setVisibility(View.GONE);
				
				// The form is hidden and emptied once a saved address is chosen, because that
				// address id is what gets submitted.
				nameEdit.setText("");
				phoneEdit.setText("");
				addressEdit.setText("");
			}
		}
	};
	
	// 消息
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == CallBackID.CONSIGNEE_ADDRESS_SUCCESSED) {
				// 取消等待框
				dialog.cancel();
				String result = (String) msg.obj;
				addressList = JsonUtils.parseAddress(result);
				initAddressData();
			} // 加载地址失败
			else if(what == CallBackID.CONSIGNEE_ADDRESS_FAILED) {
				dialog.cancel();
			} // 订单提交成功后信息返回
			else if(what == CallBackID.GENERATE_BILL_SUCCESSED){
				dialog.cancel();
				String result = (String) msg.obj;
				// A reply that checkError flags is reported as a failed submit, and the cart is
				// kept so the user can retry.
				if(JsonUtils.checkError(result)){
					Toast.makeText(instance, R.string.submit_bill_failed, Toast.LENGTH_SHORT).show();
				}// 订单提交处理成功
				else{
					//清空购物车
					cartDb.deleteCarts();
					//进入支付宝支付页面
					Intent intent = new Intent(instance,GoPayActivity.class);
					intent.putExtra("orderResult", result);
					instance.startActivity(intent);
					instance.finish();
				}
				
			}// Time Out handle
			else if (what == CallBackID.GENERATE_BILL_FAILED) {
				dialog.cancel();
				Toast.makeText(instance, R.string.time_out, Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void backClick(View view) {
		finish();
	}
	
	//订单提交
	public void submitOrder$Click(View view) {
		Utils.hideInputMethod(this);
		// 如果没有选定地址
		if (TextUtils.isEmpty(addressId) && (addAddressLayout == null || addAddressLayout.getVisibility() == View.GONE)) {
			Toast.makeText(this, R.string.choice_address, Toast.LENGTH_SHORT).show();
			return;
		} // 新增地址
		else if (TextUtils.isEmpty(addressId) && addAddressLayout.getVisibility() == View.VISIBLE) {

			// 判断网络是否可用
			if (!Utils.isNetworkAvailable(this)) {
				Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
				return;
			}
			// 判断名称
			if (TextUtils.isEmpty(nameEdit.getText())) {
				Toast.makeText(this, R.string.nameEmpty, Toast.LENGTH_SHORT).show();
				return;
			}
			// 判断电话
			if (TextUtils.isEmpty(phoneEdit.getText())) {
				Toast.makeText(this, R.string.phoneEmpty, Toast.LENGTH_SHORT).show();
				return;
			}
			// 判断地址
			if (TextUtils.isEmpty(addressEdit.getText())) {
				Toast.makeText(this, R.string.addressEmpty, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		try {
			// 进度对话框
			dialog = ProgressDialog.show(this, "", getString(R.string.submit_ordering), true,true);

			// 设置发票公司属性
			if (companyBtn.isSelected() == true) {
				invoice = companyEdit.getText().toString();
			}
			// 设置发票个人属性
			if (personBtn.isSelected() == true) {
				invoice = "个人";
			}
			// 提交订单的地址
			String code = preference.getString(Constants.USER_CODE, "");
			String url = "http://api.shop.example/app.php?action=submitOrder&app_id=YOUR_APP_ID";

			// Post请求 添加参数
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();

			// 利用存放json对象数组来生成购买物品的信息
			JSONArray jsonArrGoods = new JSONArray();

			// Each cart item becomes a goods object whose values are all strings, e.g.
			// {"goods_id":"5","price":"12.5","goods_count":"3"}, stored at index i of the array.
			for (int i = 0; i < cartList.size(); i++) {
				SalesItem item = cartList.get(i);
				StringBuffer goodsbf = new StringBuffer();
				goodsbf.append("{\"goods_id\":\"").append(item.getId()).append("\",");
				goodsbf.append("\"price\":\"").append(item.getPrice()).append("\",");
				goodsbf.append("\"goods_count\":\"").append(item.getCount()).append("\"}");
				JSONObject itemJson = new JSONObject(goodsbf.toString());
				jsonArrGoods.put(i, itemJson);
			}
			
			list.add(new BasicNameValuePair("code", code));
			allPrice = (float) 0.01;          // 支付金额固定为0.01元
			list.add(new BasicNameValuePair("price", String.valueOf(allPrice)));
			list.add(new BasicNameValuePair("invoice", invoice));

			// 未选定地址则提交新增的收货信息
			if (TextUtils.isEmpty(addressId)) {
				String	name = nameEdit.getText().toString();
				String phone = phoneEdit.getText().toString();
				String address = addressEdit.getText().toString();
				JSONObject receiving_infoJson = new JSONObject();
				receiving_infoJson.put("consignee", name);
				receiving_infoJson.put("phone", phone);
				receiving_infoJson.put("address", address);
				list.add(new BasicNameValuePair("receiving_info", receiving_infoJson.toString()));
			} // 已选定地址则提交地址id
			else {
				list.add(new BasicNameValuePair("receiving_id", addressId));
			}

			list.add(new BasicNameValuePair("goods", jsonArrGoods.toString()));
			// 后台请求提交表单
			netWorkUtil.requestDoPost(url, CallBackID.GENERATE_BILL, list);
			Log.i("订单请求", jsonArrGoods.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {

		// Maps each request id to its own success message code so handleMessage can tell the two
		// replies apart; callbacks with other ids are ignored.
		if (callBackId == CallBackID.GENERATE_BILL) {
			// 重新定义消息 区分不同消息
			Message msg = handler.obtainMessage(CallBackID.GENERATE_BILL_SUCCESSED, result);
			handler.sendMessage(msg);
		}// 传过来地址
		else if(callBackId == CallBackID.CONSIGNEE_ADDRESS){
			Message msg = handler.obtainMessage(CallBackID.CONSIGNEE_ADDRESS_SUCCESSED, result);
			handler.sendMessage(msg);
		}
		
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		//read time out handle
		if (callBackId == CallBackID.GENERATE_BILL) {
			// Failures post empty messages; for address loading the handler only closes the
			// dialog, while an order failure also shows a timeout toast.
			handler.sendEmptyMessage(CallBackID.GENERATE_BILL_FAILED);
		} else if (callBackId == CallBackID.CONSIGNEE_ADDRESS) {
			// 加载地址错误处理
			handler.sendEmptyMessage(CallBackID.CONSIGNEE_ADDRESS_FAILED);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 如果设置了 Activity在横竖屏切换时，刷新Activity 可以在这里执行代码
	}
}
