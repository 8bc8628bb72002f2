/*
 * Shows the shopping cart stored in CartDB as a list, with a header holding the running total and
 * a commit button. onResume reloads cartList from the database each time the screen is shown.
 * calcCount then sums price × count into money and puts it in the header. Each row's plus/minus
 * buttons write the new count straight back to CartDB and call calcCount again. Committing is only
 * allowed when money is non-zero; it saves every item's count and starts GenerateBillAct with the
 * total as the "money" extra.
 */
package com.android.vatstore.ui.cart;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vatstore.Constants;
import com.android.vatstore.R;
import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.database.CartDB;
import com.android.vatstore.ui.pay.GenerateBillAct;
import com.android.vatstore.ui.product.ProductDetailAct;
import com.android.vatstore.ui.view.ListViewEx;
import com.android.vatstore.util.AsyncImageLoader;
import com.android.vatstore.util.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class CartListAct extends Activity {

	/**
	 * Reference to this activity, used as the Context by the adapter and by the anonymous
	 * listeners.
	 */
	CartListAct instance;
	ListViewEx listView;
	TextView countTv;
	TextView commitTv;
	
	RelativeLayout titleLayout;
    TextView titleBar;
	
	CartAdapter adapter;
	
	/**
	 * The adapter is given this same list object, so it must only be cleared and refilled in
	 * place; assigning a new list would leave the adapter showing the old one.
	 */
	ArrayList<SalesItem> cartList = new ArrayList<SalesItem>();
	private SharedPreferences preference;
	private int screenWidth;  // 屏幕宽度像素
	/**
	 * Only calcCount writes this; the commit button checks it and commitOrder forwards it.
	 */
	private float money = 0; //当前购物车产品总价
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		
		instance = this;
		
		// 获取屏幕宽度得像素
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		
		preference = getSharedPreferences(Constants.PREFERENCE, MODE_PRIVATE);
		
		initMainView();
		initListener();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initData appends with addAll, so without this clear, returning from the product detail
		// or bill screen would duplicate every row.
		cartList.clear();
		initData();
	}

	private void initMainView(){
		titleLayout = (RelativeLayout) findViewById(R.id.classify_layout);
		titleLayout.setVisibility(View.VISIBLE);
		titleBar = (TextView) findViewById(R.id.classify_title_tv);
		titleBar.setText(R.string.cart_title);
	    listView = (ListViewEx) findViewById(R.id.cart_list_listView);
		View header = LayoutInflater.from(instance).inflate(R.layout.cart_header_layout, null);
		countTv = (TextView) header.findViewById(R.id.cart_count_tv);
		commitTv = (TextView) header.findViewById(R.id.cart_commit_tv);
		// The header row carries the total (countTv) and the commit button (commitTv), so they
		// scroll with the list.
		listView.addHeaderView(header);
	}
	
	private void initListener(){
		listView.setonLoadListener(null);
		listView.setOnRefreshListener(null);
		commitTv.setOnClickListener(clickListener);
		// The adapter is bound while cartList is still empty; the rows appear after onResume runs
		// initData.
		adapter = new CartAdapter(cartList,instance,listView);
		listView.setAdapter(adapter);
		countTv.setText(getString(R.string.price_prefix) + "0");
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// money is 0 when the cart is empty, when every count is 0, or when no price parses,
			// so all of these show the "nothing selected" toast.
			if(money != 0){
				commitOrder();
			}else
				Toast.makeText(instance, "尚未选择商品", Toast.LENGTH_SHORT).show();
		}
	};
	
    private void initData() {
		CartDB db = new CartDB(instance);
		cartList.addAll(db.queryCarts());
		calcCount();
		adapter.notifyDataSetChanged();
		listView.setSelection(-1);
	}
	
	/**
	 * Items whose price string is not a number are skipped, not counted as zero-cost. For example,
	 * price "12.5" × 3 plus "0.333" × 1 gives 37.833, which is formatted as "37.83" and parsed
	 * back into money.
	 */
	public void calcCount(){
		float count = 0;
		if(cartList.size()>0){
			for(SalesItem item : cartList){
				//总数相乘
				try{
					count = count + Float.parseFloat(item.getPrice()) * item.getCount();
				}catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		// US symbols force '.' as the decimal separator, so the formatted text can always be read
		// back by Float.parseFloat under any device locale; "#.##" also drops trailing zeros (40.0
		// formats as "40", then displays as "40.0").
		DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		money = Float.parseFloat(df.format(count));
		countTv.setText(getString(R.string.price_prefix) + this.money);
		countTv.invalidate();
		}
		
		/**
		 * Never takes a count below 0. It only changes the in-memory item, and commitOrder later
		 * writes it to CartDB.
		 */
		public void cutCount(int position){
			if(cartList.get(position).getCount()!=0){
				cartList.get(position).setCount(cartList.get(position).getCount()-1);
				calcCount();
			}
		}
		/**
		 * Every count is written to CartDB before GenerateBillAct starts, because that screen
		 * re-reads the cart from CartDB rather than from this intent.
		 */
		protected void commitOrder() {
		Intent intent = new Intent(instance,GenerateBillAct.class);
		intent.putExtra("money", this.money);
		if(cartList.size()>0){
			for(SalesItem item : cartList){
				CartDB db = new CartDB(instance);
				db.updateCart(item.getId(), item.getCount());
			}
		}
		startActivity(intent);
	}
	
	/**
	 * Has no upper bound and changes only the in-memory count.
	 */
	public void addCount(int position){
		cartList.get(position).setCount(cartList.get(position).getCount()+1);
		calcCount();
	}
	
	// 自定义适配器
	class CartAdapter extends BaseAdapter {
		int moneyCount = 0;
		AsyncImageLoader imageLoader;
		ArrayList<SalesItem> data;
		Activity context;
		ListViewEx listView;
		
		public CartAdapter(ArrayList<SalesItem> data, Activity context,
				ListViewEx listView) {
			this.data = data;
			this.context = context;
			this.listView = listView;
			imageLoader = new AsyncImageLoader();
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The passed w and h are not used for sizing; the image is always a 75dp square converted
		 * to pixels by Utils.dip2px, with a 1px margin on each side.
		 */
		public void setParams(int w, int h, ImageView image) {
			w = Utils.dip2px(instance,75);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,
					w);
			params.gravity = Gravity.CENTER;
			params.leftMargin = 1;
			params.rightMargin = 1;
			params.topMargin = 1;
			params.bottomMargin = 1;
			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new row is inflated only when convertView is null, and its
			// child views are cached in a ViewHolder tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.cart_item_layout, null);
				viewHolder = new ViewHolder();

				viewHolder.addIm = (ImageView) convertView
						.findViewById(R.id.cart_item_add_im);
				viewHolder.countEt = (EditText) convertView
						.findViewById(R.id.cart_item_count_et);
				viewHolder.cutIm = (ImageView) convertView
						.findViewById(R.id.cart_item_cut_im);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.product_list_item_img);
				viewHolder.nameTv = (TextView) convertView
						.findViewById(R.id.product_list_item_name);
				viewHolder.priceTv = (TextView) convertView
						.findViewById(R.id.product_list_item_price);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The position and item are captured as finals so that the click listeners set below
			// act on the row they were bound for.
			final int index = position;
			final SalesItem item = (SalesItem) getItem(position);

			if (item != null) {
				viewHolder.countEt.setText(item.getCount()+"");
				viewHolder.nameTv.setText(item.getName());
				viewHolder.priceTv.setText(context
						.getString(R.string.price_prefix) + item.getPrice());
				// Only the first picture is used; a missing list or an empty or null URL falls
				// through to the default photo.
				if (item.getPics() != null
						&& item.getPics().get(0).getUrl() != null
						&& !item.getPics().get(0).getUrl().equals("")) {
					final String imageUrl = item.getPics().get(0).getUrl();
					// 为ImageView设置tag,当异步加载结束，为图片设置时，会将比较背景与设置的bitmap是否同一ImageView
					viewHolder.image.setTag(imageUrl);
					setParams(450, 153, viewHolder.image);
					// Returns the bitmap right away if it is already cached; otherwise it returns
					// null, and the callback delivers the bitmap later.
					Bitmap cacheImage = imageLoader.loadImageBitmap(context,
							imageUrl, new AsyncImageLoader.ImageCallback() {
								// 同步异步加载结束时会执行以下回调方法
								public void imageLoaded(Bitmap imageDrawable,
										String imageUrl) {
									ImageView tempImageView = (ImageView) listView
											.findViewWithTag(imageUrl);
									if (imageDrawable != null
											&& tempImageView != null) {
										// 从缓存或网络异步获取到bitmap时，根据url找到对应的ImageView,避免出现随着ListView的拖动时图片加载混乱.
										tempImageView
												.setImageBitmap(imageDrawable);
									}
								}
							});

					// 图片加载过程
					if (cacheImage != null) {
						viewHolder.image.setImageBitmap(cacheImage);
					} else {
						viewHolder.image
								.setImageResource(R.drawable.photo_default);
					}
				} else {
					// Clearing the tag stops a still-pending load for this recycled row's previous
					// URL from finding it via findViewWithTag.
					viewHolder.image.setTag(null);
					viewHolder.image.setImageResource(R.drawable.photo_default);
				}

				// The listeners are re-attached on every bind because a recycled row can now show
				// a different item.
				viewHolder.addIm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						item.setCount(item.getCount() + 1);
						CartDB db = new CartDB(instance);
						db.updateCart(item.getId(), item.getCount());
						instance.calcCount();
						notifyDataSetChanged();
					}
				});

				viewHolder.cutIm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Checking for 0 keeps the count from going negative, so a further tap at
						// 0 does nothing.
						if (data.get(index).getCount() != 0) {
							item.setCount(item.getCount() - 1);
							CartDB db = new CartDB(instance);
							db.updateCart(item.getId(), item.getCount());
							instance.calcCount();
							notifyDataSetChanged();
						}
					}
				});
			}

			// Opens the product detail for this row's id, but only when the network is available;
			// the cart list is rebuilt from CartDB by onResume when the user comes back.
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (Utils.isNetworkAvailable(instance)) {
						if (data != null && !data.isEmpty()) {
							SalesItem item = data.get(index);
							if (item != null) {
								Intent intent = new Intent(instance,
										ProductDetailAct.class);
								intent.putExtra("id", item.getId());
								startActivityForResult(intent, 0);
							}
						}
					} else {
						Toast.makeText(instance, R.string.no_net,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView nameTv, priceTv;
			EditText countEt;
			ImageView cutIm, addIm;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 如果设置了 Activity在横竖屏切换时，刷新Activity 可以在这里执行代码
	}

}
