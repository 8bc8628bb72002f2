/*
 * Feeds a ListViewEx with product rows built from a list of SalesItem, each row showing the name,
 * a formatted price and the item's first picture. getView inflates or recycles a row through
 * ViewHolder, sizes the thumbnail with setParams and asks the adapter's own AsyncImageLoader for
 * the bitmap. The thumbnail carries its image URL as its tag. A late load callback therefore
 * searches the list for the view tagged with that URL instead of holding on to a row that may
 * since have been reused. The data list is shared with the caller and grows through
 * NotifyDataChanged.
 */
package com.android.vatstore.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vatstore.R;
import com.android.vatstore.bean.PicsItem;
import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.ui.view.ListViewEx;
import com.android.vatstore.util.AsyncImageLoader;
import com.android.vatstore.util.Utils;

import java.util.ArrayList;

public class GoodsAdapter extends BaseAdapter {

	ListViewEx listView;
	ArrayList<SalesItem> data;
	Activity instance;
	AsyncImageLoader imageLoader;

	public GoodsAdapter(ListViewEx listView, ArrayList<SalesItem> data,
			Activity instance) {
		super();
		this.listView = listView;
		this.data = data;
		this.instance = instance;
		imageLoader= new AsyncImageLoader();
	}

	/**
	 * Appends newData to the current list rather than replacing it, then redraws; a list of 10
	 * rows plus 10 new ones shows 20.
	 */
	public void NotifyDataChanged(ArrayList<SalesItem> newData) {
		this.data.addAll(newData);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.isEmpty() ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// On an empty list this returns an empty string instead of an item, so the result cannot
		// be cast to SalesItem without a check.
		return data.isEmpty() ? "" : data.get(position);
	}

	/**
	 * Gives the thumbnail a fixed width of 80 dp and a height that keeps the picture's aspect
	 * ratio. If 80 dp is 240 px, a 400 x 300 picture gives a factor of 0.75 and a height of 180
	 * px. FIT_XY then stretches the bitmap to exactly that box.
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

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView thumeIv;
		TextView nameTv;
		TextView priceTv;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(instance).inflate(R.layout.product_list_item, null);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.product_list_item_name);
			viewHolder.priceTv = (TextView) convertView.findViewById(R.id.product_list_item_price);
			viewHolder.thumeIv = (ImageView) convertView.findViewById(R.id.product_list_item_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final SalesItem item = data.get(position);
		viewHolder.nameTv.setText(item.getName());
		String prices = instance.getString(R.string.search_price, item.getPrice());
		viewHolder.priceTv.setText(prices);
		ArrayList<PicsItem> parray = item.getPics();
		if (parray != null && parray.size() > 0) {
			PicsItem pItem = parray.get(0);
			final String imageUrl = pItem.getUrl();
			// The URL tag must be set before loading, because the callback finds its target by
			// this tag. A recycled row retagged for another item is no longer found, so a late
			// image for the old item does not land in it.
			viewHolder.thumeIv.setTag(imageUrl);
			int showWidth = pItem.getWidth();
			int showHeight = pItem.getHeight();
			setParams(showWidth, showHeight, viewHolder.thumeIv);
			// A non-null return is shown at once; otherwise the placeholder stays until
			// imageLoaded finds the tagged view and fills it.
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
				viewHolder.thumeIv.setImageBitmap(bitmap);
			}else{
				viewHolder.thumeIv.setImageResource(R.drawable.photo_default);
			}
		} else {
			// An item without pictures clears the tag and the picture the recycled row showed.
			viewHolder.thumeIv.setTag(null);
			viewHolder.thumeIv.setImageResource(R.drawable.photo_default);
		}
		return convertView;
	}
}
