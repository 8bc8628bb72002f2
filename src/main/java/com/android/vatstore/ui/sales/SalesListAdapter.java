/*
 * Binds a list of SalesItem entries to rows that show the item's name and its first picture.
 * getView inflates a row or reuses one through ViewHolder, sizes the picture with setParams, and
 * asks AsyncImageLoader for the bitmap. The row shows the placeholder until a bitmap is available.
 * Each image view is tagged with its URL, so the load callback can find, through listView, the
 * view that still wants that picture.
 */
package com.android.vatstore.ui.sales;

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
import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.ui.view.ListViewEx;
import com.android.vatstore.util.AsyncImageLoader;
import com.android.vatstore.util.Utils;

import java.util.ArrayList;

public class SalesListAdapter extends BaseAdapter{
	
	ListViewEx listView;
	ArrayList<SalesItem> data;
	AsyncImageLoader imageLoader;
	Activity instance;
	
	//手机屏幕宽度
	private int screenWidth;
	
	public SalesListAdapter(ListViewEx listView,ArrayList<SalesItem> data,
			Activity instance,int screenWidth) {
		this.listView = listView;
		this.data = data;
		this.instance = instance;
		this.screenWidth = screenWidth;
		imageLoader = new AsyncImageLoader();
	}
	@Override
	public int getCount() {
		return data.isEmpty() ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// On an empty list this returns an empty String instead of a SalesItem, so a caller that
		// casts the result must allow for that.
		return data.isEmpty() ? "" : data.get(position);
	}

	
	/**
	 * 按图片宽高比设置ImageView尺寸，宽度为屏幕宽度减去30dp
	 */
	public void setParams(int width,int height,ImageView imageView){
		
		// Example: if screenWidth minus 30 dp is 1000 px and the source is 450 by 153, the height
		// is 153 / 450 * 1000 = 340 px. The width argument must be nonzero.
		int viewWidth = screenWidth - Utils.dip2px(instance, 30);
		float viewHeight = height/(float)width * viewWidth;
		
		LinearLayout.LayoutParams params =
				new LinearLayout.LayoutParams(viewWidth, (int)viewHeight);
		params.gravity = Gravity.CENTER;
		params.topMargin = 5;
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(
					instance).inflate(R.layout.sales_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.sales_list_item_tv);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.sales_list_item_iv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
	
		viewHolder.title.setText(data.get(position).getName());
		if(data.get(position).getPics() != null && data.get(position).getPics().size() > 0){
			String imageUrl = data.get(position).getPics().get(0).getUrl();
			// The URL tag ties this view to the picture it should show now. A recycled row gets a
			// new tag, so a late callback for its old URL finds no match.
			viewHolder.imageView.setTag(imageUrl);
			
			setParams(450,153,viewHolder.imageView);
			Bitmap bitmap = imageLoader.loadImageBitmap(instance, imageUrl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					// The view is looked up by tag rather than through the captured holder, so the
					// bitmap reaches only a view still waiting for this URL.
					ImageView imageView = (ImageView)listView.findViewWithTag(imageUrl);
					if(imageView !=null && imageBitmap!=null){
						imageView.setImageBitmap(imageBitmap);
					}
				}
			});
			
			if(bitmap != null){
				viewHolder.imageView.setImageBitmap(bitmap);
			}else{
				viewHolder.imageView.setImageResource(R.drawable.photo_default);
			}
		}else{
			// Clearing the tag stops a pending load for the row's previous URL from drawing into
			// it.
			viewHolder.imageView.setTag(null);
			viewHolder.imageView.setImageResource(R.drawable.photo_default);
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView title;
		ImageView imageView;
	}

}
