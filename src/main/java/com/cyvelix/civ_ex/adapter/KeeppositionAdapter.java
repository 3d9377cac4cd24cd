/*
 * Shows position entries in an HVScrollListView whose right-hand block scrolls with the header.
 * getView fills cells by looking up each TextView by id on every bind, not from a cache.
 * setDataList only stores the list and does not call notifyDataSetChanged, so the caller must
 * refresh the list after setting data. Quantities carry the entry's unit in parentheses through
 * setTextViewValue.
 */
package com.cyvelix.civ_ex.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.entity.KeeppositionEntity;
import com.cyvelix.civ_ex.widget.HVScrollListView;

import java.util.List;

public class KeeppositionAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<KeeppositionEntity> mDataList;
	private HVScrollListView mListView;
	private int mScrollHeadWidth;

	/**
	 * Takes an already-built inflater instead of a Context; scrollHeadWidth is the width given to
	 * each row's head block.
	 */
	public KeeppositionAdapter(LayoutInflater inflater,HVScrollListView listView,int scrollHeadWidth) {
		this.mInflater = inflater;
		this.mListView=listView;
		this.mScrollHeadWidth=scrollHeadWidth;
	}

	public void setDataList(List<KeeppositionEntity> dataList) {
		this.mDataList = dataList;
	}
	
	/**
	 * Zero while no list has been set.
	 */
	public int getCount() {
		int i=0;
		if(mDataList!=null)
		 i= mDataList.size();
		return i;
	}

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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.keepposition_item, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mScrollHeadWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The head block takes the header's width so the fixed columns line up.
			convertView.findViewById(R.id.head).setLayoutParams(params);
		}
		
		// Alternating rows: even ones white, odd ones light grey.
		if(position%2==0){
			convertView.setBackgroundColor(Color.WHITE);
		}else
			convertView.setBackgroundColor(0xfff1f1f1);
		
		// Name, unit price and code print bare; the four quantity cells get the unit.
		KeeppositionEntity kept = mDataList.get(position);
		String unit =kept.getUnit();
		setTextViewValue(convertView, R.id.item1, kept.getShortproductname(), null);
		setTextViewValue(convertView, R.id.item2, kept.getUnitprice(), null);
		setTextViewValue(convertView, R.id.item3, kept.getUsablenumber(), unit);
		setTextViewValue(convertView, R.id.item4, kept.getWinallnumber(), unit);
		setTextViewValue(convertView, R.id.item5, kept.getDonjienumber(), unit);
		setTextViewValue(convertView, R.id.item6, kept.getDayaddnum(), unit);
		setTextViewValue(convertView, R.id.item7, kept.getProductcode(), null);
		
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
	 * A null or empty value clears the cell, which also wipes a recycled row's old text. Otherwise
	 * a non-null unit is appended in brackets, so "100" with unit "t" gives "100(t)".
	 */
	private void setTextViewValue(View convertView,int id,String value,String unit){
		TextView view = (TextView) convertView.findViewById(id);
		if(value!=null&&!value.equals("")){
			String unitText = unit==null?"":"("+unit+")";
	    	view.setText(value+unitText);
	    }
		else
			view.setText("");
	}
}
