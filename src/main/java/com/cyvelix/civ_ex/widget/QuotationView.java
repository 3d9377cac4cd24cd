/*
 * Touch events set the crosshair position and flags on the QuotationChart and request a redraw.
 * onDraw lets the chart draw into the padded area. Then, if a touch or new data arrived since the
 * last draw, it reads the minute the chart chose and posts a task that fills the value layout from
 * that minute's data. setChartPointValue must be called before the first touch. The list kept here
 * must be the one given to the chart, so the chart's minute index matches it.
 */
package com.cyvelix.civ_ex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.chart.QuotationChart;
import com.cyvelix.civ_ex.chart.QuotationChart.PriceVolumeData;
import com.cyvelix.civ_ex.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分时图视图：在整个视图里画 QuotationChart。按下或移动时显示十字线，
 * 并把十字线所在分钟的时间、价格、成交量、成交额填进 setChartPointValue 给的布局。
 */
public class QuotationView extends View {

	private QuotationChart mQuotationChart;
	/** 与图表中的是同一个列表，用来取十字线所在分钟的数据 */
	private List<PriceVolumeData> mPriceVolumeDataList = new ArrayList<PriceVolumeData>();
	private LinearLayout mChartPointValue;
	/** 十字线或数据变了，画完后要更新显示值 */
	private boolean mPointValuePending;
	private RectF mRect = new RectF();

	public QuotationView(Context context) {
		super(context);
		// The chart is owned by this view. Callers configure it through getQuotationChart and the
		// setters below.
		mQuotationChart = new QuotationChart();
	}

	public QuotationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mQuotationChart = new QuotationChart();
	}

	public QuotationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mQuotationChart = new QuotationChart();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 图表的线和字是浅色的，画在黑底上
		canvas.drawColor(Color.BLACK);
		// The drawing area is the padded area, one pixel in from the top, right and bottom edges.
		mRect.set(getPaddingLeft(), getPaddingTop() + 1, getWidth() - getPaddingRight() - 1,
				getHeight() - getPaddingBottom() - 1);
		mQuotationChart.setRectF(mRect);
		mQuotationChart.reDraw(canvas);
		// 十字线所在的分钟在 reDraw 里算出；显示值在画完后再填，避免在绘制中改布局
		if (mPointValuePending) {
			// The flag is cleared before use, so each touch or data change fills the values at
			// most once.
			mPointValuePending = false;
			if (mQuotationChart.isDrawLineX() && mPriceVolumeDataList.size() != 0) {
				// The data is read now, while the chosen minute still matches this frame. The
				// posted task shows that snapshot even if the list changes later.
				final PriceVolumeData data = mPriceVolumeDataList.get(mQuotationChart.getLinePointXMinute());
				post(new Runnable() {
					public void run() {
						showPointValue(data);
					}
				});
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 拖动十字线时外层不拦截
			getParent().requestDisallowInterceptTouchEvent(true);
		case MotionEvent.ACTION_MOVE:
			mQuotationChart.setDrawLineX(true);
			mQuotationChart.setDrawLineY(true);
			mQuotationChart.setLinePointX(event.getX());
			mQuotationChart.setLinePointY(event.getY());
			mPointValuePending = true;
			invalidate();
			// Up and cancel go to super and leave the drawn lines and the shown values as they
			// were.
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void showPointValue(PriceVolumeData data) {
		((TextView) mChartPointValue.findViewById(R.id.chart_time)).setText(DateUtil.getStrTimeFormat(data.time, "HH:mm"));
		((TextView) mChartPointValue.findViewById(R.id.chart_price)).setText(String.format("%.2f", data.price));
		((TextView) mChartPointValue.findViewById(R.id.chart_volume)).setText(String.valueOf(data.volume));
		((TextView) mChartPointValue.findViewById(R.id.chart_amount)).setText(String.format("%.2f", data.amount));
		mChartPointValue.setVisibility(View.VISIBLE);
	}

	public QuotationChart getQuotationChart() {
		return mQuotationChart;
	}

	public void setQuotationParameter(QuotationChart.QuotationParameter quotationParameter) {
		mQuotationChart.setQuotationParameter(quotationParameter);
	}

	/**
	 * null 时图表清空它当前的列表（也就是这里记着的列表）。
	 */
	public void setPriceVolumeDataList(List<PriceVolumeData> priceVolumeDataList) {
		mQuotationChart.setPriceVolumeDataList(priceVolumeDataList);
		if (priceVolumeDataList != null) {
			mPriceVolumeDataList = priceVolumeDataList;
		}
		// New data can change the values under the crosshair, so a refill is requested on the next
		// draw.
		mPointValuePending = true;
	}

	/**
	 * 十字线的显示值所在的布局，内有 chart_time、chart_price、chart_volume、chart_amount。
	 */
	public void setChartPointValue(LinearLayout chartPointValue) {
		mChartPointValue = chartPointValue;
	}
}
