/*
 * Binds SearchEntity products from ArrayListAdapter's mList into search-result rows showing a
 * photo, name, current and old price, a sales line and three flag labels. getView inflates or
 * reuses a row and fills every cell on each call, so recycled rows carry nothing over. Finally it
 * stores the entity on the row under R.id.tag_first, so code holding the row view can reach its
 * product.
 */
package com.cyvelix.civ_ex.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.entity.SearchEntity;

public class SearchResultDetailBuyproductAdapter extends ArrayListAdapter<SearchEntity> {
	private LayoutInflater mInflater;
	
	public SearchResultDetailBuyproductAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.search_resultdetail_buyproduct_item, null);
			holder.photo = (ImageView)view.findViewById(R.id.photo);
			holder.name = (TextView)view.findViewById(R.id.titlename);
			holder.price= (TextView)view.findViewById(R.id.price);
			holder.oldPrice = (TextView)view.findViewById(R.id.oldprice);
			holder.sellinfo = (TextView)view.findViewById(R.id.sellinfo);
			holder.promotion = (TextView)view.findViewById(R.id.promotion);
			holder.returning = (TextView)view.findViewById(R.id.returning);
			holder.inventory = (TextView)view.findViewById(R.id.inventory);
			// Set only once at inflation, because the holder and its text paint are reused for
			// every later bind of this row.
			holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中间线
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		SearchEntity sEntity = mList.get(position);
		// With no bitmap yet the row shows the loading placeholder, so a recycled row does not
		// keep the previous product's photo.
		if (sEntity.getBitmap() != null) {
			holder.photo.setImageBitmap(sEntity.getBitmap());
		} else {
			holder.photo.setImageResource(R.drawable.loading_photo);
		}
		holder.name.setText(sEntity.getName());
		holder.price.setText(java.lang.String.format("￥%.2f", sEntity.getPrice()));
		// The old price shows only when it differs from the current one, e.g. 99.0 against 79.0
		// shows "￥99.00" struck through. Equal prices clear the text so a recycled row drops it.
		if (Double.compare(sEntity.getOldPrice(), sEntity.getPrice()) != 0) {
			holder.oldPrice.setText(java.lang.String.format("￥%.2f", sEntity.getOldPrice()));
		} else {
			holder.oldPrice.setText("");
		}
		// The sales line joins the sold count, the unit and the discussion count; the %d slots
		// need integer values from those getters.
		holder.sellinfo.setText(java.lang.String.format("已售：%d %s | %d 评论", sEntity.getSell(), sEntity.getUnit(), sEntity.getDiscuss()));
		// Promotion and returning use INVISIBLE, which keeps their space so the row does not
		// shift, while inventory uses GONE and frees its space.
		if (sEntity.isPromotion()) {
			holder.promotion.setVisibility(View.VISIBLE);
		} else {
			holder.promotion.setVisibility(View.INVISIBLE);
		}
		if (sEntity.isReturning()) {
			holder.returning.setVisibility(View.VISIBLE);
		} else {
			holder.returning.setVisibility(View.INVISIBLE);
		}
		if (sEntity.isInventory()) {
			holder.inventory.setVisibility(View.VISIBLE);
		} else {
			holder.inventory.setVisibility(View.GONE);
		}
		
		// A keyed tag is used because the plain tag already holds the ViewHolder.
		view.setTag(R.id.tag_first, sEntity);
		return view;
	}
	
	class ViewHolder {
		public ImageView photo;
		public TextView name;
		public TextView price;
		public TextView oldPrice;
		public TextView sellinfo;
		public TextView promotion;
		public TextView returning;
		public TextView inventory;
	}
}
