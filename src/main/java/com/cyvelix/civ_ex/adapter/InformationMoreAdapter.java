/*
 * Lists information categories from the inherited mList, one bold title per row followed by the
 * entry count, and reuses inflated rows through a ViewHolder tag.
 */
package com.cyvelix.civ_ex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.entity.InformationBean;

public class InformationMoreAdapter extends ArrayListAdapter<InformationBean> {
	private LayoutInflater mInflater;

	public final class ViewHolder {
		public TextView title; // 类型标题
	}

	/**
	 * 构造函数
	 */
	public InformationMoreAdapter(Context context) {
		// The parent adapter is built from the context first; this adapter keeps its own inflater
		// for the rows.
		super(context);
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * 获取当前需要显示的View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.information_more_item,
					null);
			// 绑定控件
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			convertView.setTag(holder);
			// 加粗字体
			holder.title.getPaint().setFakeBoldText(true);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置内容
		holder.title.setText(mList.get(position).getTitle() + "（共"
				+ mList.get(position).getCount() + "条）");
		return convertView;
	}
}
