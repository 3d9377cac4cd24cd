/*
 * Draws a candlestick chart over GridChart: setOHLCData stores the list and derives the price and
 * volume ranges, drawCandleSticks turns each visible entity into a body, a shadow and a volume
 * bar, and the touch and axis methods map pixels back to indexes. One step is a body width plus
 * one pixel, and getLeftOffset and getRightOffset shift all candles so that only the window from
 * getFirstDisplayIndex to getLastDisplayIndex lands inside the area.
 */
package com.cyvelix.civ_ex.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.cyvelix.civ_ex.androidcharts.entity.OHLCEntity;
import com.cyvelix.civ_ex.androidcharts.view.GridChart;

import java.util.List;

/**
 * K线图：第一区域画蜡烛，第二区域画成交量柱。
 * 每根蜡烛占 1 像素间隔加实体宽度，最多 maxCandleSticksNum 根，数据多时只显示最后的，
 * candleSticksRightOffsetNum 把蜡烛整体右移这么多根，最后这么多根不显示。
 * 价格和成交量的范围在 setOHLCData 时按数据重算。
 */
public class CandleStickChart extends GridChart {

	public static final int DEFAULT_MAX_CANDLESTICKS_NUM = 50;
	/** 阳线（收盘高于开盘） */
	public static final int DEFAULT_POSITIVE_STICK_FILL_COLOR = Color.RED;
	/** 阴线（收盘低于开盘） */
	public static final int DEFAULT_NEGATIVE_STICK_FILL_COLOR = Color.GREEN;
	/** 十字星（收盘等于开盘） */
	public static final int DEFAULT_CROSS_STICK_COLOR = Color.WHITE;

	private List<OHLCEntity> OHLCData;
	private int maxCandleSticksNum = DEFAULT_MAX_CANDLESTICKS_NUM;
	private int candleSticksRightOffsetNum;
	private float maxPrice;
	private float minPrice;
	private float maxVolume = 1;
	private int positiveStickFillColor = DEFAULT_POSITIVE_STICK_FILL_COLOR;
	private int negativeStickFillColor = DEFAULT_NEGATIVE_STICK_FILL_COLOR;
	private int crossStickColor = DEFAULT_CROSS_STICK_COLOR;

	public CandleStickChart(Context context) {
		super(context);
	}

	public CandleStickChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CandleStickChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (OHLCData != null && OHLCData.size() != 0) {
			drawCandleSticks(canvas);
		}
		// 网格、刻度和十字线画在蜡烛之上
		super.onDraw(canvas);
	}

	protected void drawCandleSticks(Canvas canvas) {
		RectF firstRect = getChartFirstRect();
		RectF secondRect = getChartSecondRect();
		float bodyWidth = getStickBodyWidth();
		// 和 MACandleStickChart 的均线同样的横向位置
		float startX = firstRect.left - getLeftOffset() + getRightOffset();
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		for (int i = getFirstDisplayIndex(); i <= getLastDisplayIndex(); i++) {
			OHLCEntity entity = OHLCData.get(i);
			float left = startX + i * (1 + bodyWidth);
			float right = left + bodyWidth;
			float center = left + bodyWidth / 2;
			float openY = getPriceY(entity.getOpen(), firstRect);
			float closeY = getPriceY(entity.getClose(), firstRect);
			float highY = getPriceY(entity.getHigh(), firstRect);
			float lowY = getPriceY(entity.getLow(), firstRect);
			float volumeY = secondRect.bottom - entity.getVolume() / maxVolume * secondRect.height();

			// The colour set in this branch is kept for the shadow and the volume bar drawn after
			// it, so all three parts of a candle share one colour.
			if (entity.getOpen() < entity.getClose()) {
				paint.setColor(positiveStickFillColor);
				canvas.drawRect(left, closeY, right, openY, paint);
			} else if (entity.getOpen() > entity.getClose()) {
				paint.setColor(negativeStickFillColor);
				canvas.drawRect(left, openY, right, closeY, paint);
			} else {
				paint.setColor(crossStickColor);
				canvas.drawLine(left, openY, right, openY, paint);
			}
			// 上下影线
			canvas.drawLine(center, highY, center, lowY, paint);
			// 成交量柱
			canvas.drawRect(left, volumeY, right, secondRect.bottom, paint);
		}
	}

	/**
	 * 触摸位置下的蜡烛序号，限制在显示出来的蜡烛里。
	 */
	public int getSelectedOHLCDataIndex() {
		RectF firstRect = getChartFirstRect();
		// Inverts the drawing formula: pixel distance from the area's left edge plus the net
		// offset, divided by the step; touches outside the window are clamped to its first or last
		// index rather than rejected.
		int index = (int) ((touchPoint.x - firstRect.left + getLeftOffset() - getRightOffset())
				/ (1 + getStickBodyWidth()));
		if (index > getLastDisplayIndex()) {
			index = getLastDisplayIndex();
		}
		if (index < getFirstDisplayIndex()) {
			index = getFirstDisplayIndex();
		}
		return index;
	}

	/**
	 * 第一区域纵轴为价格，第二区域为成交量。
	 */
	@Override
	protected String getAxisYTitle(int area, float percent) {
		// Labels interpolate linearly: with prices 10 to 20 and percent 0.5 the label is 15.00;
		// with a maximum volume of 1000 and percent 0.25 the volume label is 250.
		if (area == AREA_FIRST) {
			return String.format("%.2f", minPrice + (maxPrice - minPrice) * percent);
		}
		return String.valueOf(Math.round(maxVolume * percent));
	}

	/**
	 * 横轴为 x 处蜡烛的时间标签，没有蜡烛时不画。
	 */
	@Override
	protected String getAxisXTitle(float x) {
		if (OHLCData == null || OHLCData.size() == 0) {
			return null;
		}
		float step = 1 + getStickBodyWidth();
		int index = (int) Math.floor((x - getChartFirstRect().left + getLeftOffset() - getRightOffset()) / step);
		if (index < getFirstDisplayIndex() || index > getLastDisplayIndex()) {
			return null;
		}
		OHLCEntity entity = OHLCData.get(index);
		return entity.getDateLab() != null ? entity.getDateLab() : String.valueOf(entity.getDate());
	}

	/**
	 * 向左看：蜡烛整体右移一根，至少留一根在图上。
	 */
	public void toLeft() {
		// The cap of size minus one keeps getLastDisplayIndex at zero or more; with 60 entities
		// the offset stops at 59.
		if (OHLCData != null && candleSticksRightOffsetNum < OHLCData.size() - 1) {
			candleSticksRightOffsetNum++;
		}
	}

	/**
	 * 向右看：蜡烛整体左移一根，直到最后一根在最右边。
	 */
	public void toRight() {
		if (candleSticksRightOffsetNum > 0) {
			candleSticksRightOffsetNum--;
		}
	}

	/**
	 * 实体宽度，和实体间 1 像素的间隔合起来为一根的步长。
	 */
	private float getStickBodyWidth() {
		return getChartFirstRect().width() / maxCandleSticksNum - 1;
	}

	/**
	 * 数据多于 maxCandleSticksNum 时左移的距离。
	 */
	private float getLeftOffset() {
		float offset = (OHLCData.size() - maxCandleSticksNum) * (1 + getStickBodyWidth());
		return offset < 0 ? 0 : offset;
	}

	private float getRightOffset() {
		return candleSticksRightOffsetNum * (1 + getStickBodyWidth());
	}

	private int getFirstDisplayIndex() {
		// With 60 entities, 50 slots and an offset of 2 the window is indexes 8 through 57;
		// Math.max keeps the start at zero when the data is shorter than the slots.
		return Math.max(0, OHLCData.size() - maxCandleSticksNum - candleSticksRightOffsetNum);
	}

	private int getLastDisplayIndex() {
		return OHLCData.size() - candleSticksRightOffsetNum - 1;
	}

	private float getPriceY(double price, RectF firstRect) {
		// Maps minPrice to the area's bottom and maxPrice to its top; with prices 10 to 20, a
		// height of 200 and a bottom at 300, price 15 becomes 200.
		return (float) (firstRect.bottom - (price - minPrice) / (maxPrice - minPrice) * firstRect.height());
	}

	public List<OHLCEntity> getOHLCData() {
		return OHLCData;
	}

	/**
	 * 保存数据并按数据重算最高、最低价和最大成交量；价格无波动时上下各留 1。
	 * 列表不复制，调用者改了列表要再设一次。
	 */
	public void setOHLCData(List<OHLCEntity> OHLCData) {
		this.OHLCData = OHLCData;
		if (OHLCData.size() == 0) {
			// 没有数据时不显示十字线
			displayCrossXOnTouch = false;
			// Returns before the range scan, so maxPrice, minPrice and maxVolume keep the values
			// from the previous data.
			return;
		}
		double high = OHLCData.get(0).getHigh();
		double low = OHLCData.get(0).getLow();
		int volume = 0;
		for (OHLCEntity entity : OHLCData) {
			high = Math.max(high, entity.getHigh());
			low = Math.min(low, entity.getLow());
			volume = Math.max(volume, entity.getVolume());
		}
		// A flat series would make the range zero and getPriceY divide by it; widening by one each
		// way turns a constant 5 into the range 4 to 6.
		if (high == low) {
			high += 1;
			low -= 1;
		}
		maxPrice = (float) high;
		minPrice = (float) low;
		// A floor of 1 keeps the volume bar and axis formulas from dividing by zero when every
		// volume is 0.
		maxVolume = volume == 0 ? 1 : volume;
	}

	public int getMaxCandleSticksNum() {
		return maxCandleSticksNum;
	}

	public void setMaxCandleSticksNum(int maxCandleSticksNum) {
		this.maxCandleSticksNum = maxCandleSticksNum;
	}

	public int getCandleSticksRightOffsetNum() {
		return candleSticksRightOffsetNum;
	}

	public void setCandleSticksRightOffsetNum(int candleSticksRightOffsetNum) {
		this.candleSticksRightOffsetNum = candleSticksRightOffsetNum;
	}

	public float getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(float maxPrice) {
		this.maxPrice = maxPrice;
	}

	public float getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(float minPrice) {
		this.minPrice = minPrice;
	}

	public float getMaxVolume() {
		return maxVolume;
	}

	public int getPositiveStickFillColor() {
		return positiveStickFillColor;
	}

	public int getNegativeStickFillColor() {
		return negativeStickFillColor;
	}

	public int getCrossStickColor() {
		return crossStickColor;
	}
}
