/*
 * Binds bank transfer rows (type, amount, time, state) through a ViewHolder, and lines up each
 * row's scrolling part with the list header's horizontal offset.
 */
package com.cyvelix.civ_ex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.entity.YSTransferEntity;
import com.cyvelix.civ_ex.widget.HVScrollListView;

/**
 * 银商转账查询列表：类型、金额、时间、状态；行的第二个子视图随表头横向滚动
 */
public class YSTransferAdapter extends ArrayListAdapter<YSTransferEntity> {
	private LayoutInflater mInflater;

	public YSTransferAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.ystransfer_item, null);
			holder.type = (TextView) view.findViewById(R.id.type);
			holder.money = (TextView) view.findViewById(R.id.money);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.state = (TextView) view.findViewById(R.id.state);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		YSTransferEntity entity = mList.get(position);
		// String.valueOf turns any getter result into text; an object reference that is null shows
		// as the text "null".
		holder.type.setText(String.valueOf(entity.getType()));
		holder.money.setText(String.valueOf(entity.getMoney()));
		holder.time.setText(String.valueOf(entity.getTime()));
		holder.state.setText(String.valueOf(entity.getState()));

		// 与表头的横向滚动位置对齐
		((ViewGroup) view).getChildAt(1).scrollTo(((HVScrollListView) parent).getHeadScrollX(), 0);
		return view;
	}

	class ViewHolder {
		public TextView type; // 类型
		public TextView money; // 金额
		public TextView time; // 时间
		public TextView state; // 状态
	}
}
