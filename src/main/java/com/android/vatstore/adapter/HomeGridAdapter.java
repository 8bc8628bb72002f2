/*
 * Fills a grid of sale items with a picture and a name per cell. Each getView call sizes the
 * picture from the screen width passed in and loads the first picture through the AsyncImageLoader
 * it was given, so one loader can serve other views as well. As in the list adapters, the
 * ImageView is tagged with its URL and the load callback looks the view up in the grid by that
 * tag, which keeps late images out of recycled cells.
 */
package com.android.vatstore.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vatstore.R;
import com.android.vatstore.bean.PicsItem;
import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.util.AsyncImageLoader;

import java.util.ArrayList;

public class HomeGridAdapter extends BaseAdapter {

	Activity instance;
	ArrayList<SalesItem> list;
	AsyncImageLoader imgLoader;
	int screenWidth;
	GridView gridView;

	public HomeGridAdapter(Activity act, GridView gv, ArrayList<SalesItem> list,
			AsyncImageLoader imgLoader, int width) {
		this.instance = act;
		this.gridView=gv;
		this.list = list;
		this.imgLoader = imgLoader;
		this.screenWidth = width;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// No holder is kept, so the children are looked up again on every call.
			view = instance.getLayoutInflater().inflate(R.layout.home_gv_item, null);
		}
		ImageView gvImgIv = (ImageView) view.findViewById(R.id.home_gv_img);
		TextView gvTextTv = (TextView) view.findViewById(R.id.home_gv_tv);
		final SalesItem  item=list.get(position);
		gvTextTv.setText(item.getName());
		// A third of the screen width after 40 px of spacing, with a height 20 px taller. A 720 px
		// screen gives (720 - 40) / 3 = 226 by integer division, and a height of 246.
		int width= (screenWidth -40)/3;
		int height=width+20;
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, height);
		params.leftMargin=1;
		params.topMargin=1;
		params.rightMargin=5;
		params.bottomMargin=1;
		gvImgIv.setLayoutParams(params);
		if(item.getPics()!=null && !item.getPics().isEmpty()){
			PicsItem picItem= item.getPics().get(0);
			final String url=picItem.getUrl();
			// The cell is tagged before loading so the callback can find it. A non-null bitmap is
			// shown at once; otherwise the placeholder shows until the callback fills the cell.
			gvImgIv.setTag(url);
			Bitmap bitmap= imgLoader.loadImageBitmap(instance, url, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					ImageView iv=(ImageView) gridView.findViewWithTag(imageUrl);
					if(iv!=null && bitmap!=null){
						iv.setImageBitmap(bitmap);
					}
				}
			});
			if(bitmap==null){
				gvImgIv.setImageResource(R.drawable.photo_default);
			}else{
				gvImgIv.setImageBitmap(bitmap);
			}	
		}else{
			// Items without pictures get the placeholder, so a recycled cell does not keep the
			// previous item's image, nor its URL tag.
			gvImgIv.setTag(null);
			gvImgIv.setImageResource(R.drawable.photo_default);
		}
		return view;
	}

}
