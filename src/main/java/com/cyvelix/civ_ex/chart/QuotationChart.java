/*
 * Draws an intraday price and volume chart onto an Android Canvas. Each reDraw first lays out the
 * rectangles from the outer bounds and derives the axis labels, a price range centred on
 * yesterdayPrice and the largest volume. It then paints the grid, the labels, the price and
 * running-average lines with volume bars, and optionally a vertical and a horizontal cursor line.
 * All steps share the instance fields, so resetSize and calculateParameter must run before any
 * drawing; getXValueInTime divides by workTime, which calculateParameter sets. Times are treated
 * as seconds, since dividing by 60 gives minute counts.
 */
package com.cyvelix.civ_ex.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;

import com.cyvelix.civ_ex.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class QuotationChart
{
	
	public QuotationChart()
	{
		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);		
		mLinePaintDash = new Paint();
		mLinePaintDash.setAntiAlias(true);
		// Dash pattern of 4 on and 2 off, used for the quarter and half grid lines in drawFrame.
		mLinePaintDash.setPathEffect(new DashPathEffect(new float[]{4,2,4,2},1));
		mLinePaintDash.setStyle(Style.STROKE);
	    mLinePaintDash.setStrokeWidth(1);
		// Default bounds that setRectF replaces; the text sizes set below are also recomputed by
		// resetSize on every draw.
		mRectAll = new RectF(80, 80,420, 420);
		mRectChart = new RectF();
		mRectPrice = new RectF();
		mRectVolume = new RectF();
		textSize_scale = 16.0f;
		textSize_label = 14.0f;
	}
	
	
	public void reDraw(Canvas canvas)
	{
		resetSize();
		calculateParameter();
		
		// The cursor lines are drawn last so they sit on top of the data.
		drawFrame(canvas);
		drawXYValue(canvas);
		drawPriceVolume(canvas);
		
		drawLinePointXByMinute(canvas);
		drawLinePointY(canvas);
	}
	

	private float textSize_label;
	private float textSize_scale;
	private void resetSize()
	{
		// Text scales with width at 16 per 280 pixels, so the default width of 340 gives about
		// 19.4; both sizes are equal, so both font heights are too.
		textSize_scale = mRectAll.width()/280*16;
		textSize_label = mRectAll.width()/280*16;
		mTextPaint.setTextSize(textSize_label);
		FontMetrics fm = mTextPaint.getFontMetrics();
		float fontHeight_label = fm.bottom -fm.top;
		mTextPaint.setTextSize(textSize_scale);
		fm = mTextPaint.getFontMetrics();
		float fontHeight_scale = fm.bottom - fm.top;

		mRectChart.set(mRectAll);
		// The bottom row of the chart is left free for the time labels drawn in drawXYValue.
		mRectChart.bottom -= fontHeight_scale;
		
		mRectPrice.set(mRectChart);
		// Price gets the upper two thirds: a chart height of 300 puts its bottom 200 below the
		// top.
		mRectPrice.bottom = mRectChart.top + mRectChart.height()*4/6;
		
		mRectVolume.set(mRectChart);
		// The volume area starts one label height below the price area, leaving the gap where
		// drawXYValue writes the volume caption.
		mRectVolume.top = mRectChart.top + mRectChart.height()*4/6 + fontHeight_label;
		mRectVolume.bottom += 2;
	}
	
	private int workTime;
	private void calculateParameter()
	{
		// Total trading seconds across both sessions; with openTime2 and closeTime2 left at 0, the
		// second session adds nothing.
		workTime = mQuotationParameter.closeTime1-mQuotationParameter.openTime1 + mQuotationParameter.closeTime2-mQuotationParameter.openTime2;
		int time = getTimeInXPercentValue(0.5f);
		mTime1 = DateUtil.getStrTimeFormat(mQuotationParameter.openTime1, "HH:mm");
		mTime2 = DateUtil.getStrTimeFormat(time, "HH:mm");
		// Without a second session the right label shows the first session's close.
		mTime3 = DateUtil.getStrTimeFormat(mQuotationParameter.openTime2==0?mQuotationParameter.closeTime1:mQuotationParameter.closeTime2, "HH:mm");
		mPriceHigh = mQuotationParameter.highPrice; 
		mPriceLow = mQuotationParameter.lowPrice;
		PriceVolumeData priceVolumeData;
		for(int i=0; i<mPriceVolumeDataList.size(); i++)
		{
			priceVolumeData = mPriceVolumeDataList.get(i);
			if(priceVolumeData.price > mPriceHigh)
			{
				mPriceHigh = priceVolumeData.price;
			}
			if(priceVolumeData.price < mPriceLow)
			{
				mPriceLow = priceVolumeData.price;
			}
			// The first entry seeds the maximum, so a value left over from an earlier draw is
			// discarded.
			if(i==0)
			{
				mVolumeHeight = priceVolumeData.volume;
			}else
			{
				if(mVolumeHeight < priceVolumeData.volume)
				{
					mVolumeHeight = priceVolumeData.volume;
				}
			}
		}
		
		// The range is made symmetric about yesterdayPrice: yesterday 10, high 10.5 and low 9.8
		// give ab 0.5 and a range of 9.5 to 10.5, so yesterday's price always sits mid-height.
		float ab1 = Math.abs(mPriceHigh - mQuotationParameter.yesterdayPrice );
		float ab2 = Math.abs(mQuotationParameter.yesterdayPrice - mPriceLow );
		float ab = Math.max(ab1, ab2);
		// A flat day would give high equal to low and a zero divisor in drawPriceVolume, so a
		// spread of 1 is used instead.
		if(ab ==0)
		{
			ab = 1;
		}
		mPriceHigh = mQuotationParameter.yesterdayPrice + ab;
		mPriceLow = mQuotationParameter.yesterdayPrice - ab;
		// With an empty list the loop never runs, so the maximum from a previous draw would
		// otherwise remain.
		if(mPriceVolumeDataList.size() == 0)
		{
			mVolumeHeight = 1;
		}
	}
	

	private void drawFrame(Canvas canvas)
	{
		mLinePaint.setColor(Color.rgb(51, 51, 51));
		mLinePaint.setStrokeWidth(2);
		mLinePaint.setStyle(Style.STROKE);
		mLinePaintDash.setColor(Color.rgb(51, 51, 51));
		Path path = new Path();
		//Y轴分割线
		canvas.drawRect(mRectPrice, mLinePaint);
		path.moveTo(mRectPrice.left, mRectPrice.top+mRectPrice.height()*1/4);
		path.lineTo(mRectPrice.right, mRectPrice.top+mRectPrice.height()*1/4);
		canvas.drawLine(mRectPrice.left, mRectPrice.top+mRectPrice.height()*2/4, mRectPrice.right, mRectPrice.top+mRectPrice.height()*2/4, mLinePaint);
		path.moveTo(mRectPrice.left, mRectPrice.top+mRectPrice.height()*3/4);
		path.lineTo(mRectPrice.right, mRectPrice.top+mRectPrice.height()*3/4);
		
		canvas.drawRect(mRectVolume, mLinePaint);
		//Y轴分割线
		path.moveTo(mRectVolume.left, mRectVolume.top+mRectVolume.height()*1/2);
		path.lineTo(mRectVolume.right, mRectVolume.top+mRectVolume.height()*1/2);
		canvas.drawPath(path, mLinePaintDash);
		//绘制中间的X轴分割线
		float x = mRectChart.left+mRectChart.width()/2;
		canvas.drawLine(x, mRectPrice.top, x, mRectPrice.bottom, mLinePaint);
		canvas.drawLine(x, mRectVolume.top, x, mRectVolume.bottom, mLinePaint);
	}
	
	private void drawXYValue(Canvas canvas)
	{
		mTextPaint.setTextSize(textSize_scale);
		mTextPaint.setColor(Color.YELLOW);
		FontMetrics fm = mTextPaint.getFontMetrics();
		// fontHeight is used as the baseline offset below the chart bottom for the time labels.
		float fontHeight = fm.descent - fm.ascent;
		
		float timeSize = mTextPaint.measureText(mTime2);
		float timeSize2 = mTextPaint.measureText(mTime3);
		
		canvas.drawText(mTime1, mRectChart.left, mRectChart.bottom+fontHeight, mTextPaint);   
		canvas.drawText(mTime2, mRectChart.left+(mRectChart.width()-timeSize)/2, mRectChart.bottom+fontHeight, mTextPaint);
		canvas.drawText(mTime3, mRectChart.right-timeSize2, mRectChart.bottom+fontHeight, mTextPaint);   
		
		mTextPaint.setColor(Color.RED);
		// A baseline at top + fontHeight - descent equals top - ascent, so the glyph tops touch
		// the rectangle's top edge; the low price at bottom - descent rests on the bottom edge.
		canvas.drawText(String.format("%.2f", mPriceHigh), mRectPrice.left, mRectPrice.top+fontHeight-fm.descent, mTextPaint);   
		mTextPaint.setColor(Color.rgb(10, 160, 173));
		canvas.drawText(String.format("%.2f", mQuotationParameter.yesterdayPrice), mRectPrice.left, mRectPrice.top+(mRectPrice.height()+fontHeight)/2-fm.descent, mTextPaint);   
		mTextPaint.setColor(Color.GREEN);
		canvas.drawText(String.format("%.2f", mPriceLow), mRectPrice.left, mRectPrice.bottom-fm.descent, mTextPaint);  
		mTextPaint.setColor(Color.rgb(245, 245, 245));
		canvas.drawText(String.valueOf(mVolumeHeight), mRectVolume.left, mRectVolume.top+fontHeight-fm.descent, mTextPaint);   

		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(textSize_label);
		fm = mTextPaint.getFontMetrics();
		// The caption's baseline sits above the volume rectangle, inside the label gap that
		// resetSize reserved.
		canvas.drawText("分时量", mRectVolume.left, mRectVolume.top -fm.descent, mTextPaint);
	}

	
	private void drawPriceVolume(Canvas canvas)
	{
		//画成交线
		mLinePaint.setStrokeWidth(1.5f);
		float xPosOld = 0;
		float yPosOld = 0;
		
		//画均价线
		float yPriceMAOld = 0;
		float avgPrice = 0;
		for(int i=0; i<mPriceVolumeDataList.size(); i++)
		{
			//画价格线
			mLinePaint.setColor(Color.WHITE);
			float xPos = mRectPrice.left+(getXValueInTime(mPriceVolumeDataList.get(i).time))*mRectPrice.width();
			// Price maps linearly from mPriceLow at the bottom to mPriceHigh at the top;
			// calculateParameter ensures the two differ.
			float yPos = mRectPrice.bottom-(mPriceVolumeDataList.get(i).price-mPriceLow)/(mPriceHigh-mPriceLow)*mRectPrice.height();
			// For the first point the segment runs from the point to itself, so nothing visible is
			// drawn.
			if(i==0)
			{
				xPosOld = xPos;
				yPosOld = yPos;
			}
			canvas.drawLine(xPosOld, yPosOld, xPos, yPos, mLinePaint);
			yPosOld = yPos;

			//画均价线
			mLinePaint.setColor(Color.rgb(220, 227, 125));
			Path path = new Path();
			path.moveTo(xPosOld, yPriceMAOld);
			// Unweighted running mean of prices: 10, 11 and 12 give 10, 10.5 and 11.
			avgPrice = ((i*avgPrice)+mPriceVolumeDataList.get(i).price)/(i+1);
			float yPriceMA = mRectPrice.bottom-(avgPrice-mPriceLow)/(mPriceHigh-mPriceLow)*mRectPrice.height();
			// yPriceMAOld is still 0 on the first pass, so the start is moved to the first mean
			// instead of the top-left area.
			if(i==0)
			{
				path.moveTo(xPosOld, yPriceMA);
			}
			yPriceMAOld = yPriceMA;
			path.lineTo(xPos, yPriceMAOld);
			canvas.drawPath(path, mLinePaint);
			
			float yV2 = mRectVolume.bottom;
			// A bar's height is its share of the largest volume: 50 out of 200 in a 100-pixel area
			// gives 25 pixels.
			float yV1 = yV2 - (float)mPriceVolumeDataList.get(i).volume/mVolumeHeight*mRectVolume.height();
			canvas.drawLine(xPos, yV2, xPos, yV1, mLinePaint);
			// xPosOld is updated only here, so both the price segment and the average segment
			// start at the previous point's x.
			xPosOld = xPos;
		}
	}
	
	// X轴的点
	private float mLinePointX;
	private float mLinePointY;
	private int mLinePointXMinute;
	private Paint mLinePointXPaint;
	private Paint mLinePointYPaint;

	public void drawLinePointXByMinute(Canvas canvas)
	{
		if(mIsDrawLineX && mPriceVolumeDataList.size() != 0)
		{
			if(mLinePointXPaint  == null)
			{
				mLinePointXPaint = new Paint();
				mLinePointXPaint.setAntiAlias(true);
				mLinePointXPaint.setStrokeWidth(0.8f);
				mLinePointXPaint.setColor(Color.WHITE);
			}
			float dataLimitB = mRectVolume.left+(getXValueInTime(mPriceVolumeDataList.get(0).time))*mRectVolume.width();
			float dataLimitE = mRectVolume.left+(getXValueInTime(mPriceVolumeDataList.get(mPriceVolumeDataList.size()-1).time))*mRectVolume.width();
			// The cursor is clamped to the overlap of the volume area and the span from the first
			// to the last data time, and the clamped value is kept in the field.
			if(mLinePointX < mRectVolume.left || mLinePointX < dataLimitB)
			{
				mLinePointX = mRectVolume.left>dataLimitB?mRectVolume.left:dataLimitB;
			}
			if(mLinePointX > mRectVolume.right || mLinePointX > dataLimitE)
			{
				mLinePointX = mRectVolume.right<dataLimitE?mRectVolume.right:dataLimitE;
			}
			
			float linePointX = mLinePointX - mRectVolume.left;
			// Pixel to fraction to time, truncated to a whole minute by the integer /60*60, for
			// example 37425 to 37380, then mapped back to x, so the line snaps to a minute.
			float linePointXNew = mRectVolume.left+(getXValueInTime(getTimeInXPercentValue(linePointX/mRectVolume.width())/60*60))*mRectVolume.width();
			canvas.drawLine(linePointXNew, mRectPrice.top, linePointXNew, mRectPrice.bottom, mLinePointXPaint);
			canvas.drawLine(linePointXNew, mRectVolume.top, linePointXNew,  mRectVolume.bottom, mLinePointXPaint);
			// Axis distance from the first data point converted to seconds, rounded, then to
			// minutes: an offset of 34 pixels in a width of 340 with a workTime of 14400 gives 24.
			mLinePointXMinute = (int)((linePointXNew-dataLimitB)/mRectVolume.width()*workTime + 0.5)/60;
			// The minute count is clamped to a valid index of the data list; getLinePointXMinute
			// returns it.
			if(mLinePointXMinute >= mPriceVolumeDataList.size())
			{
				mLinePointXMinute = mPriceVolumeDataList.size()-1;
			}
			if(mLinePointXMinute < 0)
			{
				mLinePointXMinute = 0;
			}
		}
	}
	
	public void drawLinePointY(Canvas canvas)
	{
		if(mIsDrawLineY)
		{
			if(mLinePointYPaint == null)
			{
				mLinePointYPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				mLinePointYPaint.setAntiAlias(true);
				mLinePointYPaint.setStyle(Style.STROKE);
				mLinePointYPaint.setStrokeWidth(0.6f);
				mLinePointYPaint.setColor(Color.WHITE);
				PathEffect effects = new DashPathEffect(new float[] {1,1,1,1},1);    
				mLinePointYPaint.setPathEffect(effects);
			}
			// The horizontal cursor is clamped to the price area, and the clamped value is written
			// back.
			if(mLinePointY < mRectPrice.top)
				mLinePointY = mRectPrice.top;
			if(mLinePointY > mRectPrice .bottom)
				mLinePointY = mRectPrice.bottom;
			
			float startX = mRectPrice.left;
			float stopX = mRectPrice.right;
			Path path = new Path();
			path.moveTo(startX, mLinePointY);
			path.lineTo(stopX, mLinePointY);
		    canvas.drawPath(path, mLinePointYPaint);
		}
	}
	
	
	/**
	 * Maps a time to a fraction of the axis with the break removed: times before openTime1 give 0,
	 * times in the break give the first session's end, and times at or after closeTime2 give 1.
	 */
	private float getXValueInTime(int time)
	{
		float value= 0;
		if(time  >= mQuotationParameter.openTime1)
		{
			if(time >= mQuotationParameter.openTime1 && time < mQuotationParameter.closeTime1)
			{
				// Sessions from 9:30 to 11:30 and from 13:00 to 15:00 give a workTime of 14400; a
				// time of 13:30 falls in the next branch as (7200 + 1800) / 14400 = 0.625.
				value = (time-mQuotationParameter.openTime1)/(float)workTime;
			}else if(time >= mQuotationParameter.closeTime1 && time < mQuotationParameter.openTime2)
			{
				value = (mQuotationParameter.closeTime1-mQuotationParameter.openTime1)/(float)workTime;
			}else if(time >= mQuotationParameter.openTime2 && time < mQuotationParameter.closeTime2)
			{
				value = (mQuotationParameter.closeTime1-mQuotationParameter.openTime1 + time-mQuotationParameter.openTime2)/(float)workTime;
			}else if(time >= mQuotationParameter.closeTime2)
			{
				value = 1;
			}
		}
		return value;
	}
	
	
	/**
	 * This is the inverse of getXValueInTime. Past the first session's fraction, the first
	 * session's length is removed and the result is offset from openTime2, which skips the break.
	 * It is rounded to the second, so the x of a minute gives that minute back.
	 */
	private int getTimeInXPercentValue(float value)
	{
		int time = 0;
		// With only one session, openTime2 is 0, so closeTime1 falls into the last branch and
		// gives 1, and every value takes the first branch.
		float ctp1 = getXValueInTime(mQuotationParameter.closeTime1);
		if(value<=ctp1)
		{
			time = Math.round(workTime*value) + mQuotationParameter.openTime1;
		}else
		{
			// For the sessions above, 0.625 gives 13:00 + 9000 - 7200 seconds, which is 13:30.
			time = mQuotationParameter.openTime2 + Math.round(workTime*value)  - (mQuotationParameter.closeTime1-mQuotationParameter.openTime1);
		}
		return time;
	}
	

	/**
	 * Session bounds are in seconds; a second session left at 0 means there is none. highPrice and
	 * lowPrice only seed the range, and data prices can widen it.
	 */
	public static class QuotationParameter
	{
		public int openTime1 = 1361493000;
	    public int closeTime1 = 1361503800;
	    public int openTime2 = 0;
        public int closeTime2 = 0;
	    public float yesterdayPrice = 0;
	    public float highPrice = 0;
	    public float lowPrice = 0;
	}
	
	public static class PriceVolumeData
	{
		public int time = 0;
		public float price=0;
		public int volume=0;
		public float amount=0;
	}
	

	private boolean mIsDrawLineX = false;
	private boolean mIsDrawLineY = false;
	/**
	 * Placeholders that calculateParameter overwrites on every draw.
	 */
	private String mTime1 = "09:30";
	private String mTime2= "12:30";
	private String mTime3 = "18:30";
	private float mPriceHigh = 0;
	private float mPriceLow = 0;
	private int mVolumeHeight = 0;
	private List<PriceVolumeData> mPriceVolumeDataList = new ArrayList<PriceVolumeData>();
	private QuotationParameter mQuotationParameter = new QuotationParameter();
	private Paint mLinePaint;
	private Paint mLinePaintDash;
	private Paint mTextPaint;
	private RectF mRectAll;
	private RectF mRectChart;
	private RectF mRectPrice;
	private RectF mRectVolume;
	public void setQuotationParameter(QuotationParameter quotationParameter)
	{
		// The reference is stored rather than copied, so later changes to the object show on the
		// next draw.
		mQuotationParameter = quotationParameter;
	}
	public QuotationParameter getQuotationParameter()
	{
		return mQuotationParameter;
	}
	public void setPriceVolumeDataList(List<PriceVolumeData> priceVolumeDataList)
	{
		// Null empties the list currently held, which is the list last passed in, if any.
		if(priceVolumeDataList ==null)
		{
			mPriceVolumeDataList.clear();
		}else
		{
			mPriceVolumeDataList = priceVolumeDataList;
		}
	}
	
	public void setRectF(RectF rect)
	{
		// The bounds are copied and take effect on the next reDraw, which recomputes the layout
		// from them.
		mRectAll.set(rect);
	}
	
	public boolean isDrawLineX() {
		return mIsDrawLineX;
	}
	public void setDrawLineX(boolean isDrawLineX) {
		this.mIsDrawLineX = isDrawLineX;
	}
	public boolean isDrawLineY() {
		return mIsDrawLineY;
	}
	public void setDrawLineY(boolean isDrawLineY) {
		this.mIsDrawLineY = isDrawLineY;
	}

	public float getLinePointX() {
		return mLinePointX;
	}
	public void setLinePointX(float mLinePointX) {
		// A raw x position; the next draw clamps it and writes the clamped value back.
		this.mLinePointX = mLinePointX;
	}
	public float getLinePointY() {
		return mLinePointY;
	}
	public void setLinePointY(float mLinePointY) {
		this.mLinePointY = mLinePointY;
	}
	public int getLinePointXMinute() {
		return mLinePointXMinute;
	}
	public void setLinePointXPaint(Paint linePointXPaint) {
		// Replaces the lazily created default paint for the vertical cursor.
		this.mLinePointXPaint = linePointXPaint;
	}
	public Paint getLinePointYPaint() {
		return mLinePointYPaint;
	}
	public void setLinePointYPaint(Paint linePointYPaint) {
		this.mLinePointYPaint = linePointYPaint;
	}
}
