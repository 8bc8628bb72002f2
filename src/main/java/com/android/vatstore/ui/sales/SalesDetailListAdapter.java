/*
 * Binds a list of SalesItem rows into product_list_item views that show a picture, a name and the
 * price after a price prefix. getView reuses rows through a ViewHolder kept in the view tag, sizes
 * every picture to 90 dp square, and starts loading the first picture through AsyncImageLoader
 * unless setFlagBusy has set the busy flag. A bitmap that arrives later is routed by searching
 * listView for the view whose tag equals its URL. The data list is kept as the reference passed
 * in, so the owner's later changes to it show up after notifyDataSetChanged.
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

public class SalesDetailListAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<SalesItem> data;
    private ListViewEx listView;
    /**
     * One loader per adapter, so a new adapter built by an activity starts with a new loader.
     */
    private AsyncImageLoader imageLoader;
    private int screenWidth;

    /**
     * While true, getView shows the default picture for every row and starts no picture loads.
     */
    private boolean mBusy = false;

    public SalesDetailListAdapter(ListViewEx listView, Activity context,
            int screenWidth, ArrayList<SalesItem> data) {
        this.listView = listView;
        this.context = context;
        this.screenWidth = screenWidth;
        this.data = data;
        imageLoader = new AsyncImageLoader();
    }

    public void setFlagBusy(boolean isBusy) {
        mBusy = isBusy;
    }

    @Override
    public int getCount() {
        // data must not be null; an empty list counts as 0 rows.
        return data.isEmpty() ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.isEmpty() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Width is fixed at 90 dp in pixels and height follows height / width; for example, at density
     * 2, 90 dp is 180 px, and the 90, 90 call below gives 180 x 180.
     */
    public void setParams(int width, int height, ImageView imageView) {
        int w = Utils.dip2px(context, 90);
        float h = ((float) height / (float) width) * w;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, (int) h);
        lp.gravity = Gravity.CENTER;
        lp.leftMargin = 1;
        lp.topMargin = 1;
        lp.rightMargin = 1;
        lp.bottomMargin = 1;
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    class ViewHolder {
        ImageView productImg;
        TextView productName;
        TextView productPrice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            try {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.product_list_item, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder = new ViewHolder();
            viewHolder.productImg = (ImageView) convertView
                    .findViewById(R.id.product_list_item_img);
            viewHolder.productName = (TextView) convertView
                    .findViewById(R.id.product_list_item_name);
            viewHolder.productPrice = (TextView) convertView
                    .findViewById(R.id.product_list_item_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Layout params are reset on every bind, so recycled rows get the same picture size as new
        // ones.
        setParams(90, 90, viewHolder.productImg);
        SalesItem saleItem = data.get(position);
        // Every branch sets some image and only a loading row keeps a URL tag, so a recycled row
        // never keeps, nor later receives, the picture of the row it showed before.
        viewHolder.productImg.setTag(null);
        if (saleItem != null) {
            viewHolder.productName.setText(saleItem.getName());
            viewHolder.productPrice.setText(context
                    .getString(R.string.price_prefix) + saleItem.getPrice());
            if (saleItem.getPics() != null && saleItem.getPics().size() > 0) {
                if (!mBusy) {
                    String imageUrl = saleItem.getPics().get(0).getUrl();
                    viewHolder.productImg.setTag(imageUrl);
                    // If a bitmap comes back at once it is shown now; otherwise the default
                    // picture stays until the callback finds this row by its tag.
                    Bitmap bitmap = imageLoader.loadImageBitmap(context,
                            imageUrl, new AsyncImageLoader.ImageCallback() {
                                @Override
                                public void imageLoaded(Bitmap bitmap,
                                        String imageUrl) {
                                    // The row may have been rebound since the load began, so the
                                    // view is looked up by URL; if no view carries that tag any
                                    // more, the bitmap is dropped.
                                    ImageView iv = (ImageView) listView
                                            .findViewWithTag(imageUrl);
                                    if (iv != null) {
                                        if (bitmap != null) {
                                            iv.setImageBitmap(bitmap);
                                        }
                                    }
                                }
                            });
                    if (bitmap != null) {
                        viewHolder.productImg.setImageBitmap(bitmap);
                    } else {
                        viewHolder.productImg
                                .setImageResource(R.drawable.photo_default);
                    }
                } else {
                    viewHolder.productImg
                            .setImageResource(R.drawable.photo_default);
                }
            } else {
                viewHolder.productImg
                        .setImageResource(R.drawable.photo_default);
            }
        } else {
            viewHolder.productImg.setImageResource(R.drawable.photo_default);
        }
        return convertView;
    }
}
