/*
 * Feeds a Gallery with drawables, each shown in a full-size ImageView stretched with FIT_XY.
 */
package com.cyvelix.civ_ex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * 首页滚动图片
 */
@SuppressWarnings("deprecation")
public class GalleryAdapter extends ArrayListAdapter<Drawable> {
	public GalleryAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are only ever the ImageViews created below, so the cast holds.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Gallery.LayoutParams is used because the views are added to a Gallery.
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		imageView.setImageDrawable(mList.get(position));
		return imageView;
	}
}
