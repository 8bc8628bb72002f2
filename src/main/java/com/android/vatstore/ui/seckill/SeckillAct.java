/*
 * Shows a paged list of flash-sale goods with running countdowns. onCreate requests page one
 * through NetWorkUtils, and the network callbacks become messages, so handler does all list and
 * dialog work. The first answer builds SeckillAdapter and starts a one-second Timer that advances
 * each item's start time and posts a refresh. Scrolling to the end triggers loadListener, which
 * fetches the next page and appends it to the same goodsData list. onDestroy cancels the timer.
 */
package com.android.vatstore.ui.seckill;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vatstore.CallBackID;
import com.android.vatstore.HandlerID;
import com.android.vatstore.R;
import com.android.vatstore.adapter.SeckillAdapter;
import com.android.vatstore.bean.GoodsData;
import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.listenerEx.OnDataCallBack;
import com.android.vatstore.ui.view.ListViewEx;
import com.android.vatstore.util.JsonUtils;
import com.android.vatstore.util.MLog;
import com.android.vatstore.util.NetWorkUtils;
import com.android.vatstore.util.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SeckillAct extends Activity implements OnDataCallBack{

	SeckillAct instance;
	
	RelativeLayout backLayout,classifyLayout;
	TextView classifyTv;
	ListViewEx listView;
	
	//网络请求处理对象
	NetWorkUtils netWorkUtil;
	
	GoodsData goodsData;
	
	/**
	 * Last page merged into the list. It is raised only after a next page parses, so a failed
	 * request retries the same page.
	 */
	int page = 1;

	/**
	 * Page size. A list shorter than this after the first page means there are no more pages.
	 */
	int count = 20;
	
	boolean requestMore;
	
	ProgressDialog dialog;
	
	SeckillAdapter adapter;
	
	View footView;
	
	int screenWidth;
	
	Timer mTimer;
	
	//ListView 加载更多监听器
	private ListViewEx.OnLoadListener loadListener = new ListViewEx.OnLoadListener() {
		@Override
		public void onLoad() {

			// With no rows yet, or fewer rows than one page, there is nothing further to load.
			if(adapter == null || adapter.getCount() == 0){
				return;
			}else if(adapter.getCount() < count){
				return;
			}
			
			// Loading stops once every good counted by the total is shown. Example: 20 rows of
			// total 45 request page 2; at 40 rows page 3 is requested; at 45 rows nothing more is
			// requested.
			if(adapter.getCount() >= goodsData.getTotal()){
				
			}else{
				// `requestMore` blocks a second request until the answer or the failure clears it.
				if(!requestMore){
					requestMore = true;
					if(footView != null && footView.getVisibility() == View.GONE){
						footView.setVisibility(View.VISIBLE);
					}
					
					// The page is only computed here. It is stored when the answer arrives.
					int tempPage = page + 1;
					String url = "http://api.b2c.example/app.php?action=seckillList&app_id=YOUR_APP_ID&page=" + tempPage + "&count=" + count;
					netWorkUtil.requestDoGet(url, CallBackID.REQUEST_MIAOSHA_MORE_DATA);
					MLog.i("--加载更多 秒杀数据： --" + url);
				}
			}
		}
	};
	
	/**
	 *获取手机屏幕尺寸
	 */
	public void getPhoneSize(){
		DisplayMetrics outMetrics=new DisplayMetrics(); 
		// Runs before setContentView, and only the width in pixels is kept.
		this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics); 
		screenWidth = outMetrics.widthPixels;
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			 
			int what = msg.what;
			if(what == CallBackID.REQUEST_MIAOSHA_SUCCESSED){
				
				dialog.cancel();
				String result = (String) msg.obj;
				goodsData = JsonUtils.parseGoodsData(result);
				adapter = new SeckillAdapter(listView,goodsData.getList(), instance);
				listView.setAdapter(adapter);
				
				// The countdown starts only after goodsData exists, because the timer task reads
				// its list.
				changeTimer();
				
			}else if(what == CallBackID.REQUEST_MIAOSHA_FAILED){
				dialog.cancel();
				Toast.makeText(instance,	R.string.time_out, Toast.LENGTH_SHORT).show();
			}else if(what == CallBackID.REQUEST_MIAOSHA_MORE_DATA_SUCCESSED){
				
				// Cleared before any check, so loadListener can try again even when this page is
				// rejected.
				requestMore = false;
				String result = (String) msg.obj;
				// footView is used without a null check here, unlike in loadListener.
				footView.setVisibility(View.GONE);
				//检测是否请求成功
				if(JsonUtils.checkError(result)){
					//返回数据有错误信息
					Toast.makeText(instance,
							R.string.data_fail, Toast.LENGTH_SHORT).show();
					return ;
				}else{
					GoodsData tempData = JsonUtils.parseGoodsData(result);
					
					if(tempData == null){
						Toast.makeText(instance,
								R.string.data_fail, Toast.LENGTH_SHORT).show();
					}else{
						page = page + 1;
						// New rows are appended to the list the adapter shows, then handed to
						// notifyDataChanged to redraw.
						goodsData.getList().addAll(tempData.getList());
						adapter.notifyDataChanged(goodsData.getList());
					}
				}
				
			}else if(what == CallBackID.REQUEST_MIAOSHA_MORE_DATA_FAILED){
				requestMore = false;
				footView.setVisibility(View.GONE);
				Toast.makeText(instance, R.string.time_out, Toast.LENGTH_SHORT).show();
			}else if(what == HandlerID.HANDLER_CHANGE_TIME){
				//倒计时刷新
				adapter.notifyDataChanged(goodsData.getList());
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPhoneSize();
		setContentView(R.layout.activity_seckill);
		instance = this;
		
		initMainViews();
		
		// Without a network nothing is requested, so the list stays empty and no timer is started.
		if(!Utils.isNetworkAvailable(this)){
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}else{
			requestSeckillData();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止倒计时
		if (mTimer != null) {
			// Stops the timer, so it no longer changes goods or posts refresh messages after the
			// activity is gone.
			mTimer.cancel();
		}
	}
	
	/**
	 * 初始化页面控件
	 */
	private void initMainViews(){
		
		backLayout = (RelativeLayout) findViewById(R.id.header_title_back);
		classifyLayout = (RelativeLayout) findViewById(R.id.classify_layout);
		classifyTv = (TextView) findViewById(R.id.classify_title_tv);
		listView = (ListViewEx) findViewById(R.id.seckill_listView);
		footView = listView.getFootView();
		
		backLayout.setVisibility(View.VISIBLE);
		classifyLayout.setVisibility(View.VISIBLE);
		
		classifyTv.setText(R.string.miaosha_classify_title);
		
		listView.setonLoadListener(loadListener);
		netWorkUtil = new NetWorkUtils(this, this);
		
	}
	
	/**
	 * 请求网络数据
	 */
	private void requestSeckillData(){
		
		dialog = ProgressDialog.show(this, "", 
				this.getString(R.string.loading), true, true);
		
		String url = "http://api.b2c.example/app.php?action=seckillList&app_id=YOUR_APP_ID&page=" + page + "&count=" + count;
		netWorkUtil.requestDoGet(url, CallBackID.REQUEST_MIAOSHA);
		MLog.i("--秒杀商品： --" + url);
	}
	
	/**
	 * 返回点击事件
	 * @param v
	 */
	public void backClick(View v){
		finish();
	}

	//每秒推进一次秒杀倒计时
	private void changeTimer(){
		mTimer = new Timer();
		// Timer runs this task on its own background thread, first after one second and then every
		// second. The list changes there, and only the refresh message goes to handler.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				ArrayList<SalesItem> list = goodsData.getList();
				SalesItem temp;
				if(!list.isEmpty()){
					for(int i=0;i<list.size();i++){
						temp = list.get(i);
						 // Each tick moves the start time up 1000 ms until it reaches the end
						 // time, where it stays. Example: start 0 and end 3000 reach 3000 after
						 // three ticks and are then left alone.
						 if((temp.getSeckillStartTime() < temp.getSeckillEndTime()))
							{
							 temp.setSeckillStartTime(temp.getSeckillStartTime() + 1000);
							 list.set(i, temp);
							}
					}
					handler.sendEmptyMessage(HandlerID.HANDLER_CHANGE_TIME);
				}
			}
		}, 1000, 1000);
	}
	
	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		if(callBackId == CallBackID.REQUEST_MIAOSHA){
			// Carries the raw response string to handler as msg.obj, so parsing and view changes
			// run on the handler's thread.
			Message msg = handler.obtainMessage(CallBackID.REQUEST_MIAOSHA_SUCCESSED,result);
			handler.sendMessage(msg);
		}else if(callBackId == CallBackID.REQUEST_MIAOSHA_MORE_DATA){
			Message msg = handler.obtainMessage(CallBackID.REQUEST_MIAOSHA_MORE_DATA_SUCCESSED,result);
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void onCallbackFailed(int callBackId) {
		if(callBackId == CallBackID.REQUEST_MIAOSHA){
			handler.sendEmptyMessage(CallBackID.REQUEST_MIAOSHA_FAILED);
		}else if(callBackId == CallBackID.REQUEST_MIAOSHA_MORE_DATA){
			handler.sendEmptyMessage(CallBackID.REQUEST_MIAOSHA_MORE_DATA_FAILED);
		}
	}
	
}
