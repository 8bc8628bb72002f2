/*
 * Shows one promotion as a list whose header row holds the promotion's name and first picture and
 * whose other rows are its items; tapping any row opens ProductDetailAct. onCreate builds the
 * views, reads the "id" extra and, only when the network is available, shows a progress dialog and
 * issues one GET through NetWorkUtils. NetWorkUtils answers through onCallbackSuccessed or
 * onCallbackFailed, which only post messages to the handler. The handler dismisses the dialog,
 * parses the JSON, installs a fresh SalesDetailListAdapter and fills the header once. A BACK_HOME
 * result from the product screen, or the home handler, returns to MainActivity with the activities
 * above it cleared.
 */
package com.android.vatstore.ui.sales;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vatstore.CallBackID;
import com.android.vatstore.Constants;
import com.android.vatstore.R;
import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.listenerEx.OnDataCallBack;
import com.android.vatstore.ui.MainActivity;
import com.android.vatstore.ui.product.ProductDetailAct;
import com.android.vatstore.ui.view.ListViewEx;
import com.android.vatstore.util.AsyncImageLoader;
import com.android.vatstore.util.JsonUtils;
import com.android.vatstore.util.NetWorkUtils;
import com.android.vatstore.util.Utils;

import java.util.ArrayList;

public class SalesDetailAct extends Activity implements OnDataCallBack {

	/**
	 * Set to this in onCreate and used as the Context inside the anonymous handler and listeners,
	 * where this would mean the inner object.
	 */
	SalesDetailAct instance;
	SalesDetailListAdapter adapter;
	ListViewEx listView;
	
	ImageView listHeaderImage;
	TextView listHeaderTitle;
	
	RelativeLayout classifyLayout,homeBtn,backBtn;
	TextView salesBarTv;

	NetWorkUtils netWorkUtils;
	ProgressDialog dialog;

	/**
	 * Grows by every non-empty success response, while the adapter only gets that response's list;
	 * item clicks read from here with position - 1.
	 */
	ArrayList<SalesItem> salesDetailList;
    /**
     * Created empty in initObject and filled field by field from the first parsed header; its id
     * is what a click on the header row opens.
     */
    SalesItem headerItem;
	
	/**
	 * Raised by loadListener and lowered on a failed request; the detail URL does not include it.
	 */
	int page = 1;
	/**
	 * Stops loadListener from starting a second load while one is pending; every handler message
	 * clears it.
	 */
	boolean isLoadMoreing = false;
	private int screenWidth;

	/**
	 * Promotion id taken from the "id" extra in initObject and appended to the request URL.
	 */
	private String id = "";
	/**
	 * Turns true after the header is filled, so later success messages leave the header as it is.
	 */
	private boolean isFirst = false;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// dialog is only created when onCreate finds the network available, so it can still be
			// null here.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			isLoadMoreing = false;
			switch (msg.what) {
			// The success message carries the raw JSON. The same string is parsed twice, once for
			// the list rows and once for the header.
			case CallBackID.REQUEST_SALES_DETAIL_SUCCESSED:
				ArrayList<SalesItem> data = JsonUtils
						.parseSalesDetailList(msg.obj.toString());
                SalesItem item = JsonUtils
                        .parseSalesDetailHeader(msg.obj.toString());
				adapter = new SalesDetailListAdapter(listView, instance,
						screenWidth,data);
				listView.setAdapter(adapter);
				listView.setSelection(-1);

				listView.setVisibility(View.VISIBLE);

                // A null header or an already filled header skips this step, and the list rows are
                // still rebuilt below.
                if (item != null && !isFirst) {
					headerItem.setId(item.getId());
					headerItem.setName(item.getName());
					headerItem.setPics(item.getPics());
					isFirst = true;
                    initHeaderData();
                }

				// The adapter above is already set with this data, so an empty response leaves
				// only the header row visible and hides the footer.
				if (data == null || data.isEmpty()) {
					Toast.makeText(instance, "暂无更多数据", Toast.LENGTH_SHORT)
							.show();
					listView.getFootView().setVisibility(View.GONE);
				} else {
					salesDetailList.addAll(data);
				}
				break;
			case CallBackID.REQUEST_SALES_DETAIL_FAILED:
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
		setContentView(R.layout.activity_sales_detail);
		instance = this;
		// Width in pixels; setParams and the adapter size pictures from it.
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		// initMainViews must run first because initListener uses listView; initObject must run
		// before initMainListData because it creates netWorkUtils and reads id.
		initMainViews();
		initListener();
		initObject();
		if (Utils.isNetworkAvailable(this)) {
			dialog = ProgressDialog.show(instance, "", "正在加载促销详细信息",
					true, true);
			initMainListData();
		} else {
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is the product detail screen. A BACK_HOME result from it means going back to
		// the main screen and clearing the activities above it.
		if (0 == requestCode && Constants.BACK_HOME == resultCode) {
			Intent intent = new Intent(instance, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initListener() {
		listView.setOnItemClickListener(itemListener);
		listView.setonLoadListener(null);
	}

	private void initObject() {
		salesDetailList = new ArrayList<SalesItem>();
		headerItem = new SalesItem();
		netWorkUtils = new NetWorkUtils(this, this);
		id = getIntent().getStringExtra("id");
	}

	/**
	 * 初始化各种View
	 */
	private void initMainViews() {
        listView = (ListViewEx) findViewById(R.id.sales_detail_listView);
		backBtn = (RelativeLayout) findViewById(R.id.header_title_back);
		homeBtn = (RelativeLayout) findViewById(R.id.header_title_home);

		backBtn.setVisibility(View.VISIBLE);
		homeBtn.setVisibility(View.VISIBLE);

		classifyLayout = (RelativeLayout) findViewById(R.id.classify_layout);
		classifyLayout.setVisibility(View.VISIBLE);
		salesBarTv = (TextView) findViewById(R.id.classify_title_tv);
		salesBarTv.setText(R.string.sales_title);

		// The header is added here, before the handler first calls setAdapter, and takes position
		// 0, so data rows start at position 1.
		View headerView = LayoutInflater.from(instance).inflate(
                R.layout.sales_detail_list_header, null);
        listHeaderTitle = (TextView) headerView
                .findViewById(R.id.sales_detail_list_item_tv);
        listHeaderImage = (ImageView) headerView
                .findViewById(R.id.sales_detail_list_item_iv);

		listView.addHeaderView(headerView);
	}

	/**
	 * 返回按钮
	 */
	public void btnHome$Click(View view) {
		finish();
	}

	/**
	 * 加载促销详细列表信息
	 */
	private void initMainListData() {
		// If the "id" extra is absent, id is null and string concatenation appends the text null.
		String url = "http://api.shop.example/app.php?action=sale&app_id=YOUR_APP_ID"
				+ "&id=" + id;
		netWorkUtils.requestDoGet(url, CallBackID.REQUEST_SALES_DETAIL);
		isLoadMoreing = false;
	}

    /**
     * Shows the header name and, when the header has at least one picture, its first picture.
     * loadImageBitmap either returns a bitmap at once, which is shown directly, or returns null,
     * in which case the default picture is shown and the callback may set the bitmap later. The
     * tag check lets a late callback apply only if the header still points at the same URL.
     */
    private void initHeaderData() {
        listHeaderTitle.setText(headerItem.getName());
        AsyncImageLoader loader = new AsyncImageLoader();
        if (headerItem.getPics() != null && headerItem.getPics().size() > 0) {
            String imageUrl = headerItem.getPics().get(0).getUrl();
            listHeaderImage.setTag(imageUrl);
            // Keeps a 450:144 shape at nearly full width; for example, a 1080 px screen where 26
            // dp is 78 px gives 1002 px wide and 1002 * 144 / 450 = 320.64, so 320 px high.
            setParams(450, 144, listHeaderImage);
            Bitmap bitmap = loader.loadImageBitmap(instance, imageUrl,
                    new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
                            if (bitmap != null) {
                                if (listHeaderImage.getTag().equals(imageUrl)) {
                                    Log.e("SalesDetailAct", "imageUrl --- " + imageUrl);
                                    listHeaderImage.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
            if (bitmap != null) {
                listHeaderImage.setImageBitmap(bitmap);
            } else {
                listHeaderImage.setImageResource(R.drawable.photo_default);
            }
        }
        listView.setVisibility(View.VISIBLE);
    }

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		// Other callback ids are ignored; the raw result goes to the handler, which does all
		// parsing and view updates.
		if (callBackId == CallBackID.REQUEST_SALES_DETAIL) {
			Message msg = handler.obtainMessage();
			msg.obj = result;
			msg.what = CallBackID.REQUEST_SALES_DETAIL_SUCCESSED;
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		if (callBackId == CallBackID.REQUEST_SALES_DETAIL) {
			isLoadMoreing = false;
			// Undoes the page increment that loadListener made before the load.
			page--;
			handler.sendEmptyMessage(CallBackID.REQUEST_SALES_DETAIL_FAILED);
		}

	}

	/**
	 * Does nothing while salesDetailList is empty, even for the header row. Position 0 opens the
	 * header's product, and position n opens salesDetailList item n - 1; both use request code 0
	 * so onActivityResult can catch BACK_HOME.
	 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			if (Utils.isNetworkAvailable(instance)) {
				if (salesDetailList == null || salesDetailList.isEmpty())
					return;
                // position 0 is the list header
                if (position == 0) {
                    Intent intent = new Intent(instance,
                            ProductDetailAct.class);
                    intent.putExtra("id", headerItem.getId());
                    startActivityForResult(intent, 0);
                } else {
                    SalesItem item = salesDetailList.get(position - 1);
                    if (item != null) {
                        Intent intent = new Intent(instance,
                                ProductDetailAct.class);
                        intent.putExtra("id", item.getId());
                        startActivityForResult(intent, 0);
                    }
                }
			} else {
				Toast.makeText(instance, R.string.no_net, Toast.LENGTH_SHORT)
						.show();
			}

		}

	};
	
	ListViewEx.OnLoadListener loadListener = new ListViewEx.OnLoadListener() {

		@Override
		public void onLoad() {
			// Returns early while a load is pending. Otherwise it sets the flag, raises page,
			// shows the footer and refreshes the current adapter.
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
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Width is the screen width less 26 dp, and height keeps the width:height ratio given; the
	 * fixed margins are in pixels, not dp.
	 */
	public void setParams(int width, int height, ImageView imageView) {
		int w = screenWidth - Utils.dip2px(instance, 26);
		float h = ((float) height / (float) width) * w;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, (int) h);
		lp.gravity = Gravity.CENTER;
		lp.bottomMargin = 9;
		lp.topMargin = 5;
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		imageView.setLayoutParams(lp);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * Same route as a BACK_HOME result: CLEAR_TOP brings back the existing MainActivity and drops
	 * the activities above it.
	 */
	public void homeClick(View v) {
		Intent intent = new Intent(instance, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	public void backClick(View v) {
		finish();
	}
}
