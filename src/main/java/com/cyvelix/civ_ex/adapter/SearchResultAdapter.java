/*
 * Binds summary rows of SearchEntity through a ViewHolder, and also tags each row view with its
 * entity so code that gets the row view can read the entity straight from it.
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
 * 搜索结果汇总：每行一种交易方式（item1）和结果条数（item2）；行视图在tag_first下带着它的SearchEntity
 */
public class SearchResultAdapter extends ArrayListAdapter<SearchEntity> {
	private LayoutInflater mInflater;

	public SearchResultAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.search_result_item, null);
			holder.item1 = (TextView) view.findViewById(R.id.item1);
			holder.item2 = (TextView) view.findViewById(R.id.item2);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		SearchEntity sEntity = mList.get(position);
		holder.item1.setText(sEntity.getItem1());
		holder.item2.setText(sEntity.getItem2());

		// The keyed tag lives beside the holder, which is kept under the plain tag. It is set on
		// every bind so a recycled row always carries its current entity.
		view.setTag(R.id.tag_first, sEntity);
		return view;
	}

	class ViewHolder {
		public TextView item1;
		public TextView item2;
	}
}
