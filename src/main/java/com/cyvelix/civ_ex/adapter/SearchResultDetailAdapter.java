/*
 * Binds three-column SearchEntity rows through a ViewHolder and tags each row view with its entity
 * under tag_first, like the summary adapter does.
 */
package com.cyvelix.civ_ex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.entity.SearchEntity;

/**
 * 搜索结果明细（认购、挂单、配对、竞价、邀约）：名称和两列数值；行视图在tag_first下带着它的SearchEntity
 */
public class SearchResultDetailAdapter extends ArrayListAdapter<SearchEntity> {
	private LayoutInflater mInflater;

	public SearchResultDetailAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.search_resultdetail_item, null);
			holder.item1 = (TextView) view.findViewById(R.id.item1);
			holder.item2 = (TextView) view.findViewById(R.id.item2);
			holder.item3 = (TextView) view.findViewById(R.id.item3);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		SearchEntity sEntity = mList.get(position);
		holder.item1.setText(sEntity.getItem1());
		holder.item2.setText(sEntity.getItem2());
		holder.item3.setText(sEntity.getItem3());

		// Set on every bind so a recycled row carries the entity of its new position, not the old
		// one.
		view.setTag(R.id.tag_first, sEntity);
		return view;
	}

	class ViewHolder {
		public TextView item1;
		public TextView item2;
		public TextView item3;
	}
}
