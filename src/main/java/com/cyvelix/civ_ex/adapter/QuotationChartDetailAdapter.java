/*
 * Binds deal rows from maps with keys contracttime, dealprice and dealnum: the time formatted as
 * HH:mm:ss, the price and volume as stored text. The price colour compares the deal with the
 * yesterday price passed to setYesterdayPrice, which is read at each bind, so a new value only
 * affects rows drawn afterwards.
 */
package com.cyvelix.civ_ex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.entity.QuotationBean;
import com.cyvelix.civ_ex.util.DateUtil;

import java.util.Map;

/**
 * 配对分时的成交明细：时间、成交价（与昨收比较着色）、成交量
 */
public class QuotationChartDetailAdapter extends ArrayListAdapter<Map<String, String>> {
	private LayoutInflater mInflater;
	/**
	 * Stays 0 until set, so before that any positive price shows as a rise.
	 */
	private float mYesterdayPrice;

	public QuotationChartDetailAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	public void setYesterdayPrice(float yesterdayPrice) {
		mYesterdayPrice = yesterdayPrice;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.quotation_chart_detail, null);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.price = (TextView) view.findViewById(R.id.price);
			holder.volume = (TextView) view.findViewById(R.id.volume);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Map<String, String> deal = mList.get(position);
		String time = "";
		// A missing or non-numeric contracttime leaves the time text empty.
		try {
			time = DateUtil.getStrTimeFormat(Long.valueOf(deal.get("contracttime")), "HH:mm:ss");
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.time.setText(time);
		holder.price.setText(deal.get("dealprice"));
		holder.volume.setText(deal.get("dealnum"));
		// 高于昨收红色，低于绿色，持平灰色
		int color = QuotationBean.COLOR_DEFAULT;
		// Example: with yesterday at 10.0, a deal at 10.5 shows the rise colour, 9.8 the fall
		// colour, and 10 the default colour.
		float price = Float.parseFloat(deal.get("dealprice"));
		if (price > mYesterdayPrice) {
			color = QuotationBean.COLOR_RISE;
		} else if (price < mYesterdayPrice) {
			color = QuotationBean.COLOR_FALL;
		}
		holder.price.setTextColor(color);
		return view;
	}

	class ViewHolder {
		public TextView time; // 成交时间
		public TextView price; // 成交价
		public TextView volume; // 成交量
	}
}
