/*
 * Binds GuadanBean quotes into rows of an HVScrollListView, each with a fixed-width left block and
 * a horizontally scrolling block that follows the header's scroll offset. setDataList swaps the
 * list and refreshes. getView inflates the row and caches its cells in a ViewHolder, fills prices
 * through floatFormat and takes text colors straight from the bean's color getters. Quantities
 * print with the bean's unit, and a value shows "--" when it and the new price are both zero.
 * resetColor holds a separate rule set that derives the same colors from the up/down value and
 * yesterday's price.
 */
package com.cyvelix.civ_ex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.entity.GuadanBean;
import com.cyvelix.civ_ex.entity.QuotationBean;
import com.cyvelix.civ_ex.widget.HVScrollListView;

import java.util.List;

public class GuaDanAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private int mScrollHeadWidth;
	private List<GuadanBean> mDataList;
	private HVScrollListView mListView;

	
	public final class ViewHolder {
		public TextView name ;//品种
		public TextView newprice;//新价格
		public TextView updown;
		public TextView maxprice;
		public TextView minprice;
		public TextView averageprice;
		public TextView turnover;
		public TextView amount;
		public TextView buysurnum;
		public TextView salesurnum;
		public TextView code;
	}
	
	public GuaDanAdapter(Context context,HVScrollListView listView,int scrollHeadWidth) {
		mScrollHeadWidth = scrollHeadWidth;
		this.mInflater = LayoutInflater.from(context);
		this.mListView=listView;
	}

	/**
	 * 设置数据
	 * 
	 * @param list
	 */
	public void setDataList(List<GuadanBean> list) {
		this.mDataList = list;
		notifyDataSetChanged();
	}

	/**
	 * Zero while no list has been set, so an adapter without data shows an empty list.
	 */
	@Override
	public int getCount() {
		int i=0;
		if(mDataList!=null)
		 i= mDataList.size();
		return i;
	}

	/**
	 * No item object or id is exposed; getView reads rows from mDataList by position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.guadan_item, null);
			
			// The fixed left block takes the header's width so its columns line up with the
			// header.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mScrollHeadWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			convertView.findViewById(R.id.scrollH).setLayoutParams(params);

			holder.name = (TextView) convertView.findViewById(R.id.item1);
			holder.newprice = (TextView) convertView.findViewById(R.id.item2);
			holder.updown = (TextView) convertView.findViewById(R.id.item3);
			holder.maxprice = (TextView) convertView.findViewById(R.id.item4);
			holder.minprice = (TextView) convertView.findViewById(R.id.item5);
			
			holder.averageprice = (TextView) convertView.findViewById(R.id.item6);
			holder.turnover = (TextView) convertView.findViewById(R.id.item7);
			holder.amount = (TextView) convertView.findViewById(R.id.item8);
			holder.buysurnum = (TextView) convertView.findViewById(R.id.item9);
			holder.salesurnum = (TextView) convertView.findViewById(R.id.item10);
			holder.code = (TextView) convertView.findViewById(R.id.item11);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GuadanBean guadanBean = this.mDataList.get(position);
		holder.code.setText(guadanBean.getCode());
		holder.name.setText(guadanBean.getName());
		// Each price is compared against the new price. It shows "--" only when both are zero, so
		// a real zero beside a non-zero new price still prints "0.00".
		holder.newprice.setText(floatFormat(guadanBean.getNewprice(),guadanBean.getNewprice()));
		holder.updown.setText(floatFormat(guadanBean.getUpdown(),guadanBean.getNewprice()));
		holder.maxprice.setText(floatFormat(guadanBean.getMaxprice(),guadanBean.getNewprice()));
		holder.minprice.setText(floatFormat(guadanBean.getMinprice(),guadanBean.getNewprice()));
		holder.averageprice.setText(floatFormat(guadanBean.getAverageprice(),guadanBean.getNewprice()));
		// Prints the value as Java string concatenation renders it, followed by the unit. When
		// both the value and the new price are zero it prints "--".
		holder.turnover.setText((guadanBean.getTurnover()==0&&guadanBean.getNewprice()==0?"--":guadanBean.getTurnover()+guadanBean.getUnit()));
		holder.amount.setText(floatFormat(guadanBean.getAmount(),guadanBean.getNewprice()));
		holder.buysurnum.setText((guadanBean.getBuysurnum()==0&&guadanBean.getNewprice()==0?"--":guadanBean.getBuysurnum()+guadanBean.getUnit()));
		holder.salesurnum.setText((guadanBean.getSalesurnum()==0&&guadanBean.getNewprice()==0?"--":guadanBean.getSalesurnum()+guadanBean.getUnit()));
		
		// Colors come precomputed from the bean. All five are set on every bind because a recycled
		// row keeps the previous row's colors.
		holder.newprice.setTextColor(guadanBean.getNewpriceColor());
		holder.updown.setTextColor(guadanBean.getUpdownColor());
		holder.maxprice.setTextColor(guadanBean.getMaxpriceColor());
		holder.minprice.setTextColor(guadanBean.getMinpriceColor());
		holder.averageprice.setTextColor(guadanBean.getAveragepriceColor());
		
		// Child 1 is the scrolling block. It is moved to the header's scroll x so a recycled row
		// does not keep its old offset.
		ViewGroup vp = (ViewGroup)convertView;
	    View v =vp.getChildAt(1);
	    int hsx=mListView.getHeadScrollX();
	    if(v.getScrollX()!=hsx)
	    	 v.scrollTo(mListView.getHeadScrollX(), 0);
		return convertView;
	}
	


	/**
	 * Derives the five price colors from the bean: the rise color for gains, the fall color for
	 * losses, and the default when there is nothing to compare.
	 */
	private void resetColor(ViewHolder holder,GuadanBean guadanBean){
		
		int red=QuotationBean.COLOR_RISE;
		int green=QuotationBean.COLOR_FALL;
		int black=QuotationBean.COLOR_DEFAULT;
		
		float updown=guadanBean.getUpdown();
		// A zero change leaves the new price and the change in the default color. Otherwise the
		// sign picks rise or fall, so +0.5 gives COLOR_RISE.
		if(updown==0){
			holder.newprice.setTextColor(black);
			holder.updown.setTextColor(black);
		}else{
			holder.newprice.setTextColor((updown>0?red:green));
			holder.updown.setTextColor((updown>0?red:green));
		}
		
        if(guadanBean.getMaxprice()==0){
        	holder.maxprice.setTextColor(black);
		}else{
			// A non-zero high at or above yesterday's price gets the rise color; only a strictly
			// lower one gets the fall color.
			int color = guadanBean.getMaxprice()-guadanBean.getYesterdayPrice() < 0 ? green : red;
            holder.maxprice.setTextColor(color);
		}
        
        if(guadanBean.getMinprice()==0){
        	holder.minprice.setTextColor(black);
		}else{
			// A non-zero low strictly above yesterday's price gets the rise color; an equal or
			// lower one gets the fall color.
			int color = guadanBean.getMinprice()-guadanBean.getYesterdayPrice() > 0 ? red : green;
            holder.minprice.setTextColor(color);
		}
        
        // The average stays in the default color when there is no new price, no turnover, or no
        // change from yesterday. Otherwise above yesterday is rise and below is fall.
        if(guadanBean.getNewprice()==0||guadanBean.getTurnover()==0||guadanBean.getAverageprice()==guadanBean.getYesterdayPrice()){
        	holder.averageprice.setTextColor(black);
		}else{
			int color = guadanBean.getAverageprice() > guadanBean.getYesterdayPrice() ? red : green;
            holder.averageprice.setTextColor(color);
		}
	}
	
	/**
	 * Rounds to two decimals, so 3.456 gives "3.46". Returns "--" only when value and compare are
	 * both zero.
	 */
	private String floatFormat(float value,float compare){
		return value==0&&compare==0?"--":String.format("%.2f", value);
	}
}
