/*
 * Holds one product's market quote, parsed from a string map of server JSON keys, and computes the
 * price change, average price and display colors on demand. initWithJsonKeysMap sets every field,
 * and stringToFloat and stringToInteger turn missing or malformed numbers into 0.
 * updateWithJsonKeysMap changes only the keys present in the map. Each color getter compares a
 * value against yesterdayPrice and returns COLOR_DEFAULT when the value it checks is 0.
 */
package com.cyvelix.civ_ex.entity;

import android.graphics.Color;

import java.util.Map;

/**
 * 行情数据，UI所需的涨跌状态颜色直接在bean类中计算
 */
public class GuadanBean extends ProductEntity{
	
	/**
	 * Red marks a value above yesterday's price and green a value below; the other two mark equal
	 * and no value.
	 */
	public final static int COLOR_RISE = Color.rgb(255, 0, 0);
	public final static int COLOR_FALL = Color.rgb(0, 255, 0);
	public final static int COLOR_EQUAL = Color.rgb(10, 160, 173);
	public final static int COLOR_DEFAULT = Color.rgb(204, 204, 153);
	
	private String code;
	private String name;
	private float newprice;
	private float maxprice;
	private float minprice;
	private int turnover;
	private float amount; // 成交额
	private int buysurnum; // 买剩余，买报价
	private int salesurnum;	// 卖剩余，卖报价
	private float yesterdayPrice;
	private int nownum; // 即席委保量
	private String unit; //下单单位
	private int newpriceColor;
	private int updownColor; // 与newpriceColor相同
	private int maxpriceColor;
	private int averagepriceColor;
	private int minpriceColor;
	
	public void initWithJsonKeysMap(Map<String, String> map){
		code = map.get("productcode");
		name = map.get("shortproductname");
		// An absent key gives null, which stringToFloat turns into 0, so a quote with no trades
		// reads 0 rather than failing.
		newprice = stringToFloat(map.get("newprice"));
		maxprice = stringToFloat(map.get("maxprice"));
		minprice = stringToFloat(map.get("minprice"));
		turnover = stringToInteger(map.get("turnover"));
		amount = stringToFloat(map.get("amount"));
		buysurnum = stringToInteger(map.get("buysurnumber"));
		salesurnum = stringToInteger(map.get("salesurnumber"));
		yesterdayPrice = stringToFloat(map.get("yesterday"));
		nownum = stringToInteger(map.get("nownum"));
		unit = map.get("unit");
	}
	
	
	/**
	 * 只用map中存在的字段更新
	 * @param map
	 */
	public void updateWithJsonKeysMap(Map<String, String> map) {
		// productcode is not read here, so code stays as initWithJsonKeysMap or setCode set it.
		String nameString = map.get("shortproductname");
		String newpriceString = map.get("newprice");
		String maxpriceString = map.get("maxprice");
		String minpriceString = map.get("minprice");
		String turnoverString = map.get("turnover");
		String amountString = map.get("amount");
		String buysurnumString = map.get("buysurnumber");
		String salesurnumString = map.get("salesurnumber");
		String yesterdayPriceString = map.get("yesterday");
		String nownumString = map.get("nownum");
		String unitString = map.get("unit");
		
		if (nameString != null) {
			name = nameString;
		}
		if (newpriceString != null) {
			newprice = stringToFloat(newpriceString);
		}
		if (maxpriceString != null) {
			maxprice = stringToFloat(maxpriceString);
		}
		if (minpriceString != null) {
			minprice = stringToFloat(minpriceString);
		}
		if (turnoverString != null) {
			turnover = stringToInteger(turnoverString);
		}
		if (amountString != null) {
			amount = stringToFloat(amountString);
		}
		if (buysurnumString != null) {
			buysurnum = stringToInteger(buysurnumString);
		}
		if (salesurnumString != null) {
			salesurnum = stringToInteger(salesurnumString);
		}
		if (yesterdayPriceString != null) {
			yesterdayPrice = stringToFloat(yesterdayPriceString);
		}
		if (nownumString != null) {
			nownum = stringToInteger(nownumString);
		}
		if (unitString != null) {
			unit = unitString;
		}
	}
	
	/**
	 * Any exception, including one from a null or non-numeric argument, yields 0: "12.5" gives
	 * 12.5 and "abc" gives 0.
	 */
	public float stringToFloat(String string){
		float ret = 0;
		try {
			ret = Float.valueOf(string);
		} catch (Exception e) {
			
		}
		return ret;
	}
	
	/**
	 * Integer.valueOf rejects decimals, so "3.0" gives 0 while "3" gives 3; null also gives 0.
	 */
	public int stringToInteger(String string){
		int ret = 0;
		try {
			ret = Integer.valueOf(string);
		} catch (Exception e) {
			
		}
		return ret;
	}
	
	/**
	 * Overrides the parent's accessors so that code and name come from this class's own fields.
	 */
	@Override
	public String getCode() {
		return code;
	}
	@Override
	public void setCode(String code) {
		this.code = code;
	}
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		this.name = name;
	}
	public float getNewprice() {
		return newprice;
	}
	public void setNewprice(float newprice) {
		this.newprice = newprice;
	}
	
	public float getUpdown(){
		float updown = 0f;
		// The change is only computed when there is a price and at least one trade. For example,
		// newprice 10.5, yesterday 10 and turnover 3 give 0.5, but turnover 0 gives 0 whatever the
		// prices are.
		if (newprice > 0 && turnover > 0) {
			updown = newprice - yesterdayPrice;
		}
		return updown;
	}
	public float getMaxprice() {
		return maxprice;
	}
	public void setMaxprice(float maxprice) {
		this.maxprice = maxprice;
	}
	public float getMinprice() {
		return minprice;
	}
	public void setMinprice(float minprice) {
		this.minprice = minprice;
	}
	public float getAverageprice() {
		float averageprice = 0;
		// Checking turnover avoids float division by zero, which would give Infinity or NaN;
		// amount 300 over turnover 4 gives 75.
		if (turnover != 0) {
			averageprice = amount / turnover;
		}
		return averageprice;
	}
	public int getTurnover() {
		return turnover;
	}
	public void setTurnover(int turnover) {
		this.turnover = turnover;
	}
	public float getAmount() {
		return amount;
	}
	public void setAmount(float amount) {
		this.amount = amount;
	}
	public int getBuysurnum() {
		return buysurnum;
	}
	public void setBuysurnum(int buysurnum) {
		this.buysurnum = buysurnum;
	}
	public int getSalesurnum() {
		return salesurnum;
	}
	public void setSalesurnum(int salesurnum) {
		this.salesurnum = salesurnum;
	}
	public float getYesterdayPrice() {
		return yesterdayPrice;
	}
	public void setYesterdayPrice(float yesterdayPrice) {
		this.yesterdayPrice = yesterdayPrice;
	}
	public int getNownum() {
		return nownum;
	}
	public void setNownum(int nownum) {
		this.nownum = nownum;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getNewpriceColor() {
		int color  = COLOR_DEFAULT;
		if (newprice == 0) {
			color = COLOR_DEFAULT;
		}else {
			// Because getUpdown returns 0 when turnover is 0, a nonzero price with no trades is
			// colored COLOR_EQUAL, not by its difference from yesterday.
			float updown = getUpdown();
			if (updown == 0) {
				color = COLOR_EQUAL;
			}else if (updown > 0) {
				color = COLOR_RISE;
			}else {
				color = COLOR_FALL;
			}
		}
		return color;
	}
	
	public int getUpdownColor(){
		return getNewpriceColor();
	}
	
	public int getMaxpriceColor() {
		int color = COLOR_DEFAULT;
		if (maxprice ==	0) {
			color = COLOR_DEFAULT;
		}else {
			// Unlike the latest price, this compares directly with yesterdayPrice and has no
			// turnover check; float equality is exact, so 10.01 against 10 counts as a rise.
			if (maxprice == yesterdayPrice) {
				color = COLOR_EQUAL;
			}else if (maxprice > yesterdayPrice) {
				color = COLOR_RISE;
			}else {
				color = COLOR_FALL;
			}
		}
		return color;
	}
	public int getMinpriceColor() {
		int color = COLOR_DEFAULT;
		if (minprice == 0) {
			color = COLOR_DEFAULT;
		}else {
			if (minprice == yesterdayPrice) {
				color = COLOR_EQUAL;
			}else if (minprice > yesterdayPrice) {
				color = COLOR_RISE;
			}else {
				color = COLOR_FALL;
			}
		}
		return color;
	}
	public int getAveragepriceColor() {
		int color = COLOR_DEFAULT;
		if (turnover == 0) {
			color = COLOR_DEFAULT;	// 均价0
		}else {
			// The average is amount divided by turnover, so amount 300, turnover 4 and yesterday
			// 70 give 75, which is a rise.
			float average = getAverageprice();
			if (average == yesterdayPrice) {
				color = COLOR_EQUAL;
			}else if (average > yesterdayPrice) {
				color = COLOR_RISE;
			}else {
				color = COLOR_FALL;
			}
		}
		return color;
	}

}
