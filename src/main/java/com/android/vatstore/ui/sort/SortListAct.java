/*
 * Shows the goods of one category as a paged list, with a three-column grid of selling items in
 * the list header. onCreate builds the views, wires the listeners, reads the category id and name
 * from the intent and requests the first page. NetWorkUtils reports back through
 * onCallbackSuccessed or onCallbackFailed, which forward the result to the handler, and the
 * handler parses the JSON, appends it to goodsList and refreshes the adapter. The first flag picks
 * a request that also asks for selling items, and the handler fills the header grid from the first
 * successful response. Reaching the list end through loadListener raises page and asks for the
 * next page, and isLoadMoreing blocks overlapping loads and item taps until a response arrives.
 */
package com.android.vatstore.ui.sort;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.android.vatstore.ui.product.ProductDetailAct;
import com.android.vatstore.ui.sales.SalesDetailListAdapter;
import com.android.vatstore.ui.view.GridViewEx;
import com.android.vatstore.ui.view.ListViewEx;
import com.android.vatstore.util.AsyncImageLoader;
import com.android.vatstore.util.JsonUtils;
import com.android.vatstore.util.NetWorkUtils;
import com.android.vatstore.util.Utils;

import java.util.ArrayList;

/**
 * 该类实现分类商品列表
 * 
 */

@SuppressLint("ShowToast")
public class SortListAct extends Activity implements OnDataCallBack {
	/**
	 * Points at this activity so the handler and the anonymous listeners can pass it as a Context.
	 */
	SortListAct instance;
	ListViewEx listView;
	RelativeLayout classifyLayout;
	TextView salesBarTv;
	RelativeLayout backLayout;
	RelativeLayout homeLayout;
	SalesDetailListAdapter adapter;
	ArrayList<SalesItem> goodsList;

	ProgressDialog dialog;
	NetWorkUtils netWorkUtils;
	private int screenWidth;
	LinearLayout gridLayout;
	GridViewEx gridView;
	ArrayList<SalesItem> sellGoodList;
	/**
	 * Raised by onLoad before each load-more request and lowered by onCallbackFailed, so the
	 * number that failed is asked for again next time.
	 */
	int page = 1;
	/**
	 * True from onLoad until either callback or the handler clears it; while set, onLoad does
	 * nothing and list taps are ignored.
	 */
	boolean isLoadMoreing = false;

	/**
	 * Stays true until the first successful response; while true, requests add need_sell=1 and the
	 * handler reads the selling list for the grid.
	 */
	boolean first = true;
	/**
	 * Set by onLoad and never cleared here, so only responses before the first load-more move the
	 * selection.
	 */
	boolean getMore = false;
	/**
	 * Category id read from the intent's "id" extra and sent as type_id in every request.
	 */
	String goodId = "";

	/**
	 * handle接收子线程返回数据
	 */
	Handler handler = new Handler() {
		// The handler is created while the activity is built on the main thread, so these steps
		// run there and can touch views. Every message clears the loading flag and closes the
		// progress dialog before the branch.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isLoadMoreing = false;
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			switch (msg.what) {
			case CallBackID.REQUEST_GOOD_LIST_SUCCESSED:
				ArrayList<SalesItem> goodsData = JsonUtils
						.parseGoodLists(msg.obj.toString());
				// Only the first successful response fills the grid; later pages skip this block,
				// so the selling items are not appended twice.
				if (first) {
					first = false;
					ArrayList<SalesItem> sellData = JsonUtils
							.parseGoodSellLists(msg.obj.toString());
					if (sellData != null) {
						sellGoodList.addAll(sellData);
						// The grid adapter keeps a reference to sellGoodList itself, so its rows
						// are the items just added.
						ProductImgAdapters adapter = new ProductImgAdapters(
								sellGoodList);
						gridView.setAdapter(adapter);
					}
				}

				// An empty or unparsable page returns here, before the list adapter is touched, so
				// the goods already shown stay as they are.
				if (goodsData == null || goodsData.isEmpty()) {
					Toast.makeText(instance, "暂无更多数据", Toast.LENGTH_SHORT).show();
					listView.getFootView().setVisibility(View.GONE);
					return;
				}
				goodsList.addAll(goodsData);
				// The list adapter is built once over goodsList; later pages are appended to that
				// same list, so a notify is enough to show them.
				if (adapter != null)
					adapter.notifyDataSetChanged();
				else {
					adapter = new SalesDetailListAdapter(listView, instance,
							screenWidth, goodsList);
					listView.setAdapter(adapter);
				}

				if (!getMore)
					listView.setSelection(-1);

				break;
			// The footer is hidden so the loading row does not stay visible after the error.
			case CallBackID.REQUEST_GOOD_LIST_FAILED:
				Toast.makeText(instance, "获取数据失败", Toast.LENGTH_SHORT).show();
				listView.getFootView().setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_list);
		instance = this;
		// Later used both for the header grid width and by the list adapter to size its rows.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		// The order matters: initListener needs listView, and initObject needs salesBarTv and must
		// create netWorkUtils and set goodId before initMainListData builds a request.
		initMainViews();
		initListener();
		initObject();

		if (Utils.isNetworkAvailable(SortListAct.this)) {
			// The dialog can be cancelled by the user; otherwise the handler dismisses it on any
			// success or failure message.
			dialog = ProgressDialog.show(instance, "", "正在加载分类信息", true, true);
			initMainListData(0);
		} else {
			Toast.makeText(SortListAct.this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}

	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// BACK_HOME means home was pressed further down; it is passed up with the same code so each
		// screen finishes until SortSecondAct returns to MainActivity.
		if (requestCode == 0 && resultCode == Constants.BACK_HOME) {
			setResult(Constants.BACK_HOME);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Item taps open product details; the load listener is what ListViewEx calls for the next
	 * page.
	 */
	private void initListener() {
		listView.setOnItemClickListener(itemListener);
		listView.setonLoadListener(loadListener);
	}

	private void initObject() {
		goodsList = new ArrayList<SalesItem>();
		sellGoodList = new ArrayList<SalesItem>();
		netWorkUtils = new NetWorkUtils(SortListAct.this, this);

		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		goodId = intent.getStringExtra("id");
		// Without a name the title bar keeps its layout text.
		if (name != null) {
			salesBarTv.setText("分类:" + name);
		}
	}

	/**
	 * 初始化listView
	 */
	private void initMainViews() {
		// Builds the header: the grid sits in a box as wide as the screen less 20px, so a 720px
		// screen gives a 700px box with 10px on each side.
		listView = (ListViewEx) findViewById(R.id.sort_list_listView);
		classifyLayout = (RelativeLayout) findViewById(R.id.classify_layout);
		classifyLayout.setVisibility(View.VISIBLE);
		salesBarTv = (TextView) findViewById(R.id.classify_title_tv);
		backLayout = (RelativeLayout) findViewById(R.id.header_title_back);
		homeLayout = (RelativeLayout) findViewById(R.id.header_title_home);
		backLayout.setVisibility(View.VISIBLE);
		homeLayout.setVisibility(View.VISIBLE);
		View headerView = LayoutInflater.from(instance).inflate(
				R.layout.list_header_pictrue, null);
		gridView = (GridViewEx) headerView.findViewById(R.id.gridView);
		gridLayout = (LinearLayout) headerView
				.findViewById(R.id.galleryLayout);
		RelativeLayout layout = (RelativeLayout) headerView
				.findViewById(R.id.bar_layout);
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp.leftMargin = 10;
		lp.rightMargin = 10;
		layout.setLayoutParams(lp);

		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				screenWidth - 20,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.leftMargin = 10;
		params.rightMargin = 10;
		gridLayout.setFocusable(false);
		gridLayout.setBackgroundResource(R.drawable.box_main_bg);
		gridLayout.setLayoutParams(params);
		android.widget.LinearLayout.LayoutParams ll = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		gridView.setLayoutParams(ll);
		gridView.setBackgroundResource(android.R.color.transparent);
		// Three columns, so selling items fill the header in rows of three.
		gridView.setNumColumns(3);
		gridView.setOnItemClickListener(gridViewOnItemClick);

		// The header takes list position 0, which is why itemListener reads goodsList at position
		// - 1.
		listView.addHeaderView(headerView);

	}

	/**
	 * 点击home键时的按钮事件
	 * 
	 * @param view
	 */
	public void homeClick(View view) {
		// BACK_HOME tells the caller to go home instead of only going back.
		setResult(Constants.BACK_HOME);
		finish();
	}

	/**
	 * finish() without setResult gives the caller RESULT_CANCELED, which SortSecondAct ignores.
	 */
	public void backClick(View v) {
		finish();
	}

	/**
	 * 初始化列表数据，连接网络，获取列表数据
	 */
	private void initMainListData(int page) {
		// The first request adds need_sell=1 so the response also carries the selling items; later
		// requests send only the category and page.
		String url = "";
		if (first) {
			url = "http://api.shop.example/app.php?action=goodsList&app_id=YOUR_APP_ID&type_id="
					+ goodId + "&need_sell=1"
					+ "&page=" + page;
		} else {
			url = "http://api.shop.example/app.php?action=goodsList&app_id=YOUR_APP_ID&type_id="
					+ goodId + "&page=" + page;
		}
		// The reply comes back through onCallbackSuccessed or onCallbackFailed tagged with
		// REQUEST_GOOD_LIST.
		netWorkUtils.requestDoGet(url, CallBackID.REQUEST_GOOD_LIST);
	}

	/**
	 * 网络请求的回调方法
	 */
	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		// The raw result string is passed on unparsed; parsing happens in the handler, which then
		// updates the views.
		isLoadMoreing = false;
		if (callBackId == CallBackID.REQUEST_GOOD_LIST) {
			Message msg = handler.obtainMessage();
			msg.obj = result;
			msg.what = CallBackID.REQUEST_GOOD_LIST_SUCCESSED;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 网络请求失败的回调
	 */
	@Override
	public void onCallbackFailed(int callBackId) {
		if (callBackId == CallBackID.REQUEST_GOOD_LIST) {
			isLoadMoreing = false;
			// Undoes the increment made in onLoad: if page 3 fails, page drops to 2 and the next
			// onLoad asks for 3 again.
			page--;
			handler.sendEmptyMessage(CallBackID.REQUEST_GOOD_LIST_FAILED);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * gridView Adapter类
	 * 
	 */
	class ProductImgAdapters extends BaseAdapter {
		/**
		 * Each adapter instance has its own image loader, created with the adapter.
		 */
		AsyncImageLoader imageLoader;
		public ProductImgAdapters(ArrayList<SalesItem> sellGoodList) {
			goodList = sellGoodList; // 初始换Adapter数据列表
			imageLoader = new AsyncImageLoader();
		}

		/**
		 * 商品列表
		 */
		ArrayList<SalesItem> goodList;

		@Override
		public int getCount() {
			// Returns the list size, which is 0 for an empty list.
			return goodList.isEmpty() ? 0 : goodList.size();
		}

		@Override
		public Object getItem(int position) {

			return goodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 设置ImageView的宽高
		 * 
		 * @param width
		 * @param height
		 * @param imageView
		 */
		public void setParams(int width, int height, ImageView imageView) {
			// Width is fixed at 96dp converted by Utils.dip2px, and height follows the given
			// ratio: width 200 and height 100 give half of w, and getView's 100 by 100 gives a
			// square.
			int w = Utils.dip2px(SortListAct.this.instance, 96);
			float h = (float) height / (float) width * w;
			android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
					w, (int) h);

			lp.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
			lp.setMargins(1, 1, 1, 1); // left,top,right,bottom
			imageView.setLayoutParams(lp);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null)
				view = SortListAct.this.instance.getLayoutInflater()
						.inflate(R.layout.gallery_item, null);

			ImageView imgView = (ImageView) view.findViewById(R.id.gallery_iv);
			TextView title = (TextView) view.findViewById(R.id.gallery_tv);
			SalesItem item = goodList.get(position);
			// Reset first so a recycled view does not keep a previous item's bitmap or URL tag.
			imgView.setImageResource(R.drawable.photo_default);
			imgView.setTag(null);
			if (item != null) {
				title.setText(item.getName());
				if (item.getPics() != null && item.getPics().size() > 0) {
					String imageUrl = item.getPics().get(0).getUrl();
					imgView.setTag(imageUrl);
					// The callback looks the view up in listView by its URL tag, which reaches the
					// grid because it sits in the list header, so a cell that has since been
					// reused for another URL is left alone.
					Bitmap bitmap = imageLoader.loadImageBitmap(SortListAct.this.instance, imageUrl,
							new AsyncImageLoader.ImageCallback() {

								@Override
								public void imageLoaded(Bitmap bitmap,
										String imageUrl) {
									ImageView imageView = (ImageView) listView
											.findViewWithTag(imageUrl);
									if (bitmap != null && imageView != null) {
										imageView.setImageBitmap(bitmap);
									}
								}
							});
					// A bitmap returned right away is shown now; otherwise the default picture
					// stays until the callback fires.
					if (bitmap != null) {
						imgView.setImageBitmap(bitmap);
					} else {
						imgView.setImageResource(R.drawable.photo_default);
					}

				}
			}
			setParams(100, 100, imgView);
			return view;
		}

	}

	/**
	 * 第一个gridView 的itemClick事件
	 */
	private AdapterView.OnItemClickListener gridViewOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The grid has no header row, so position indexes sellGoodList directly.
			if (Utils.isNetworkAvailable(SortListAct.this)) {
				if (sellGoodList != null && !sellGoodList.isEmpty()
						&& position <= sellGoodList.size()) {
					SalesItem item = sellGoodList.get(position);
					if (item != null) {
						Intent intent = new Intent(instance,
								ProductDetailAct.class);
						intent.putExtra("id", item.getId());
						// Request code 0 lets onActivityResult pass a BACK_HOME result from the
						// detail screen up the chain.
						startActivityForResult(intent, 0);
					}
				}
			} else {
				Toast.makeText(instance, R.string.no_net, Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * 加载更多事件响应
	 */
	ListViewEx.OnLoadListener loadListener = new ListViewEx.OnLoadListener() {

		@Override
		public void onLoad() {
			// Ignored while a page is already loading, so a second scroll to the end cannot raise
			// page twice for one request.
			if (!isLoadMoreing) {
				if (!Utils.isNetworkAvailable(instance)) {
					Toast.makeText(instance, R.string.no_net, Toast.LENGTH_SHORT).show();
				} else {
					isLoadMoreing = true;
					// Marks that the user has paged, so the handler no longer resets the selection
					// after this response.
					getMore = true;
					page++;
					// The footer acts as the loading row; the handler hides it again on an empty
					// page or a failure.
					if (listView.getFootView().getVisibility() != View.VISIBLE) {
						listView.getFootView().setVisibility(View.VISIBLE);
					}
					Log.e("hsm", "loadListener");
					initMainListData(page);
				}
			}

		}
	};

	/**
	 * 列表Item监听,点击打开商品详情，并传递商品ID
	 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			if (!isLoadMoreing) {
				if (Utils.isNetworkAvailable(SortListAct.this)) {
					if (goodsList != null && !goodsList.isEmpty()) {
						// Position 0 is the header holding the grid, so taps there do nothing;
						// position 3, for example, opens goodsList index 2.
						if (position == 0) {

						} else {
							SalesItem item = goodsList.get(position - 1);
							if (item != null) {
								Intent intent = new Intent(instance,
										ProductDetailAct.class);
								intent.putExtra("id", item.getId());
								startActivityForResult(intent, 0);
							}
						}
					}
				} else {
					Toast.makeText(instance, R.string.no_net, Toast.LENGTH_SHORT).show();
				}
			}
		}

	};

	/**
	 * Sets the list adapter's busy flag to true only while flinging and to false when idle or
	 * touch-scrolling, then refreshes the list so rows can redraw.
	 */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				adapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				adapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				adapter.setFlagBusy(true);
				break;
			default:
				break;
			}
			adapter.notifyDataSetChanged();

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	};

}
