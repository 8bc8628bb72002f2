/*
 * Builds the store's home screen: it binds the views, and when a network is present it sends three
 * GET requests (ad keys, poster list, home goods) through NetWorkUtils. The shared OnDataCallBack
 * turns each reply into a message for the handler, which parses the JSON and fills the seckill
 * panel, the poster pager, the three product grids or the ad settings. A Timer thread lowers
 * changeTime once a second and posts a message so the handler redraws the countdown. Click
 * handlers open search, the main screen, the seckill list and product details, and onDestroy
 * cancels the timer.
 */
package com.android.vatstore.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vatstore.CallBackID;
import com.android.vatstore.Constants;
import com.android.vatstore.HandlerID;
import com.android.vatstore.R;
import com.android.vatstore.adapter.HomeGridAdapter;
import com.android.vatstore.adapter.ViewPagerAdapterEx;
import com.android.vatstore.bean.AllGoodsData;
import com.android.vatstore.bean.BaseInfo;
import com.android.vatstore.bean.PicsItem;
import com.android.vatstore.bean.PosterItem;
import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.listenerEx.OnDataCallBack;
import com.android.vatstore.ui.product.ProductDetailAct;
import com.android.vatstore.ui.seckill.SeckillAct;
import com.android.vatstore.ui.view.GridViewEx;
import com.android.vatstore.ui.view.ScrollViewEx;
import com.android.vatstore.util.AsyncImageLoader;
import com.android.vatstore.util.JsonUtils;
import com.android.vatstore.util.MLog;
import com.android.vatstore.util.NetWorkUtils;
import com.android.vatstore.util.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */
public class HomePageAct extends Activity {
	
	/**屏幕宽度*/
	int screenWidth;
	/**
	 * Milliseconds left in the seckill countdown; initMiaoShaData seeds it, the timer task lowers
	 * it and the handler formats it for display.
	 */
	long changeTime;// 剩余时间
	/**搜素栏*/
	private EditText searchEdit;
	/**主页滚动控件*/
	private ScrollViewEx scrollView;
	/**秒杀区域图片*/
	private ImageView seckillImgView;
	/**秒杀商品名称*/
	private TextView seckillNameTv;
	/**秒杀商品价格*/
	private TextView seckillPriceTv;
	/**秒杀倒计时*/
	private TextView seckillTimeTv;
	/**秒杀商品原价*/
	private TextView marketPriceTv;
	
	/**推广*/
	private ViewPager viewPager;
    private ViewPagerAdapterEx pageAdapter;
    /**
     * Holds one ImageView per poster page; PageChangeListener marks the child whose index matches
     * the shown page as selected.
     */
    private LinearLayout circleGroup;
    
    /**第三方广告展示*/
    private LinearLayout appAdLayout;
	
	/**
     * 猜你喜欢gridView
     */
    private GridViewEx cuxiaoGView;
    /**热销推荐*/
    private GridViewEx hotGView;
    /**上新速递*/
    private GridViewEx newGView;
    
    /**
     * One loader is shared by the seckill image, the poster adapter and all three grid adapters.
     */
    AsyncImageLoader imgLoader;
    NetWorkUtils netWorkUtil;
    AllGoodsData goodsData;
	/**广告数据*/
	ArrayList<PosterItem> posterList;
    /**新品数据*/
    ArrayList<SalesItem> newList;
    /**热销数据*/
    ArrayList<SalesItem> sellList;
    /**促销数据*/
    ArrayList<SalesItem> saleList;
    /**秒杀商品数据*/
    SalesItem salesItem;
    
    
    private ProgressDialog dialog;
    /**
     * Created in initMainViews and set to null in onDestroy, so initMiaoShaData can tell whether
     * the screen has been destroyed before it schedules the countdown.
     */
    Timer mTimer;
    /**
     * Used as the Context for toasts and intents inside the anonymous handler and listeners, where
     * this would refer to the inner object.
     */
    public HomePageAct instance;
    SharedPreferences preferences;
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it runs on the
	 * main thread's looper and every view update below happens there, whatever thread the network
	 * callback or timer uses.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// The dialog was shown by requestGoodsData before this request was sent, so it is set
			// here; the four init calls each handle their own null or empty data.
			case CallBackID.REQUEST_ALL_GOODS_SUCCESSED:
				dialog.cancel();
				String result = (String) msg.obj;
				goodsData = JsonUtils.parseHomeGoods(result);
				newList = goodsData.getNewList();
				sellList = goodsData.getSellList();
				saleList = goodsData.getSaleList();
				salesItem = goodsData.getSalesItem();
				initMiaoShaData();
				initSellData();
				initSaleData();
				initNewData();
				break;
            case CallBackID.REQUEST_ALL_GOODS_FAILED:
                dialog.cancel();
            	Toast.makeText(instance, R.string.time_out, Toast.LENGTH_SHORT).show();
            	break;
            case CallBackID.REQUEST_POSTER_LIST_SUCCESSED:
                String posterResult = (String) msg.obj;
                posterList = JsonUtils.parsePoster(posterResult);
                initPosterData();
                break;
			// Sent once per second by the timer task after it has already lowered changeTime.
			case HandlerID.HANDLER_CHANGE_TIME:
				String seckillTime = Utils.formateTime(changeTime);
				seckillTimeTv.setText(seckillTime);
				break;
			case CallBackID.REQUEST_APP_KEYS_SUCCESSED:
				String infoResult = (String) msg.obj;
                BaseInfo baseInfo = JsonUtils.parseBaseInfos(infoResult);
                preferences = getSharedPreferences(Constants.PREFERENCE, Activity.MODE_PRIVATE);
                // The ad flag and ad id are written to preferences whatever their values; the ad
                // itself is only set up when the flag equals 1 and the id is non-empty.
                preferences.edit().putInt(Constants.IS_ALLOW_AD, baseInfo.getIsOpenAdId())
                .putString(Constants.AD_APP_ID, baseInfo.getAdAppId()).commit();
                if (baseInfo.getIsOpenAdId() == 1 && !TextUtils.isEmpty(baseInfo.getAdAppId()))
                {
                	initAppAd(baseInfo.getAdAppId());
                }
				break;
			}
		}
	};

	/**
	 * Must run before the adapters are built, because screenWidth is passed to the poster and grid
	 * adapters.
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
		setContentView(R.layout.activity_homepage);
		instance = this;
		initMainViews();
		// Without a network none of the three requests are sent, so no loading dialog appears and
		// the sections keep their layout defaults.
		if(!Utils.isNetworkAvailable(this))
		{
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}else
		{
			// 联网请求数据
			checkKeys();
			requestTuiguangData();
			requestGoodsData();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initMainViews() {
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		scrollView = (ScrollViewEx) findViewById(R.id.scrollViewEx);
		seckillImgView = (ImageView) findViewById(R.id.miaoshaImg);
		seckillTimeTv = (TextView) findViewById(R.id.miaoshaTime);
		seckillNameTv = (TextView) findViewById(R.id.miaoshaName);
		seckillPriceTv = (TextView) findViewById(R.id.miaoshaPrice);
		marketPriceTv = (TextView) findViewById(R.id.marketPrice);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
        circleGroup = (LinearLayout) findViewById(R.id.circleImagesGroup);
        appAdLayout = (LinearLayout) findViewById(R.id.appAdLayout);
        cuxiaoGView = (GridViewEx) findViewById(R.id.cuxiaoGv);
        hotGView = (GridViewEx) findViewById(R.id.hotGv);
        newGView = (GridViewEx) findViewById(R.id.newGv);
		searchEdit.clearFocus();
		cuxiaoGView.setOnItemClickListener(itemListener);
		hotGView.setOnItemClickListener(itemListener);
		newGView.setOnItemClickListener(itemListener);
		scrollView.fullScroll(ScrollView.FOCUS_UP);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        netWorkUtil = new NetWorkUtils(this, callBack);
        imgLoader = new AsyncImageLoader();
        mTimer = new Timer();
	}
	
	/**
	 * 获取三方广告的key
	 */
	private void checkKeys()
    {
		String uriApi = "http://api.store.example/app.php?action=info&app_id=YOUR_APP_ID";
        netWorkUtil.requestDoGet(uriApi, CallBackID.REQUEST_APP_KEYS);
    }
	
	/**
	 * 请求推广图片数据
	 */
	private void requestTuiguangData(){
        String uriTuiguang = "http://api.store.example/app.php?action=poster&app_id=YOUR_APP_ID";
        netWorkUtil.requestDoGet(uriTuiguang, CallBackID.REQUEST_POSTER_LIST);
        MLog.i("--请求推广图---： " + uriTuiguang);
    }
	/**
	 * 联网获取商品数据
	 */
	private void requestGoodsData(){
		// The final argument makes the dialog cancelable by the user; the goods success and
		// failure messages both close it.
		dialog = ProgressDialog.show(this, "", getString(R.string.loading), true, true);
		String uri = "http://api.store.example/app.php?action=index&app_id=YOUR_APP_ID";
		netWorkUtil.requestDoGet(uri, CallBackID.REQUEST_ALL_GOODS);
		MLog.i("--请求商品信息---： " + uri);
	}
    /**
     * 回调接口
     */
    OnDataCallBack callBack = new OnDataCallBack() {
        @Override
        public void onCallbackSuccessed(int callBackId, String result) {
        	// Maps each request id to its success message id; an unknown id is dropped.
        	if(CallBackID.REQUEST_ALL_GOODS == callBackId)
        	{
        		Message msg = handler.obtainMessage(CallBackID.REQUEST_ALL_GOODS_SUCCESSED, result);
        		handler.sendMessage(msg);
        	}else if (CallBackID.REQUEST_POSTER_LIST == callBackId)
        	{
        		Message msg = handler.obtainMessage(CallBackID.REQUEST_POSTER_LIST_SUCCESSED, result);
        		handler.sendMessage(msg);
        	}else if (callBackId == CallBackID.REQUEST_APP_KEYS)
            {
                Message msg = handler.obtainMessage(CallBackID.REQUEST_APP_KEYS_SUCCESSED, result);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onCallbackFailed(int callBackId) {
            // Only a failed goods request is reported; failures of the poster or key requests
            // leave their sections as they are, with no message.
            if(CallBackID.REQUEST_ALL_GOODS == callBackId)
            {
            	handler.sendEmptyMessage(CallBackID.REQUEST_ALL_GOODS_FAILED);
            }
        }
    };
	
	/**
	 * 网络请求返回的推广数据处理
	 */
	private void initPosterData() {

		// The pager is hidden only for a non-null empty list; any other result, null included,
		// goes to the adapter.
		if (posterList != null && posterList.isEmpty()) {
			viewPager.setVisibility(View.GONE);
		} else {
			pageAdapter = new ViewPagerAdapterEx(this, circleGroup, viewPager,
					screenWidth, posterList, imgLoader);
			viewPager.setAdapter(pageAdapter);
		}
	}
	
	/**
	 * 初始化秒杀数据
	 */
	private void initMiaoShaData()
	{
		if(salesItem == null){
			Toast.makeText(instance, R.string.miaosha_init_fail, Toast.LENGTH_SHORT).show();
		}else
		{
			seckillNameTv.setText(salesItem.getName());
			seckillPriceTv.setText(salesItem.getSeckillPrice());
			marketPriceTv.setText(salesItem.getPrice());
			marketPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			
			// Counts from whichever is later, now or the sale start, up to the sale end. Example:
			// if the start is past and the end is 90000 ms from now, time is 90000 and the display
			// counts down from 90 seconds; if the sale has not begun, the whole sale length is
			// shown.
			long time = salesItem.getSeckillEndTime() - Math.max(salesItem.getSeckillStartTime(), System.currentTimeMillis());
			String seckillTime = Utils.formateTime(time);
			seckillTimeTv.setText(seckillTime);
			changeTime = time;
			// 页面已销毁时不再倒计时
			if (mTimer != null) {
				// Starts after 10 ms and repeats every 1000 ms; once changeTime reaches 0 or less,
				// the task stops lowering it and stops posting updates, but stays scheduled until
				// onDestroy.
				mTimer.schedule(new TimerTask() {
				
					@Override
					public void run() {
							if(changeTime > 0){
							changeTime = changeTime - 1000;
							handler.sendEmptyMessage(HandlerID.HANDLER_CHANGE_TIME);
						}
					}
				}, 10, 1000);
			}
			
			// 设置图片区域
			if(salesItem.getPics() != null && !salesItem.getPics().isEmpty())
			{
				PicsItem picItem = salesItem.getPics().get(0);
				// The image size is 150 raw pixels, while the margins around it are converted from
				// 10 dp for the screen density.
				int width = 150;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,width);
				params.leftMargin = Utils.dip2px(this, 10);
				params.topMargin = Utils.dip2px(this, 10);
				params.rightMargin = Utils.dip2px(this, 10);
				params.bottomMargin = Utils.dip2px(this, 10);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				seckillImgView.setLayoutParams(params);

				String imageUrl = picItem.getUrl();
				Bitmap bitmap = imgLoader.loadImageBitmap(this, imageUrl, new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                        seckillImgView.setImageBitmap(imageBitmap);
                    }
                });
				// When no bitmap is returned at once, a placeholder is shown and the callback
				// above replaces it once the image is loaded.
				if (bitmap == null) {
					seckillImgView.setImageResource(R.drawable.photo_default);
				} else {
					seckillImgView.setImageBitmap(bitmap);
				}
			}	
		}
	}
	
	private void initAppAd(String appId)
	{
		
	}
	
	/**
	 * 热销数据
	 * 填充热销控件
	 */
	private void initSellData()
	{
		if(sellList == null || sellList.isEmpty())
		{
			hotGView.setVisibility(View.GONE);
		}else
		{
			hotGView.setAdapter(new HomeGridAdapter(this, hotGView, sellList, imgLoader,
					screenWidth));
		}
	}
	
	/**
	 * 促销数据
	 * 填充促销控件
	 */
	private void initSaleData()
	{
		if(saleList == null || saleList.isEmpty())
		{
			cuxiaoGView.setVisibility(View.GONE);
		}else
		{
			cuxiaoGView.setAdapter(new HomeGridAdapter(this, cuxiaoGView, saleList, imgLoader,
					screenWidth));
		}
	}
	
	/**
	 * 上新速递数据
	 * 填充上新控件
	 */
	private void initNewData()
	{
		// Filling the grids can change the content height, so the view is scrolled back to the top
		// before the last grid is set up.
		scrollView.fullScroll(ScrollView.FOCUS_UP);
		if(newList == null || newList.isEmpty())
		{
			newGView.setVisibility(View.GONE);
		}else
		{
			newGView.setAdapter(new HomeGridAdapter(this, newGView, newList, imgLoader,
					screenWidth));
		}
	}

	/**
	 * An empty keyword shows a toast; otherwise the text is passed to SearchAct under the "query"
	 * extra.
	 */
	public void searchBtn$Click(View v) {
		if (TextUtils.isEmpty(searchEdit.getText())) {
			Toast.makeText(this, "关键词不能为空！",
					Toast.LENGTH_SHORT).show();
		} else {
			Intent i = new Intent(this, SearchAct.class);
			i.putExtra("query", searchEdit.getText().toString());
			startActivity(i);
		}
	}
	/**
     * 促销更多商品
     */
    public void saleMoreBtn$Click(View v)
    {
    	// The "sale" extra is set to true when MainActivity is opened from the promotions "more"
    	// button.
    	Intent intent = new Intent(instance, MainActivity.class);
		//清除栈中位于目标Activity之上的所有Activity
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("sale", true);
		startActivity(intent);
    }
    
    public void miaosha$Click(View view) {
    	Intent i = new Intent(this, SeckillAct.class);
		startActivity(i);
    }

	// 网格布局点击监听事件
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			/**商品数据*/
			SalesItem item =  (SalesItem) parent.getItemAtPosition(position);
			Intent i = new Intent(instance,
					ProductDetailAct.class);
			i.putExtra("id", item.getId());
			startActivity(i);
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止秒杀倒计时
		mTimer.cancel();
		mTimer = null;
	}
	
	class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            // Only the dot at the selected index is marked selected; all others are cleared, so
            // exactly one dot is highlighted when index is in range.
            for (int i = 0; i < circleGroup.getChildCount(); i++) {
                ImageView radio = (ImageView) circleGroup.getChildAt(i);
                if (i == index) {
                    radio.setSelected(true);
                } else {
                    radio.setSelected(false);
                }
            }
        }

    }

}
