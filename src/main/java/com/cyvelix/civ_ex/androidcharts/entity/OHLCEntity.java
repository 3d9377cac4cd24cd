/*
 * One candlestick bar, filled either through the full constructor or from a server JSON row by
 * loadFromServerData. The dateLab label is not derived here: it stays null until setDateLab is
 * called.
 */
package com.cyvelix.civ_ex.androidcharts.entity;

import android.util.Log;

import org.json.JSONArray;

/**
 * K线的一根：开、高、低、收（价格）、时间、成交量，以及按K线类型算出的时间标签dateLab。
 */
public class OHLCEntity {
	private double open;
	private double high;
	private double low;
	private double close;
	private int date;
	private int volume;
	private String dateLab;

	public OHLCEntity() {
		super();
	}

	public OHLCEntity(double open, double high, double low, double close, int date, int volume) {
		super();
		this.open = open;
		this.high = high;
		this.low = low;
		this.close = close;
		this.date = date;
		this.volume = volume;
	}

	/**
	 * 按位置读取K线应答（903/904）中的一行：[date, open, high, low, close, volume]。
	 * date为该K线内的时间（秒，Unix时间戳，如第一笔成交的时间）：日、周、月K线按它的日期
	 * （yyyyMMdd）区分，分钟K线按它所在的5/15/30/60分钟段的结束时间区分，请求更多数据时也以它为起点时间；
	 * 价格为数字（或数字字符串），volume为整数。行的长度不足6时只记录日志，各字段保持原值。
	 */
	public void loadFromServerData(JSONArray row) {
		// A short row changes nothing, so a new entity keeps its zeros and a reused one keeps its
		// old values.
		if (row.length() < 6) {
			Log.e(getClass().getSimpleName(), "error data");
		} else {
			// Fields are assigned in order, so a failure partway keeps the new values before it.
			// For example, a non-numeric third entry updates date and open, while high, low, close
			// and volume keep their previous values.
			try {
				// org.json getInt accepts a numeric string and truncates a fractional number to an
				// int.
				date = row.getInt(0);
				open = row.getDouble(1);
				high = row.getDouble(2);
				low = row.getDouble(3);
				close = row.getDouble(4);
				volume = row.getInt(5);
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "loadFromServerData", e);
			}
		}
	}

	public double getOpen() {
		return open;
	}

	public double getHigh() {
		return high;
	}

	public double getLow() {
		return low;
	}

	public double getClose() {
		return close;
	}

	public int getDate() {
		return date;
	}

	public int getVolume() {
		return volume;
	}

	public String getDateLab() {
		return dateLab;
	}

	public void setDateLab(String dateLab) {
		this.dateLab = dateLab;
	}
}
