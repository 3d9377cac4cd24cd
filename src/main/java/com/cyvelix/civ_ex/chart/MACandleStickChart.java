/*
 * Draws a candlestick chart with moving-average style lines, plus a text header for the selected
 * bar. onDraw draws the lines first, then lets CandleStickChart paint the candles over them, then
 * writes the header. The lines and the header read the same layout from the base class: chart
 * rectangles, maximum bar count, right offset and price and volume ranges. Each LineEntity series
 * is aligned to the end of the OHLC data. Its coordinate value picks the upper price area or, when
 * it is 1, the lower volume area.
 */
package com.cyvelix.civ_ex.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.cyvelix.civ_ex.androidcharts.entity.LineEntity;
import com.cyvelix.civ_ex.androidcharts.entity.OHLCEntity;

import java.util.List;

public class MACandleStickChart extends CandleStickChart {

	public static final int DEFAULT_POINTTEXT_LAB_COLOR=Color.WHITE;
	/**
	 * By default a value above the previous close is drawn red, one below it green, and an equal
	 * one white.
	 */
	public static final int DEFAULT_POINTTEXT_POSITIVE_COLOR=Color.RED;
	public static final int DEFAULT_POINTTEXT_NEGATIVE_COLOR=Color.GREEN;
	public static final int DEFAULT_POINTTEXT_NEUTRAL_COLOR=Color.WHITE;
	public static final int DEFAULT_POINTTEXT_FONT_SIZE=18;
	
	private List<LineEntity> lineData;
	private int pointTextLabColor;
	private int pointTextPositiveColor;
	private int pointTextNegativeColor;
	private int pointTextNeutralColor;
	private int pointTextFontSize;
	/**
	 * These are the four labels, in the order of the open, high, low and close values they come
	 * before in the header.
	 */
	private final String[] pointTextLabs={"开","高","低","收"};
	
	private boolean displayAll;
	
	/**
	 * All three constructors set the same defaults, and displayAll starts as true.
	 */
	public MACandleStickChart(Context context) {
		super(context);
		this.pointTextLabColor=DEFAULT_POINTTEXT_LAB_COLOR;
		this.pointTextPositiveColor=DEFAULT_POINTTEXT_POSITIVE_COLOR;
		this.pointTextNegativeColor=DEFAULT_POINTTEXT_NEGATIVE_COLOR;
		this.pointTextNeutralColor=DEFAULT_POINTTEXT_NEUTRAL_COLOR;
		this.pointTextFontSize=DEFAULT_POINTTEXT_FONT_SIZE;
		this.displayAll=true;
	}
	
	public MACandleStickChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.pointTextLabColor=DEFAULT_POINTTEXT_LAB_COLOR;
		this.pointTextPositiveColor=DEFAULT_POINTTEXT_POSITIVE_COLOR;
		this.pointTextNegativeColor=DEFAULT_POINTTEXT_NEGATIVE_COLOR;
		this.pointTextNeutralColor=DEFAULT_POINTTEXT_NEUTRAL_COLOR;
		this.pointTextFontSize=DEFAULT_POINTTEXT_FONT_SIZE;		
		this.displayAll=true;
	}

	public MACandleStickChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.pointTextLabColor=DEFAULT_POINTTEXT_LAB_COLOR;
		this.pointTextPositiveColor=DEFAULT_POINTTEXT_POSITIVE_COLOR;
		this.pointTextNegativeColor=DEFAULT_POINTTEXT_NEGATIVE_COLOR;
		this.pointTextNeutralColor=DEFAULT_POINTTEXT_NEUTRAL_COLOR;
		this.pointTextFontSize=DEFAULT_POINTTEXT_FONT_SIZE;	
		this.displayAll=true;
	}


	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	/**
	 * The lines are drawn before super.onDraw so the candles paint over them. The header comes
	 * last so nothing covers it.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		//draw MA lines
		if(lineData!=null && lineData.size()!=0 && super.getOHLCData()!=null){
			drawLines(canvas);
		}
		
		//draw candle stick chart
		super.onDraw(canvas);
		
		//draw the selected point's text
		drawPointText(canvas);

	}

	/**
	 * The x step per bar is the same one the candles use, so each line point sits over the centre
	 * of its bar.
	 */
	protected void drawLines(Canvas canvas) {

		RectF firstRect = super.getChartFirstRect();
		RectF secondRect = super.getChartSecondRect();
		// Division binds before the subtraction, so the body is width/max minus one pixel and one
		// bar slot (1 + body) is width/max. For example, width 600 and 60 bars give a body of 9
		// and a slot of 10.
		float candleStickBodyWidth = firstRect.width()
				/ super.getMaxCandleSticksNum() - 1;
		// When there are more bars than fit, everything shifts left by the extra slots. For
		// example, 80 bars with 60 visible and slot 10 give offset 200. With fewer bars the value
		// is negative and is clamped to 0.
		float offset = (super.getOHLCData().size() - super.getMaxCandleSticksNum())
				* (1 + candleStickBodyWidth);

		if (offset < 0) {
			offset = 0;
		}

		float rightOffset = super.getCandleSticksRightOffsetNum() * (1 + candleStickBodyWidth);

		Paint linePaint;
		List<Float> linePoints;

		for (int i = 0; i < lineData.size(); i++) {
			LineEntity line = lineData.get(i);
			if(!line.isDisplay())
				continue;
			linePaint = new Paint();
			linePaint.setColor(line.getLineColor());
			linePaint.setAntiAlias(true);
			linePoints = line.getLineData();
			if(linePoints == null)
				continue;
			// A shorter series starts later by the missing bars. With 80 bars, 76 points and slot
			// 10, it starts 40 px in, plus half a body, minus the offset.
			float tmpLeft = firstRect.left
					+ ((super.getOHLCData().size() - linePoints.size()) * (1 + candleStickBodyWidth))
					+ (candleStickBodyWidth / 2) - offset
					+ rightOffset;
			PointF ptPrevious = null;
			if (linePoints != null) {
				// The last getCandleSticksRightOffsetNum points are skipped, matching the
				// rightOffset shift added to tmpLeft.
				for (int k = 0; k < linePoints.size()-super.getCandleSticksRightOffsetNum(); k++) {
					float temp = linePoints.get(k);
					float tempY;
					// Volume-area values scale from 0 to getMaxVolume. Price values scale between
					// min and max price: with min 10, max 20 and height 200, a value of 15 lands
					// 100 px above the bottom. Only the top is clamped, so values below the range
					// can fall under the area.
					if(line.getCoordinate()==1){
						tempY = secondRect.bottom - temp
								/ super.getMaxVolume() * secondRect.height();
						if (tempY < secondRect.top) {
							tempY = secondRect.top;
						}
					}else{
						tempY = firstRect.bottom - (temp - super.getMinPrice())
								/ (super.getMaxPrice() - super.getMinPrice())
								* firstRect.height();
						if (tempY < firstRect.top) {
							tempY = firstRect.top;
						}					
					}
					// The first point only seeds ptPrevious, so each later point draws the segment
					// from the previous one.
					if (k>0) {
						canvas.drawLine(ptPrevious.x, ptPrevious.y, tmpLeft, tempY, linePaint);
					}
					ptPrevious = new PointF(tmpLeft, tempY);
					tmpLeft = tmpLeft + (1 + candleStickBodyWidth);
				}
			}
		}

		// Segments shifted left by the offset reach past firstRect.left. Painting the background
		// over that strip, from the view top down to the volume area's bottom, hides them.
		Paint maskPaint = new Paint();
		maskPaint.setColor(super.getBackgroudColor());
		canvas.drawRect(0, super.getTop(), firstRect.left,
				secondRect.bottom, maskPaint);
	}

	/**
	 * Returns early unless the cross is shown on touch and both line and OHLC data are non-empty.
	 * The selected index is used directly as a list position.
	 */
	protected void drawPointText(Canvas canvas) {
		List<OHLCEntity> OHLCData = super.getOHLCData();
		if (!displayCrossXOnTouch||lineData == null||lineData.size() == 0 || OHLCData == null
				|| OHLCData.size() == 0)
			return;

		RectF firstRect = super.getChartFirstRect();
		RectF secondRect = super.getChartSecondRect();

		Paint ptPaint = new Paint();
		ptPaint.setTextSize(pointTextFontSize);
		ptPaint.setAntiAlias(true);
		float fontHeight = ptPaint.getFontMetrics().bottom- ptPaint.getFontMetrics().top;
		float startX;
		String text;
		int index = getSelectedOHLCDataIndex();

		OHLCEntity entity = OHLCData.get(index);
		// For the first bar the previous close stays 0, so any positive open, high, low or close
		// gets the positive color.
		double previousData=0;
		if(index>0){
			previousData=OHLCData.get(index-1).getClose();
		}

		// Y2 is one font height above Y1. The OHLC values sit on the upper row and the price-area
		// line values on the row just above firstRect.
		float ptTextY1=firstRect.top-5;
		float ptTextY2=firstRect.top-5-fontHeight;
		
		startX=firstRect.left;
		
		ptPaint.setColor(pointTextLabColor);
		canvas.drawText(pointTextLabs[0], startX, ptTextY2, ptPaint);
		startX+=ptPaint.measureText(pointTextLabs[0]);
		
		text=String.format("%.2f", entity.getOpen());
		ptPaint.setColor(getPointTextPNNColor(entity.getOpen()-previousData));
		canvas.drawText(text, startX, ptTextY2, ptPaint);	
		startX+=ptPaint.measureText(text);
		
		ptPaint.setColor(pointTextLabColor);
		canvas.drawText(pointTextLabs[1], startX, ptTextY2, ptPaint);
		startX+=ptPaint.measureText(pointTextLabs[1]);
		
		text=String.format("%.2f", entity.getHigh());
		ptPaint.setColor(getPointTextPNNColor(entity.getHigh()-previousData));
		canvas.drawText(text, startX, ptTextY2, ptPaint);	
		startX+=ptPaint.measureText(text);
		
		ptPaint.setColor(pointTextLabColor);
		canvas.drawText(pointTextLabs[2], startX, ptTextY2, ptPaint);
		startX+=ptPaint.measureText(pointTextLabs[2]);
		
		text=String.format("%.2f", entity.getLow());
		ptPaint.setColor(getPointTextPNNColor(entity.getLow()-previousData));
		canvas.drawText(text, startX, ptTextY2, ptPaint);	
		startX+=ptPaint.measureText(text);
		
		ptPaint.setColor(pointTextLabColor);
		canvas.drawText(pointTextLabs[3], startX,ptTextY2, ptPaint);
		startX+=ptPaint.measureText(pointTextLabs[3]);
		
		text=String.format("%.2f", entity.getClose());
		ptPaint.setColor(getPointTextPNNColor(entity.getClose()-previousData));
		canvas.drawText(text, startX, ptTextY2, ptPaint);	
		startX+=ptPaint.measureText(text);

		// Volume-area lines are skipped here and written in the second loop above the volume area.
		startX=firstRect.left;
		for(LineEntity line:lineData){
			if(line.getCoordinate()==1)
				continue;
			List<Float> linePts=line.getLineData();
			// This maps the bar index into the end-aligned series. For example, 60 bars and 56
			// points gives idx 6 for index 10, while index 2 gives -2 and shows "--", as a line
			// without data does.
			int idx=linePts == null ? -1 : index-OHLCData.size()+linePts.size();
			ptPaint.setColor(line.getLineColor());
			text=line.getTitle()+":";
			canvas.drawText(text, startX, ptTextY1, ptPaint);
			startX+=ptPaint.measureText(text);
			
			if(idx>=0 && idx<linePts.size()){
				text=String.format("%.2f", linePts.get(idx));
			}else{
				text="--";
			}
			canvas.drawText(text, startX, ptTextY1, ptPaint);
			startX+=ptPaint.measureText(text);
		}
		// Both rows now share one baseline just above the volume area.
		ptTextY2=secondRect.top-5;
		ptTextY1=secondRect.top-5;
		startX=secondRect.left;

		// The volume text takes the candle's fill color: the positive color when it closed up,
		// negative when down, and the cross-stick color when open equals close.
		int color=super.getCrossStickColor();
		if(entity.getOpen()<entity.getClose()){
			color=super.getPositiveStickFillColor();
		}else if(entity.getOpen()>entity.getClose()){
			color=super.getNegativeStickFillColor();
		}
		ptPaint.setColor(color);
		text="量:";
		canvas.drawText(text, startX, ptTextY2, ptPaint);	
		startX+=ptPaint.measureText(text);
		text=String.valueOf(entity.getVolume());
		canvas.drawText(text, startX, ptTextY2, ptPaint);
		// Texts shorter than four characters still advance by the width of "0000", so short
		// volumes keep the following titles from crowding in.
		if(text.length()<4)
			text="0000";
		startX+=ptPaint.measureText(text);
		
		for(LineEntity line:lineData){
			if(line.getCoordinate()!=1)
				continue;
			List<Float> linePts=line.getLineData();
			int idx=linePts == null ? -1 : index-OHLCData.size()+linePts.size();
			ptPaint.setColor(line.getLineColor());
			text=line.getTitle()+":";
			canvas.drawText(text, startX, ptTextY1, ptPaint);
			startX+=ptPaint.measureText(text);
			
			if(idx>=0 && idx<linePts.size()){
				text=String.format("%.1f", linePts.get(idx));
			}else{
				text="--";
			}
			canvas.drawText(text, startX, ptTextY1, ptPaint);
			// Likewise, "--" and short values advance at least the width of "000.0".
			if(text.length()<4)
				text="000.0";
			startX+=ptPaint.measureText(text);
		}
	}
	
	/**
	 * Positive spreads give the positive color, negative ones the negative color, and exactly 0
	 * gives the neutral color.
	 */
	protected int getPointTextPNNColor(double spread){
		return spread>0?
        		pointTextPositiveColor:
        		(spread<0?pointTextNegativeColor:pointTextNeutralColor);
	}

	public boolean isDisplayAll() {
		return displayAll;
	}

	@Override
	public void adjustScreenWidthHeight(int screenWidth, int screenHeight) {
		super.adjustScreenWidthHeight(screenWidth, screenHeight);
		// The current size is multiplied by the smaller of the two ratios, so calling this twice
		// scales it twice.
		pointTextFontSize=Math.round(pointTextFontSize*Math.min(ratioWidth, ratioHeight));
	}


	public void setDisplayAll(boolean displayAll) {
		this.displayAll = displayAll;
	}

	public List<LineEntity> getLineData() {
		return lineData;
	}

	/**
	 * Only the reference is stored, so changes to the list show up on the next draw.
	 */
	public void setLineData(List<LineEntity> lineData) {
		this.lineData = lineData;
	}

	public int getPointTextLabColor() {
		return pointTextLabColor;
	}

	public void setPointTextLabColor(int pointTextLabColor) {
		this.pointTextLabColor = pointTextLabColor;
	}

	public int getPointTextPositiveColor() {
		return pointTextPositiveColor;
	}

	public void setPointTextPositiveColor(int pointTextPositiveColor) {
		this.pointTextPositiveColor = pointTextPositiveColor;
	}

	public int getPointTextNegativeColor() {
		return pointTextNegativeColor;
	}

	public void setPointTextNegativeColor(int pointTextNegativeColor) {
		this.pointTextNegativeColor = pointTextNegativeColor;
	}

	public int getPointTextNeutralColor() {
		return pointTextNeutralColor;
	}

	public void setPointTextNeutralColor(int pointTextNeutralColor) {
		this.pointTextNeutralColor = pointTextNeutralColor;
	}

	public int getPointTextFontSize() {
		return pointTextFontSize;
	}

	public void setPointTextFontSize(int pointTextFontSize) {
		this.pointTextFontSize = pointTextFontSize;
	}
}
