/*
 * Shows one product's details, fetched by the id in the launching intent. When the network is
 * available, onCreate shows a loading dialog and sends a GET request. The NetWorkUtils reply comes
 * back through OnDataCallBack and is forwarded to handler, which dismisses the dialog, parses a
 * SalesItem, reveals the content layout and fills in name, description, prices and a row of
 * thumbnails. Tapping a thumbnail opens it full width in a dialog, and add-to-cart stores the
 * loaded item with count 1 in CartDB.
 */
package com.android.vatstore.ui.product;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vatstore.CallBackID;
import com.android.vatstore.Constants;
import com.android.vatstore.R;
import com.android.vatstore.bean.PicsItem;
import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.database.CartDB;
import com.android.vatstore.listenerEx.OnDataCallBack;
import com.android.vatstore.ui.sales.SalesDetailListAdapter;
import com.android.vatstore.util.AsyncImageLoader;
import com.android.vatstore.util.JsonUtils;
import com.android.vatstore.util.NetWorkUtils;
import com.android.vatstore.util.Utils;

import java.util.ArrayList;

public class ProductDetailAct extends Activity implements OnDataCallBack{

	/**
	 * The activity itself, used as the Context inside anonymous listeners and the Handler.
	 */
	ProductDetailAct instance;
	RelativeLayout backBtn,homeBtn;
	RelativeLayout classifyLayout;
	TextView salesBarTv;
	RelativeLayout contentLayout;
	/**
	 * Screen width in pixels, read once in onCreate and used to size both the thumbnails and the
	 * large image.
	 */
	int screenWidth;
	
	TextView productName;
	TextView productContent;
	LinearLayout productImageLayout;
	// 普通的店铺显示普通的价格
	// 秒杀商品只显示用户的设置别给商品的价格
	TextView productMoney;
	TextView marketMoney;
	
	SalesDetailListAdapter adapter;
	AsyncImageLoader loader;
	
	NetWorkUtils netWorkUtils;
	int page = 1;
	/**
	 * Product id from the "id" extra, appended to the request URL.
	 */
	String id = "";
	/**
	 * Loading dialog for the detail request; it stays null when there is no network.
	 */
	ProgressDialog dialog ;
	/**
	 * Set only by a successful detail response; until then addCartClick does nothing.
	 */
	SalesItem item;
	/**
	 * When non-empty, switches the price display to the seckill layout in initDetailData.
	 */
	String seckillPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		instance = this;
		
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		initObject();
		initMainViews();
		// Without a network no request is sent, so the content layout stays hidden.
		if (Utils.isNetworkAvailable(ProductDetailAct.this)) {
			dialog = ProgressDialog.show(instance, "", "正在加载商品详细信息", true, true);
			initMainListData();
		} else {
			Toast.makeText(ProductDetailAct.this, R.string.no_net,Toast.LENGTH_SHORT).show();
		}
	}
	private void initObject(){
		netWorkUtils = new NetWorkUtils(ProductDetailAct.this,this);
		loader = new AsyncImageLoader();
		id = getIntent().getStringExtra("id");
		seckillPrice = getIntent().getStringExtra("seckillPrice");
	}

	/**
	 * 初始化控件
	 */
	private void initMainViews() {
		contentLayout = (RelativeLayout) findViewById(R.id.product_detail_layout);
		productName = (TextView) findViewById(R.id.product_detail_name_tv);
		productContent = (TextView) findViewById(R.id.product_detail_content_tv);
		productImageLayout = (LinearLayout) findViewById(R.id.product_detail_image_layout);
		productMoney = (TextView) findViewById(R.id.product_detail_money_tv);
		marketMoney = (TextView) findViewById(R.id.product_seckill_money_tv);
		// Hidden until a detail response parses to a non-null item.
		contentLayout.setVisibility(View.GONE);
		backBtn = (RelativeLayout) findViewById(R.id.header_title_back);
		homeBtn = (RelativeLayout) findViewById(R.id.header_title_home);
		backBtn.setVisibility(View.VISIBLE);
		homeBtn.setVisibility(View.VISIBLE);
		classifyLayout = (RelativeLayout) findViewById(R.id.classify_layout);
		classifyLayout.setVisibility(View.VISIBLE);
		salesBarTv = (TextView) findViewById(R.id.classify_title_tv);
		salesBarTv.setText(R.string.product_detail_title);
	}
	
	/**
	 * Returns BACK_HOME to the caller, the same as homeClick.
	 */
	public  void btnHome$Click(View view){
		setResult(Constants.BACK_HOME);
		finish();
	}
	
	public void addCartClick(View v){
		CartDB db = new CartDB(instance);
		if (item != null) {
			// Sets the shared item's count to 1 before inserting; the insert result picks the
			// toast.
			item.setCount(1);
			if(db.insertCart(item)){
				Toast.makeText(instance, R.string.add_cart_success, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(instance, R.string.add_cart_failed, Toast.LENGTH_SHORT).show();
			}
		}
		
	}


	/**
	 * 初始化数据
	 */
	private void initMainListData() {
		String url = "http://api.shop.example/app.php?action=goods&app_id=182&id="+id;
		netWorkUtils.requestDoGet(url, CallBackID.REQUEST_PRODUCT_DETAIL);
		isLoadMoreing = false;
	}
	
	private void initDetailData(SalesItem item){
		if (item.getName() != null) {
			// The ternary returns the name either way, so any non-null name is shown.
			productName.setText(item.getName().isEmpty()?"":item.getName());
		}
		productContent.setText(item.getIntroduce());
		// With seckillPrice "9.9" and price "20", marketMoney shows the formatted seckill label
		// and productMoney shows the prefix plus "20". Without it, marketMoney shows the regular
		// price and productMoney keeps its layout text.
		if (!TextUtils.isEmpty(seckillPrice)) {
			marketMoney.setText(getString(R.string.miaosha_price, seckillPrice));
			productMoney.setText(getString(R.string.price_prefix)+item.getPrice());
		} else {
			marketMoney.setText(getString(R.string.price_prefix)+item.getPrice());
		}
		if (item.getPics()!= null && item.getPics().size()>0) {
			setImageData(item.getPics());
		}
	}
	
	
	
	/**
	 * The container is fixed at 156dp high. Each thumbnail is tagged with its URL, so a late
	 * callback sets the bitmap only if the tag still matches. The loader's direct return gives an
	 * immediate bitmap, otherwise photo_default is shown until the callback.
	 */
	private void setImageData(ArrayList<PicsItem> pics){
		 LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,Utils.dip2px(instance, 156));
		 ll.gravity = Gravity.CENTER;
		productImageLayout.setLayoutParams(ll);
		for (int i = 0; i < pics.size(); i++) {
			String imageUrl = pics.get(i).getUrl();
			PicsItem picsItem = pics.get(i);
				ImageView imageView = new ImageView(instance);
				imageView.setTag(imageUrl);
				// Only the 1.2 ratio of these values matters: setParams takes the width from the
				// screen. At 1080px wide and 20dp = 60px, that gives 340 by 408.
				int w = Utils.dip2px(this, 150);
				float h = w*1.2f;
				setParams(w,(int)h, imageView);
				Bitmap bitmap = loader.loadImageBitmap(instance, imageUrl,new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null) {
							if (imageView.getTag().equals(imageUrl)) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				});
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageResource(R.drawable.photo_default);
				}
				imageView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						showBigImg(picsItem);
					}
				});
				productImageLayout.addView(imageView);
		}
		
	}
	public void showBigImg(PicsItem picsItem) {
		String url = picsItem.getUrl();
		int width = picsItem.getWidth();
		int height = picsItem.getHeight();
		// Keeps the picture's aspect ratio at full screen width; an 800x600 picture on a 1080px
		// screen gets 600/800*1080 = 810px height.
		float screenHeight =  (float)height/width*screenWidth;
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				screenWidth, (int)screenHeight);
		final Dialog dialog = new Dialog(instance,R.style.ProductDialog);
		View contentView = instance.getLayoutInflater().inflate(R.layout.product_detail_big_img, null);
		final ProgressBar pbar = (ProgressBar) contentView.findViewById(R.id.product_detail_loading);
		final ImageView iv = (ImageView) contentView.findViewById(R.id.product_detail_img);
		iv.setLayoutParams(params);
		Bitmap bitmap = loader.loadImageBitmap(instance, url,new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					pbar.setVisibility(View.GONE);
					iv.setImageBitmap(bitmap);
				}
			}
		});
		// A bitmap returned at once is shown directly; otherwise the spinner stays up with a
		// transparent image until the callback hides it.
		if (bitmap != null) {
			pbar.setVisibility(View.GONE);
			iv.setImageBitmap(bitmap);
		} else {
			pbar.setVisibility(View.VISIBLE);
			iv.setImageResource(android.R.color.transparent);
		}
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(contentView);
		dialog.show();

		// A tap on the content or outside the dialog closes it.
		contentView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * width and height give only the aspect ratio; each image is one third of the screen width
	 * minus 20dp, stretched with FIT_XY.
	 */
	public void setParams(int width,int height, ImageView imageView){
		int w = (screenWidth-Utils.dip2px(instance, 20))/3;
		float h = (float)height/width* w;
		LayoutParams lp = new LayoutParams(w, (int)h);
		lp.gravity = Gravity.CENTER;
		imageView.setLayoutParams(lp);
		imageView.setScaleType(ScaleType.FIT_XY);
	}

	boolean isLoadMoreing = false;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, success or failure, first ends the loading dialog.
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case CallBackID.REQUEST_PRODUCT_DETAIL_SUCCESSED:
				// A null parse means no product data, which is reported by toast while the content
				// stays hidden.
				item = JsonUtils.parseProductDetailHeader(msg.obj.toString());
				if (item != null) {
					contentLayout.setVisibility(View.VISIBLE);
					initDetailData(item);
				}
				else{
					Toast.makeText(instance, "暂无更多数据", Toast.LENGTH_SHORT).show();
				}
				break;
			case CallBackID.REQUEST_PRODUCT_DETAIL_FAILED:
				Toast.makeText(instance, "获取数据失败",Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		if (callBackId == CallBackID.REQUEST_PRODUCT_DETAIL) {
			// The response string rides in msg.obj and is parsed on the main thread.
			Message msg = handler.obtainMessage();
			msg.obj = result;
			msg.what = CallBackID.REQUEST_PRODUCT_DETAIL_SUCCESSED;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		// Resets the paging state and reports the failure through handler.
		if (callBackId == CallBackID.REQUEST_PRODUCT_DETAIL) {
			isLoadMoreing = false;
			page--;
			handler.sendEmptyMessage(CallBackID.REQUEST_PRODUCT_DETAIL_FAILED);
		}
	}
	
	public void homeClick(View v){
		setResult(Constants.BACK_HOME);
		finish();
	};

	public void backClick(View v) {
		finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A resultCode of 0 (RESULT_CANCELED) from a started activity cancels the loading dialog,
		// if there is one.
		if (resultCode == 0 && dialog != null) {
			dialog.cancel();
		}
	}
}
