/*
 * Binds invitation rows. The constructor fixes the list view, which supplies the header's scroll
 * offset, and the pixel width of each row's scrolling part. setDataList replaces the data and
 * refreshes. Each bind fills eight text columns from a YaoYueBean, then scrolls the row's second
 * child to the header offset so the columns stay under their headings.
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
import com.cyvelix.civ_ex.entity.YaoYueBean;
import com.cyvelix.civ_ex.widget.HVScrollListView;

import java.util.List;

/**
 * Row adapter for the invitation table; rows follow the header's horizontal scroll offset held by
 * the list view.
 */
public class YaoYueAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<YaoYueBean> mDataList;
	private HVScrollListView mListView;
	/**
	 * Pixel width given to the scrollH container of every newly inflated row.
	 */
	private int mScrollHeadWidth;

	public YaoYueAdapter(Context context, HVScrollListView list, int headWidth) {
		mInflater = LayoutInflater.from(context);
		mListView = list;
		mScrollHeadWidth = headWidth;
	}

	public void setDataList(List<YaoYueBean> list) {
		mDataList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int len = 0;
		if (mDataList != null) {
			len = mDataList.size();
		}
		return len;
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed through the adapter: getItem is always null and getItemId is
		// always 0, so code that needs a bean must take it from the data list itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.yaoyue_item, null);
			// Applied only when a row is inflated; recycled rows keep the width they were given
			// then.
			view.findViewById(R.id.scrollH).setLayoutParams(new LinearLayout.LayoutParams(mScrollHeadWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.name = (TextView)view.findViewById(R.id.item1);
			holder.price = (TextView)view.findViewById(R.id.item2);
			holder.surnumber = (TextView)view.findViewById(R.id.item3);
			holder.number = (TextView)view.findViewById(R.id.item4);
			holder.publictype = (TextView)view.findViewById(R.id.item5);
			holder.tradetype = (TextView)view.findViewById(R.id.item6);
			holder.createtime = (TextView)view.findViewById(R.id.item7);
			holder.code = (TextView)view.findViewById(R.id.item8);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		// Relies on position being below getCount, which also means mDataList is not null here.
		YaoYueBean yaoyueBean = mDataList.get(position);
		holder.name.setText(yaoyueBean.getName());
		holder.price.setText(yaoyueBean.getPrice_withUnit());
		holder.surnumber.setText(yaoyueBean.getSurnumber_withUnit());
		holder.number.setText(yaoyueBean.getNumber_withUnit());
		holder.publictype.setText(yaoyueBean.getPublictype());
		holder.tradetype.setText(yaoyueBean.getTradetype());
		holder.createtime.setText(yaoyueBean.getCreatetime());
		holder.code.setText(yaoyueBean.getCode());

		// keep the row's scrolling part aligned with the header's horizontal scroll position
		ViewGroup p = (ViewGroup) view;
		// The second child of the row layout is the horizontally scrolling part.
		View hsv = p.getChildAt(1);
		int head = mListView.getHeadScrollX();
		// Skips scrollTo when the row already matches the header, avoiding a redundant scroll on
		// rows that are already aligned.
		if (hsv.getScrollX() != head) {
			hsv.scrollTo(mListView.getHeadScrollX(), 0);
		}

		return view;
	}

	public final class ViewHolder {
		public TextView name;
		public TextView price;
		public TextView surnumber;
		public TextView number;
		public TextView publictype;
		public TextView tradetype;
		public TextView createtime;
		public TextView code;
	}
}
