/*
 * Shows a live list of DypriceBean rows in an HVScrollListView and counts each row's remaining
 * time down once a second. Each row has a fixed left block and a horizontally scrolling block that
 * follows the header's scroll offset. startRemainingTimer schedules a TimerTask that only posts
 * message 1 to the handler. The handler then decrements every bean, drops beans that reach zero
 * and calls notifyDataSetChanged, so getView redraws the times through formatRemainingTime. The
 * handler has no explicit Looper, so list changes run on the thread that built the adapter.
 * setDataList must come before the first tick, because the handler reads mDataList without a null
 * check.
 */
package com.cyvelix.civ_ex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.entity.DypriceBean;
import com.cyvelix.civ_ex.widget.HVScrollListView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DypriceAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private int mScrollHeadWidth;
	private List<DypriceBean> mDataList;
	private HVScrollListView mListView;

	public final class ViewHolder {
		public TextView name;
		public TextView remainingTime;
		public TextView corpname;
		public TextView organizer;
		public TextView categoryname;
		public TextView bidforms;
		public TextView startTime;
		public TextView newPrice;
		public TextView code ;
		public TextView newUser ; 
	}
	
	public DypriceAdapter(Context context,HVScrollListView listView,int scrollHeadWidth) {
		mScrollHeadWidth = scrollHeadWidth;
		this.mInflater = LayoutInflater.from(context);
		this.mListView=listView;
	}

	/**
	 * 设置数据
	 * 
	 * @param list
	 */
	public void setDataList(List<DypriceBean> list) {
		this.mDataList = list;
		notifyDataSetChanged();
	}

	/**
	 * One Timer per adapter. Once stopRemainingTimer cancels it, a later schedule throws
	 * IllegalStateException, which startRemainingTimer catches and prints.
	 */
	private Timer timer = new Timer();

	/**
	 * 开始自动更新剩余时间
	 */
	public void startRemainingTimer() {
		try {
			// The first tick comes after one second and then every second, matching the one-unit
			// decrement in the handler.
			timer.schedule(remainingTimerTask, 1000, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止自动更新剩余时间（界面销毁时）
	 */
	public void stopRemainingTimer() {
		timer.cancel();
	}

	private TimerTask remainingTimerTask = new TimerTask() {
		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage(1));
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Walks the shared list in place. A bean at 1 drops to 0 and is removed, and i-- makes
			// the next pass read the element that shifted into index i.
			for (int i = 0; i < mDataList.size(); i++) {
				DypriceBean bean = mDataList.get(i);
				long remainingTime = bean.getRemainingTime() - 1;
				if (remainingTime > 0) {
					bean.setRemainingTime(remainingTime);
				} else {
					mDataList.remove(i);
					i--;
				}
			}
			// One refresh per tick, after all beans are updated.
			notifyDataSetChanged();
		}
	};
	

	/**
	 * Zero while no list has been set, so the list shows empty instead of failing.
	 */
	public int getCount() {
		int i=0;
		if(mDataList!=null)
		 i= mDataList.size();
		return i;
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.dyprice_item, null);
			
			// The fixed left block (scrollH) gets the header's width so its columns line up with
			// the header.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mScrollHeadWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			convertView.findViewById(R.id.scrollH).setLayoutParams(params);

			holder.name = (TextView) convertView.findViewById(R.id.item1);
			holder.newPrice = (TextView) convertView.findViewById(R.id.item2);
			holder.remainingTime = (TextView) convertView.findViewById(R.id.item3);
			holder.startTime = (TextView) convertView.findViewById(R.id.item4);
			holder.categoryname = (TextView) convertView.findViewById(R.id.item5);
			holder.bidforms = (TextView) convertView.findViewById(R.id.item6);
			holder.corpname = (TextView) convertView.findViewById(R.id.item7);
			holder.organizer = (TextView) convertView.findViewById(R.id.item8);
			holder.newUser = (TextView) convertView.findViewById(R.id.item9);
			
			holder.code = (TextView) convertView.findViewById(R.id.item10);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DypriceBean dyPrice = this.mDataList.get(position);
		holder.code.setText(dyPrice.getCode());
		holder.name.setText(dyPrice.getName());
		holder.corpname.setText(dyPrice.getCorpname());
		holder.organizer.setText(dyPrice.getOrganizer());
		holder.categoryname.setText(dyPrice.getCategoryname());
		// Bid form "0" shows 竞买; any other value shows 竞卖.
		holder.bidforms.setText(dyPrice.getBidforms().equals("0") ? "竞买" : "竞卖");
		
		// Splitting on the space puts the date and the time of day on separate lines.
		holder.startTime.setText(dyPrice.getStartTime().replace(" ", "\n"));
		holder.remainingTime.setText(formatRemainingTime(dyPrice.getRemainingTime()));
		
		holder.newPrice.setText(dyPrice.getNewPrice()+dyPrice.getUnit());
		holder.newUser.setText(dyPrice.getNewUser());
		
		// Child 1 of the row is its horizontally scrolling part. It is moved to the header's
		// current scroll x so a recycled row does not keep its previous offset.
		ViewGroup vp = (ViewGroup)convertView;
	    View v =vp.getChildAt(1);
	    int hsx=mListView.getHeadScrollX();
	    if(v.getScrollX()!=hsx)
	    	 v.scrollTo(mListView.getHeadScrollX(), 0);

		return convertView;
	}

	/**
	 * Splits seconds into days, hours, minutes and seconds. A unit is printed only when it or a
	 * larger unit is non-zero, and all but days are padded to two digits. For 90061 this gives 1
	 * day, 1 hour, 1 minute and 1 second, so "1天01时01分01秒"; 3600 gives "01时00分00秒"; 59 gives
	 * "59秒".
	 */
	public String formatRemainingTime(long time) {
		String sr = "";

		long day = time / (60 * 60 * 24);
		long hour = (time % (60 * 60 * 24)) / (60 * 60);
		long min = (time % (60 * 60)) / 60;
		long sec = time % 60;
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMinimumIntegerDigits(2);

		if (day > 0) {
			sr += day + "天";
		}

		if (day > 0 || hour > 0) {
			sr += numberFormat.format(hour) + "时";
		}

		if (day > 0 || hour > 0 || min > 0) {
			sr += numberFormat.format(min) + "分";
		}

		// The seconds part is written whenever time is not negative, so 0 gives "00秒".
		if (sec >= 0) {
			sr += numberFormat.format(sec) + "秒";
		}

		return sr;
	}
}
