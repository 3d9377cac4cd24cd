/*
 * Binds RenGouBean entries into rows of a horizontally scrollable table shown in an
 * HVScrollListView. setDataList replaces the list and notifies at once, so the view redraws
 * without the caller's help. getView inflates or reuses a row and writes the bean's preformatted
 * strings. It also centres date cells that hold the dash placeholder and scrolls the row's moving
 * part to the list's current head offset.
 */
package com.cyvelix.civ_ex.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.entity.RenGouBean;
import com.cyvelix.civ_ex.widget.HVScrollListView;

import java.util.List;

public class RenGouAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<RenGouBean> mDataList;
	private HVScrollListView mListView;
	private int mScrollHeadWidth;
	
	public RenGouAdapter(Context context, HVScrollListView list, int headWidth) {
		mInflater = LayoutInflater.from(context);
		mListView = list;
		mScrollHeadWidth = headWidth;
	}
	
	public void setDataList(List<RenGouBean> list) {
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

	/**
	 * Returns null for every position, and getItemId returns 0, so items cannot be looked up
	 * through the adapter; getView reads mDataList directly.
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.rengou_item, null);
			// Sets the scrollH section to the width given to the constructor so it matches the
			// header; the LinearLayout params assume its parent is a LinearLayout.
			view.findViewById(R.id.scrollH).setLayoutParams(new LinearLayout.LayoutParams(mScrollHeadWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.name = (TextView)view.findViewById(R.id.item1);
			holder.price = (TextView)view.findViewById(R.id.item2);
			holder.hasnumber = (TextView)view.findViewById(R.id.item3);
			holder.allnumber = (TextView)view.findViewById(R.id.item4);
			holder.typename = (TextView)view.findViewById(R.id.item5);
			holder.firstdate = (TextView)view.findViewById(R.id.item6);
			holder.unitydate = (TextView)view.findViewById(R.id.item7);
			holder.code = (TextView)view.findViewById(R.id.item8);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		RenGouBean rengouBean = mDataList.get(position);
		holder.name.setText(rengouBean.getName());
		// The bean supplies these values already formatted with units, so nothing is converted
		// here.
		holder.price.setText(rengouBean.getPrice_withUnit());
		holder.hasnumber.setText(rengouBean.getHasnumber_withUnit());
		holder.allnumber.setText(rengouBean.getAllnumber_withUnit());
		holder.typename.setText(rengouBean.getTypename());
		holder.firstdate.setText(rengouBean.getFirstdate());
		holder.unitydate.setText(rengouBean.getUnitydate());
		holder.code.setText(rengouBean.getCode());
		
		// A date equal to the dash placeholder is centred and a real date is left-aligned. Both
		// branches set gravity, so a recycled row never keeps the previous alignment.
		if (rengouBean.getFirstdate().equals("–")) {
			holder.firstdate.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
		} else {
			holder.firstdate.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
		}
		if (rengouBean.getUnitydate().equals("–")) {
			holder.unitydate.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
		} else {
			holder.unitydate.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
		}
		
		// keep the row's scrolling part aligned with the header's horizontal scroll position
		ViewGroup p = (ViewGroup) view;
		// Child 1 of the root is taken as the scrolling part; changing the layout's child order
		// would scroll a different view.
		View hsv = p.getChildAt(1);
		int head = mListView.getHeadScrollX();
		if (hsv.getScrollX() != head) {
			hsv.scrollTo(mListView.getHeadScrollX(), 0);
		}
		
		return view;
	}

	public final class ViewHolder {
		public TextView name;
		public TextView price;
		public TextView hasnumber;
		public TextView allnumber;
		public TextView typename;
		public TextView firstdate;
		public TextView unitydate;
		public TextView code;
	}
}
