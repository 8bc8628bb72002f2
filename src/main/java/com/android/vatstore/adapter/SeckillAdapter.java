/*
 * Builds the rows of a flash-sale list. Each SalesItem shows the time left, name, discount,
 * regular and sale price, its first picture, and a button that opens the product detail screen.
 * Row views are recycled through ViewHolder, and pictures are sized by setParams and loaded
 * through the adapter's own AsyncImageLoader. The loader's callback finds the target ImageView in
 * the list by its URL tag. The time left is computed only when a row is bound, so its text changes
 * only when the row is bound again, for example after notifyDataChanged.
 */
package com.android.vatstore.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vatstore.R;
import com.android.vatstore.bean.PicsItem;
import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.ui.product.ProductDetailAct;
import com.android.vatstore.ui.view.ListViewEx;
import com.android.vatstore.util.AsyncImageLoader;
import com.android.vatstore.util.Utils;

import java.util.ArrayList;

public class SeckillAdapter extends BaseAdapter {

	ArrayList<SalesItem> dataList;
	Activity instance;
	AsyncImageLoader imageLoader;
	ListViewEx listView;

	public SeckillAdapter(ListViewEx listView, ArrayList<SalesItem> data,
			Activity instance) {
		super();
		this.listView = listView;
		this.dataList = data;
		this.instance = instance;
		imageLoader= new AsyncImageLoader();
	}

	/**
	 * Replaces the list reference with the one given, where the goods list appends instead. Later
	 * changes to the old list no longer reach this adapter.
	 */
	public void notifyDataChanged(ArrayList<SalesItem> dataList) {
		this.dataList = dataList;
		this.notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return dataList.isEmpty() ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// On an empty list this yields an empty string, not a SalesItem.
		return dataList.isEmpty() ? "" : dataList.get(position);
	}

	/**
	 * Sizes the thumbnail as the goods list does: 80 dp wide, with the height scaled by the
	 * picture's height/width. A 300 x 600 picture gets a box twice as tall as it is wide.
	 */
	public void setParams(final int showWidth, final int showHeight,
			ImageView img) {
		final int ivWidth = Utils.dip2px(instance, 80);
		float factor = (float) showHeight / showWidth;
		final float ivHeight = ivWidth * factor;
		LinearLayout.LayoutParams imgLayoutPramas = new LinearLayout.LayoutParams(ivWidth, (int) ivHeight);
		imgLayoutPramas.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL;
		imgLayoutPramas.bottomMargin = 5;
		imgLayoutPramas.leftMargin = 5;
		imgLayoutPramas.topMargin = 5;
		imgLayoutPramas.rightMargin = 5;
		img.setLayoutParams(imgLayoutPramas);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the seven child views of a row, stored in the row's tag when it is first inflated.
	 */
	class ViewHolder {
		ImageView thumbIv;
		TextView syTimeTv;
		TextView nameTv;
		TextView oldPriceTv;
		TextView priceTv;
		TextView discountTv;
		Button   seckillBtn;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(instance).inflate(R.layout.seckill_item, null);
			viewHolder.thumbIv = (ImageView) view.findViewById(R.id.seckill_thumbnail);
			viewHolder.discountTv= (TextView) view.findViewById(R.id.seckill_discountTv);
			viewHolder.syTimeTv = (TextView) view.findViewById(R.id.seckill_sytime);
			viewHolder.nameTv = (TextView) view.findViewById(R.id.seckill_name);
			viewHolder.oldPriceTv = (TextView) view.findViewById(R.id.seckill_old_price);
			viewHolder.priceTv = (TextView) view.findViewById(R.id.seckill_price);
			viewHolder.seckillBtn=(Button) view.findViewById(R.id.seckillBtn);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final SalesItem item = dataList.get(position);
		// Time left until the end, counted from now once the sale has started, else from its start.
		long time= item.getSeckillEndTime() - Math.max(item.getSeckillStartTime(), System.currentTimeMillis());
		// For a sale running from 1000 to 5000, this gives 2000 at time 3000, and the full 4000 at
		// any time before 1000.
		String formatTime=Utils.formateTime(time);
		String  syTimes=instance.getString(R.string.miaosha_sytime, formatTime);
		viewHolder.syTimeTv.setText(syTimes);
		viewHolder.nameTv.setText(item.getName());
		// 设置打折面额
		viewHolder.discountTv.setText(item.getDisCount()+"折");
		String oldPrice = instance.getString(R.string.miaosha_old_price,
				item.getPrice());
		viewHolder.oldPriceTv.setText(oldPrice);

		String seckillPrice = instance.getString(R.string.miaosha_price,
				item.getSeckillPrice());
		viewHolder.priceTv.setText(seckillPrice);

		ArrayList<PicsItem> parray = item.getPics();
		if (parray != null && parray.size() > 0) {
			PicsItem pItem = parray.get(0);
			final String imageUrl = pItem.getUrl();
			// The tag must precede the load, since the callback finds this view by the URL; a row
			// retagged for another item is skipped.
			viewHolder.thumbIv.setTag(imageUrl);
			int showWidth = pItem.getWidth();
			int showHeight = pItem.getHeight();
			setParams(showWidth, showHeight, viewHolder.thumbIv);
			// A non-null result is shown at once; otherwise the placeholder stays until the
			// callback finds the tagged view.
			Bitmap bitmap = imageLoader.loadImageBitmap(instance, imageUrl, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					 ImageView iv=(ImageView) listView.findViewWithTag(imageUrl);
					 if(iv!=null && bitmap!=null){
						 iv.setImageBitmap(bitmap);
					 }
				}
			});
			if(bitmap!=null){
				viewHolder.thumbIv.setImageBitmap(bitmap);
			}else{
				viewHolder.thumbIv.setImageResource(R.drawable.photo_default);
			}
		} else {
			// An item without pictures clears the tag and the picture the recycled row showed.
			viewHolder.thumbIv.setTag(null);
			viewHolder.thumbIv.setImageResource(R.drawable.photo_default);
		}
		
		// The item rides on the button's tag and the listener reads it from the clicked view. A
		// recycled row's button therefore opens the item it was last bound to, not the one from
		// its first bind.
		viewHolder.seckillBtn.setTag(item);
		viewHolder.seckillBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SalesItem item=(SalesItem) v.getTag();
				// The detail screen receives both the item id and the flash-sale price as extras.
				Intent intent=new Intent(instance, ProductDetailAct.class);
				intent.putExtra("id", item.getId());
				intent.putExtra("seckillPrice", item.getSeckillPrice());
				instance.startActivity(intent);
			}
		});
		return view;
	}

}
