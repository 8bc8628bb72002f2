/*
 * Drives a poster carousel. The constructor builds one ImageView per PosterItem up front, adds one
 * indicator dot per poster to circleGroup, and sizes the ViewPager itself from the first poster's
 * picture. The pager then only adds and removes these prebuilt views. instantiateItem loads the
 * poster bitmap through the shared AsyncImageLoader each time a page is added, and the load
 * callback finds the page by its URL tag. Tapping a poster opens the product detail screen unless
 * the poster type is show.
 */
package com.android.vatstore.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.vatstore.R;
import com.android.vatstore.bean.PicsItem;
import com.android.vatstore.bean.PosterItem;
import com.android.vatstore.ui.product.ProductDetailAct;
import com.android.vatstore.util.AsyncImageLoader;
import com.android.vatstore.util.Utils;

import java.util.ArrayList;

public class ViewPagerAdapterEx extends PagerAdapter {

	Activity mContext;
	LinearLayout circleGroup;
	int screenWidth;// 屏幕宽度
	ViewPager viewPager;
	ArrayList<PosterItem> dataList;
	/**
	 * One prebuilt page per poster, in the same order as dataList; instantiateItem and destroyItem
	 * index it by position.
	 */
	ArrayList<ImageView> list = new ArrayList<ImageView>();
	AsyncImageLoader imgLoader;

	public ViewPagerAdapterEx(Activity ctx, LinearLayout circleGroup,
			ViewPager viewPager, int screenWidth,
			ArrayList<PosterItem> dataList,
			AsyncImageLoader imgLoader) {
		super();
		this.mContext = ctx;
		this.circleGroup = circleGroup;
		this.viewPager = viewPager;
		this.screenWidth = screenWidth;
		this.dataList = dataList;
		this.imgLoader=imgLoader;
		this.initList();
	}

	/**
	 * Needs at least one poster, since the first poster's picture sets the height of every page.
	 * With a 720 px screen the page is 680 px wide, and a 640 x 320 picture gives a height of 340.
	 */
	private void initList() {
		  PosterItem posterItem = this.dataList.get(0);
		  PicsItem pics = posterItem.getPicItem();
		  float width = pics.getWidth();
		  float height = pics.getHeight();
		  int showWidth=(screenWidth - 40);
		  float showHeight = (height / width) * showWidth;
		  RelativeLayout.LayoutParams pagerParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)showHeight);
		  pagerParams.leftMargin=10;
          pagerParams.rightMargin=10;
          this.viewPager.setLayoutParams(pagerParams);
		  
		  // All pages share this single LayoutParams instance, so each gets the first poster's
		  // size.
		  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(showWidth,(int) showHeight);
		  for (int i = 0; i < this.dataList.size(); i++) {
			PosterItem item=this.dataList.get(i);
			PicsItem pic= item.getPicItem();
			ImageView imgView = (ImageView)this.mContext.getLayoutInflater().inflate(R.layout.poster_item, null);
	        imgView.setLayoutParams(params);
	        // The keyed tag holds the poster for the click listener, and the plain tag holds the
	        // URL for the load callback. Keyed and plain tags are stored apart, so neither
	        // overwrites the other.
	        imgView.setTag(R.string.poster, item);
	        String imgUrl=pic.getUrl();
	        imgView.setTag(imgUrl);
	        imgView.setOnClickListener(listener);     
			this.list.add(i, imgView);
			
			LinearLayout.LayoutParams radioParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			radioParams.leftMargin = Utils.dip2px(mContext, 5);
			// One dot per poster, in page order.
			this.circleGroup.addView(getRadio(), radioParams);
		}
		ImageView iview = (ImageView)this.circleGroup.getChildAt(0);
		// Marks the first dot selected to match the first page.
		iview.setSelected(true);
	}

	public LinearLayout getCircleView() {
		return this.circleGroup;
	}
	
     /**
      * Each dot is a fresh ImageView with radio_bg as background; the params passed to addView in
      * initList replace the margin set here.
      */
     public View getRadio(){
    	 ImageView imgView=new ImageView(this.mContext);
    	 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
    	 params.leftMargin=5;
    	 imgView.setLayoutParams(params);
    	 imgView.setBackgroundResource(R.drawable.radio_bg);
    	 return  imgView;
    	 
     }

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// Pages are the views themselves, so an identity comparison is enough.
		return view == obj;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		ViewPager viewGroup = (ViewPager) container;
		// Removes the prebuilt view without discarding it, so instantiateItem can add the same
		// view again later.
		viewGroup.removeView(list.get(position));

	}

	@Override
	public Object instantiateItem(View container, final int position) {
		ImageView imgView = list.get(position);
		PosterItem item=this.dataList.get(position);
		PicsItem pic= item.getPicItem();
		// The bitmap is requested on every instantiation. A non-null result is shown at once;
		// otherwise the placeholder shows until the callback finds the page tagged with the URL.
		Bitmap  bitmap= this.imgLoader.loadImageBitmap(mContext, pic.getUrl(), new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				
				ImageView imgView=(ImageView) viewPager.findViewWithTag(imageUrl);
				if(imgView!=null  && bitmap!=null){
					imgView.setImageBitmap(bitmap);
				}
			}
		});
		if(bitmap==null){
			imgView.setImageResource(R.drawable.photo_default);
		}else{
			imgView.setImageBitmap(bitmap);
		}
		ViewPager viewPager = (ViewPager) container;
		// A view can have only one parent, so destroyItem must have removed this page before the
		// pager asks for its position again.
		viewPager.addView(imgView);
		return imgView;
	}
	
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			PosterItem item=(PosterItem) view.getTag(R.string.poster);
			String type=item.getType();
			// 跳转到商品详情
			if(!"show".equals(type)){
				Intent intent=new Intent(mContext, ProductDetailAct.class);
				intent.putExtra("id", item.getTarget_id());
				mContext.startActivity(intent);
			}
			
		}
	};
}
