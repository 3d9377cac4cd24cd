/*
 * Binds a list of QuotationBean rows into a quote table row made of a fixed-width head column and
 * a horizontally scrolling part. The owner builds it with an inflater, the QuotationScrollListView
 * and the head width, passes data in through setDataList, and must then trigger a redraw itself.
 * getView inflates or reuses a row and fills each cell through the formatting helpers. It then
 * recolours the price cells by direction and scrolls the row to the list's head offset so the row
 * lines up with the header.
 */
package com.cyvelix.civ_ex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.entity.QuotationBean;
import com.cyvelix.civ_ex.widget.QuotationScrollListView;

import java.text.DecimalFormat;
import java.util.List;

public class QuotationListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private QuotationScrollListView mListView;
	private List<QuotationBean> mDataList;
	private int mScrollHeadWidth;
	
	public QuotationListAdapter(LayoutInflater inflater, QuotationScrollListView list, int headWidth) {
		mInflater = inflater;
		mListView = list;
		mScrollHeadWidth = headWidth;
	}
	
	/**
	 * Only stores the reference and does not call notifyDataSetChanged, so the caller must notify
	 * after setting or changing the list for the view to refresh; a null list gives a count of
	 * zero.
	 */
	public void setDataList(List<QuotationBean> list) {
		mDataList = list;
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
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are created once and then recycled: the holder caches the thirteen cell views as
		// the row's tag, so later binds skip findViewById.
		if (view == null) {
			holder = new ViewHolder();
			// Inflating with a null parent ignores the root layout params from XML. The head's
			// width is instead set right below to the constructor's value, so rows match the
			// header. The LinearLayout params assume the head's parent is a LinearLayout.
			view = mInflater.inflate(R.layout.quotation_list_item, null);
			view.findViewById(R.id.head).setLayoutParams(new LinearLayout.LayoutParams(mScrollHeadWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.name = (TextView)view.findViewById(R.id.item1);
			holder.newPrice = (TextView)view.findViewById(R.id.item2);
			holder.riseFall = (TextView)view.findViewById(R.id.item3);
			holder.turnover = (TextView)view.findViewById(R.id.item4);
			holder.amount = (TextView)view.findViewById(R.id.item5);
			holder.average = (TextView)view.findViewById(R.id.item6);
			holder.open = (TextView)view.findViewById(R.id.item7);
			holder.lastClose = (TextView)view.findViewById(R.id.item8);
			holder.rise = (TextView)view.findViewById(R.id.item9);
			holder.diff = (TextView)view.findViewById(R.id.item10);
			holder.ratio = (TextView)view.findViewById(R.id.item11);
			holder.poor = (TextView)view.findViewById(R.id.item12);
			holder.code = (TextView)view.findViewById(R.id.item13);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		QuotationBean quotationBean = mDataList.get(position);
		holder.name.setText(quotationBean.getName());
		holder.newPrice.setText(this.doubleFormat(quotationBean.getNewprice()));
		holder.riseFall.setText(this.doubleFormat(quotationBean.getRiseFall()));
		holder.turnover.setText(quotationBean.getTurnoverFormatWithUnit());
		holder.amount.setText(this.doubleFormat(quotationBean.getAmount()));
		holder.average.setText(this.doubleFormat(quotationBean.getAverage()));
		holder.open.setText(this.doubleFormat(quotationBean.getOpen()));
		holder.lastClose.setText(this.doubleFormat(quotationBean.getLast()));
		holder.rise.setText(this.doubleFormat(quotationBean.getRise()));
		holder.diff.setText(this.doubleFormat(quotationBean.getDiff()));
		holder.ratio.setText(this.doubleFormat(quotationBean.getRatio()));
		// Unlike the other numeric cells, poor is shown without rounding, e.g. 1.5f gives "1.5",
		// and 0 shows "--".
		holder.poor.setText(quotationBean.getPoor() == 0f ? "--" : "" + quotationBean.getPoor());
		holder.code.setText(quotationBean.getCode());
		resetColor(holder, quotationBean);
		
		// keep the row's scrolling part aligned with the header's horizontal scroll position
		ViewGroup p = (ViewGroup) view;
		// Child 1 of the row root is taken as the horizontally scrolling part, so the layout must
		// keep that child order.
		View hsv = p.getChildAt(1);
		int head = mListView.getHeadScrollX();
		if (hsv.getScrollX() != head) {
			hsv.scrollTo(mListView.getHeadScrollX(), 0);
		}

		return view;
	}
	
	/**
	 * Zero is treated as no value and shown as "--". Any other value gets two fixed decimals with
	 * the default locale's separator, e.g. 3.14159 gives "3.14" and 7 gives "7.00".
	 */
	private String doubleFormat(double d) {
		String result = "--";
		if (d == 0) {
			result = "--";
		} else {
			DecimalFormat df = new DecimalFormat("0.00");
			result = df.format(d);
		}
		return result;
	}
	
	/**
	 * Colours are reset to default first because rows are recycled and may still carry the
	 * previous item's colour. A zero new price keeps the default. Otherwise riseFall above 0 gives
	 * COLOR_RISE, below 0 gives COLOR_FALL, and exactly 0 stays default.
	 */
	private void resetColor(ViewHolder holder, QuotationBean quotationBean) {
		double newprice = quotationBean.getNewprice();
		holder.newPrice.setTextColor(QuotationBean.COLOR_DEFAULT);
		holder.riseFall.setTextColor(QuotationBean.COLOR_DEFAULT);
		holder.rise.setTextColor(QuotationBean.COLOR_DEFAULT);
		if (0d != newprice) {
			if (quotationBean.getRiseFall() > 0d) {
				holder.newPrice.setTextColor(QuotationBean.COLOR_RISE);
				holder.riseFall.setTextColor(QuotationBean.COLOR_RISE);
				holder.rise.setTextColor(QuotationBean.COLOR_RISE);
			}
			if (quotationBean.getRiseFall() < 0d) {
				holder.newPrice.setTextColor(QuotationBean.COLOR_FALL);
				holder.riseFall.setTextColor(QuotationBean.COLOR_FALL);
				holder.rise.setTextColor(QuotationBean.COLOR_FALL);
			}
		}
	}

	/**
	 * Holds the cell views found once per inflated row; the fields follow item1 to item13 of the
	 * layout in order.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView newPrice;
		public TextView riseFall;
		public TextView turnover;
		public TextView amount;
		public TextView average;
		public TextView open;
		public TextView lastClose;
		public TextView rise;
		public TextView diff;
		public TextView ratio;
		public TextView poor;
		public TextView code;
	}
}
