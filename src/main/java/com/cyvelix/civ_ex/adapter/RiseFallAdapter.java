/*
 * Shows RiseFallEntity items, held in ArrayListAdapter's mList, as rows of name, new price and
 * rise. A null name marks an entry not yet loaded, which is shown as placeholder text with dashes.
 * Otherwise values are printed with two decimals and coloured by the sign of rise.
 */
package com.cyvelix.civ_ex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.entity.RiseFallEntity;

public class RiseFallAdapter extends ArrayListAdapter<RiseFallEntity> {
	private LayoutInflater mInflater;

	public RiseFallAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.risefall_item, null);
			holder.name = (TextView)view.findViewById(R.id.name);
			holder.newprice = (TextView)view.findViewById(R.id.newprice);
			holder.rise = (TextView)view.findViewById(R.id.rise);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		RiseFallEntity riseFall = mList.get(position);
		// White is the starting colour, so a zero rise or a loading row clears any colour left on
		// a recycled row. A rise above 0 turns the cells red and a rise below 0 turns them green.
		int color = Color.WHITE;
		if (riseFall.getName() == null) {
			holder.name.setText("载入中...");
			holder.newprice.setText("--");
			holder.rise.setText("--");
		} else {
			holder.name.setText(riseFall.getName());
			// String.format follows the default locale here, e.g. 1.234 gives "1.23".
			holder.newprice.setText(String.format("%.2f", riseFall.getNewprice()));
			holder.rise.setText(String.format("%.2f", riseFall.getRise()));
			if (riseFall.getRise() > 0f) {
				color = Color.RED;
			} else if (riseFall.getRise() < 0f) {
				color = Color.GREEN;
			}
		}
		holder.newprice.setTextColor(color);
		holder.rise.setTextColor(color);
		
		return view;
	}
	
	class ViewHolder {
		public TextView name;
		public TextView newprice;
		public TextView rise;
	}
}
