/*
 * Loads the top level of the goods category tree in one request and lists it. Tapping an entry
 * opens SortSecondAct with that entry's child categories. onCreate sets up views, the click
 * listener and the NetWorkUtils instance before sending the request. The request's callback
 * reaches handler, which fills specialList and sets a new SortListAdapter over it.
 */
package com.android.vatstore.ui.sort;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vatstore.CallBackID;
import com.android.vatstore.R;
import com.android.vatstore.bean.SortItem;
import com.android.vatstore.listenerEx.OnDataCallBack;
import com.android.vatstore.util.JsonUtils;
import com.android.vatstore.util.NetWorkUtils;
import com.android.vatstore.util.Utils;

import java.util.ArrayList;

public class SortFirstListAct extends Activity implements OnDataCallBack{
	
	SortFirstListAct instance;
	Button backBtn;
	ListView listView;
	ArrayList<SortItem> specialList;
	ProgressDialog dialog;
	NetWorkUtils netWorkUtils;
	SortListAdapter adapter;
	int page = 1;
	boolean isLoadMoreing = false;
	RelativeLayout classifyLayout;
	
	//处理分类数据请求结果
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Any result, success or failure, closes the loading dialog first.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			ArrayList<SortItem> data;
			switch(msg.what){
			case CallBackID.REQUEST_SORT_FIRST_LIST_SUCCESSED:
				data = JsonUtils.parseSortList(msg.obj.toString());			
				// A null or empty parse adds nothing, and the list is left without an adapter and
				// with no message shown.
				if(!(data == null || data.isEmpty())){
					specialList.addAll(data);
					// The adapter is built over specialList, the same list the click listener
					// reads, so a clicked index maps to the matching entry.
					adapter = new SortListAdapter(listView, specialList, instance);
					listView.setAdapter(adapter);
				}
				break;
			case CallBackID.REQUEST_SORT_FIRST_LIST_FAILED:
				Toast.makeText(instance, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort);
		instance = this;
		initMainViews();
		initListener();
		// Must run before initMainListData, which uses netWorkUtils, and before any result
		// arrives, since handler adds to specialList.
		initObject();
		if(!Utils.isNetworkAvailable(this)){
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}else{
			// Without a network no request is sent and the list stays empty.
			initMainListData("0");
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	/**
	 * 初始换主页面视图
	 */
	private void initMainViews(){
		listView = (ListView) findViewById(R.id.sort_listView);
		classifyLayout = (RelativeLayout) findViewById(R.id.classify_layout);
		classifyLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始换列表点击事件
	 */
	private void initListener(){
		listView.setOnItemClickListener(itemListener);
	}
	
	/**
	 * 初始化主页面对象
	 */
	private void initObject(){
		specialList = new ArrayList<SortItem>();
		netWorkUtils = new NetWorkUtils(this, this);
	}
	
	/***
	 * 返回键点击事件
	 */
	public void btnHome$Click(View v){
		System.out.println("clcik");
		finish();
	}
	
	/**
	 * 获取商品分类列表
	 */
	private void initMainListData(String page){
		//显示提示对话框
		dialog = ProgressDialog.show(instance, "", "正在加载分类信息", true, true);
		// The whole category list comes back from this one request.
		String url = "http://api.b2c.example/app.php?action=goodsType&app_id=YOUR_APP_ID";
		netWorkUtils.requestDoGet(url, CallBackID.REQUEST_SORT_FIRST_LIST);
		isLoadMoreing = false;
	}
	
	/**
	 * 列表点击事件
	 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int index, long value) {
			// Ignores clicks made before any data has arrived.
			if(specialList == null || specialList.isEmpty()){
				return ;
			}
			ArrayList<SortItem> childSort = specialList.get(index).getChildSort();
			// An entry with no child list does nothing when tapped.
			if(childSort == null){
				return ;
			}
			Intent intent = new Intent(instance, SortSecondAct.class);
			// The child list goes as a Serializable extra, together with the entry's name, to the
			// next screen.
			intent.putExtra("sortItem", childSort);
			intent.putExtra("name", specialList.get(index).getName());
			startActivity(intent);
		}
	};
	
	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		if(callBackId == CallBackID.REQUEST_SORT_FIRST_LIST){
			// Wraps the response for handler, so parsing and adapter changes run on the handler's
			// thread.
			Message msg = handler.obtainMessage();
			msg.obj = result;
			msg.what = CallBackID.REQUEST_SORT_FIRST_LIST_SUCCESSED;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		// Only a failure of the category request is reported. Other callback ids are ignored.
		if(callBackId == CallBackID.REQUEST_SORT_FIRST_LIST){
			isLoadMoreing = false;
			page--;
			handler.sendEmptyMessage(CallBackID.REQUEST_SORT_FIRST_LIST_FAILED);
		}
	}
	
}
