/*
 * Base adapter over a List. The count is 0 while the list is null, and each item's id is its
 * position. Subclasses read mList.get(position) in getView.
 */
package com.cyvelix.civ_ex.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 以List为数据的Adapter，子类只需实现getView。setList保存传入的列表本身（不复制），
 * 所以调用者之后对该列表的修改在notifyDataSetChanged后即可显示。
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mList;

	public ArrayListAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		if (mList == null) {
			return 0;
		}
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list throws from the list's get.
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<T> list) {
		this.mList = list;
		// Every replacement refreshes the view, and passing null empties it because getCount then
		// returns 0.
		notifyDataSetChanged();
	}

	public List<T> getList() {
		return mList;
	}
}
