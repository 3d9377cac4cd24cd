/*
 * Keeps one product's market quote: prices, turnover, three buy and three sell levels with their
 * volumes, and the bid ratio and bid difference. initWithJsonKeysMap loads a full snapshot, and
 * updateWithJsonKeysMap merges later partial maps into it. Both read string values by fixed keys
 * and convert them through stringToDouble and stringToInteger, which turn missing or unparsable
 * text into 0. Rise/fall, average price, rise percent and amplitude are not stored; they are
 * computed from the current fields on each call, so they reflect the latest merge.
 */
package com.cyvelix.civ_ex.entity;

import android.graphics.Color;

import java.text.DecimalFormat;
import java.util.Map;

public class QuotationBean extends ProductEntity {
	public final static int COLOR_RISE = Color.rgb(0xff, 0x00, 0x00);// 红色
	public final static int COLOR_FALL = Color.rgb(0x00, 0xff, 0x00);// 绿色
	public final static int COLOR_DEFAULT = Color.rgb(0xcc, 0xcc, 0x99);// 灰色

	private String code = "";// 商品代码 code
	private String name = ""; // 商品名称 shortproductname
	private double last = 0.0;// 昨收 yesterday
	private double open = 0.0;// 开盘 open
	private double high = 0.0;// 最高 maxprice
	private double low = 0.0;// 最低 minprice
	private double newprice = 0.0;// 最新 newprice
	private double amount = 0.0;// 成交金额 amount
	private int turnover = 0;// 成交量 turnover
	private int turnover_now = 0; // 当前成交量 nownum

	private double buy1 = 0.0; // 买1 buy1
	private double buy2 = 0.0; // 买2 buy2
	private double buy3 = 0.0; // 买3 buy3

	private int buy1vol = 0; // 买1量 buy1num
	private int buy2vol = 0; // 买2量 buy2num
	private int buy3vol = 0; // 买3量 buy3num

	private double sell1 = 0.0;// 卖1 sale1
	private double sell2 = 0.0;// 卖2 sale2
	private double sell3 = 0.0;// 卖3 sale3

	private int sell1vol = 0;// 卖1量 sale1num
	private int sell2vol = 0;// 卖2量 sale2num
	private int sell3vol = 0;// 卖3量 sale3num

	private String unit = "";// 单位 unit

	/*
	 * 若数据中未给出，则根据buyXvol/sellXvol进行计算得到。
	 */

	private double ratio = 0.0;/* 委比 “委比-买卖盘总手数的比值 compare” */
	private int poor = 0; /* 委差 “委差-买卖盘总手数的差值 differ” */

	/**
	 * Overwrites code, name, the prices, amount, turnover, unit, ratio and poor. A missing numeric
	 * key becomes 0, and a missing code, name or unit becomes null. The buy and sell levels, their
	 * volumes and turnover_now are not touched. The ratio is taken from compare as given and is
	 * never derived here.
	 */
	public void initWithJsonKeysMap(Map<String, String> valuesmap) {
		// 参数valuesmap: String -> String的键值对
		// introduction: KV映射，其中key是一些指定的东西，而value是变化的值。注意，本方法为使用初始化进行数据填充。

		/*
		 * keys: code, shortproductname, yesterday, open, maxprice, minprice,
		 * newprice, amount, turnover, unit, compare, differ.
		 */

		code = valuesmap.get("code");
		name = valuesmap.get("shortproductname");
		last = stringToDouble(valuesmap.get("yesterday"));
		open = stringToDouble(valuesmap.get("open"));
		high = stringToDouble(valuesmap.get("maxprice"));
		low = stringToDouble(valuesmap.get("minprice"));
		newprice = stringToDouble(valuesmap.get("newprice"));
		amount = stringToDouble(valuesmap.get("amount"));
		turnover = stringToInteger(valuesmap.get("turnover"));
		unit = valuesmap.get("unit");

		ratio = stringToDouble(valuesmap.get("compare"));
		poor = stringToInteger(valuesmap.get("differ"));
	}

	/**
	 * Never reads the code key, so the product keeps the code set by initWithJsonKeysMap or
	 * setCode.
	 */
	public void updateWithJsonKeysMap(Map<String, String> valuesmap) {
		// 参数valuesmap: String -> String的键值对
		// introduction: KV映射，其中key是一些指定的东西，而value是变化的值。注意，本方法为使用更新进行数据填充。
		// 只更新map中存在的字段

		// map : shortproductname, yesterday, open, maxprice, minprice,
		// newprice, amount, turnover, nownum (optional),
		// buy1,buy2,buy3,buy1num,buy2num,buy3num,sale1,sale2,sale3,sale1num,sale2num,sale3num,
		// unit, compare, differ

		String name = valuesmap.get("shortproductname");
		String last = valuesmap.get("yesterday");
		String open = valuesmap.get("open");
		String high = valuesmap.get("maxprice");
		String low = valuesmap.get("minprice");
		String newprice = valuesmap.get("newprice");
		String amount = valuesmap.get("amount");
		String turnover = valuesmap.get("turnover");
		String turnover_now = valuesmap.get("nownum");
		String buy1 = valuesmap.get("buy1");
		String buy2 = valuesmap.get("buy2");
		String buy3 = valuesmap.get("buy3");
		String buy1vol = valuesmap.get("buy1num");
		String buy2vol = valuesmap.get("buy2num");
		String buy3vol = valuesmap.get("buy3num");

		String sell1 = valuesmap.get("sale1");
		String sell2 = valuesmap.get("sale2");
		String sell3 = valuesmap.get("sale3");
		String sell1vol = valuesmap.get("sale1num");
		String sell2vol = valuesmap.get("sale2num");
		String sell3vol = valuesmap.get("sale3num");

		String unit = valuesmap.get("unit");
		// nullable
		String ratio = valuesmap.get("compare");
		String poor = valuesmap.get("differ");

		// The locals have the same names as the fields, so each assignment must use this. A key
		// that is present but holds unparsable text still overwrites its field with 0, unlike an
		// absent key.
		if (name != null) {
			this.name = name;
		}
		if (last != null) {
			this.last = stringToDouble(last);
		}
		if (open != null) {
			this.open = stringToDouble(open);
		}
		if (high != null) {
			this.high = stringToDouble(high);
		}
		if (low != null) {
			this.low = stringToDouble(low);
		}
		if (newprice != null) {
			this.newprice = stringToDouble(newprice);
		}
		if (amount != null) {
			this.amount = stringToDouble(amount);
		}
		if (turnover != null) {
			this.turnover = stringToInteger(turnover);
		}
		if (turnover_now != null) {
			this.turnover_now = stringToInteger(turnover_now);
		}
		if (buy1 != null) {
			this.buy1 = stringToDouble(buy1);
		}
		if (buy2 != null) {
			this.buy2 = stringToDouble(buy2);
		}
		if (buy3 != null) {
			this.buy3 = stringToDouble(buy3);
		}
		if (buy1vol != null) {
			this.buy1vol = stringToInteger(buy1vol);
		}
		if (buy2vol != null) {
			this.buy2vol = stringToInteger(buy2vol);
		}
		if (buy3vol != null) {
			this.buy3vol = stringToInteger(buy3vol);
		}
		if (sell1 != null) {
			this.sell1 = stringToDouble(sell1);
		}
		if (sell2 != null) {
			this.sell2 = stringToDouble(sell2);
		}
		if (sell3 != null) {
			this.sell3 = stringToDouble(sell3);
		}
		if (sell1vol != null) {
			this.sell1vol = stringToInteger(sell1vol);
		}
		if (sell2vol != null) {
			this.sell2vol = stringToInteger(sell2vol);
		}
		if (sell3vol != null) {
			this.sell3vol = stringToInteger(sell3vol);
		}

		if (unit != null) {
			this.unit = unit;
		}

		if (ratio != null) {
			this.ratio = stringToDouble(ratio);
		}
		if (poor != null) {
			this.poor = stringToInteger(poor);
		}

		// Derives the ratio and difference only when the update carries buy1num but no compare.
		// The sums use the current values of all six volumes, including ones kept from earlier
		// updates. For example, buy 300 and sell 100 give ratio 50.0 and poor 200. When both sums
		// are 0 the ratio is 0.
		if (buy1vol != null && ratio == null) {
			// The derived ratio stays between -100 and 100; for example, buy 0 and sell 200 give
			// -100.0. Only this branch recomputes the ratio from the volumes, so an update that
			// carries compare keeps the feed's own ratio even if the volumes changed as well.
			int tbuy = this.buy1vol + this.buy2vol + this.buy3vol;
			int tsell = this.sell1vol + this.sell2vol + this.sell3vol;

			// 委比 = (买盘总数量 - 卖盘总数量) / (买盘总数量 + 卖盘总数量) * 100
			this.ratio = tbuy + tsell == 0 ? 0 : (tbuy - tsell) / (double) (tbuy + tsell) * 100.0;
			// 委差 = 买盘总数量 - 卖盘总数量
			this.poor = tbuy - tsell;
		}
	}

	// 将String转化为Double
	public double stringToDouble(String str) {
		// Double.valueOf throws on null and on text that is not a number, and both cases return 0.
		// For example, "2150.00" gives 2150.0, while null or "abc" give 0.0. A real zero and bad
		// input therefore look the same to callers.
		double d = 0;
		try {
			d = Double.valueOf(str);
		} catch (Exception e) {
			return 0;
		}
		return d;
	}

	// 将String转化为int
	public int stringToInteger(String str) {
		// Integer.valueOf accepts only whole decimal numbers within int range. "1209" gives 1209,
		// but "1209.00", null, or a value above 2147483647 all give 0.
		int i = 0;
		try {
			i = Integer.valueOf(str);
		} catch (Exception e) {
			return 0;
		}
		return i;
	}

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

	public double getLast() {
		return last;
	}

	public void setLast(double last) {
		this.last = last;
	}

	public double getOpen() {
		return open;
	}

	public void setOpen(double open) {
		this.open = open;
	}

	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public double getLow() {
		return low;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public double getNewprice() {
		return newprice;
	}

	public void setNewprice(double newprice) {
		this.newprice = newprice;
	}

	/*
	 * 成交金额
	 */
	public double getAmount() {
		return amount;
	}

	/*
	 * 成交金额
	 */
	public void setAmount(double amount) {
		this.amount = amount;
	}

	/*
	 * 成交数量
	 */
	public int getTurnover() {
		return turnover;
	}

	/*
	 * 成交数量，带有单位
	 */
	public String getTurnoverFormatWithUnit() {
		// Shows the turnover with two decimals followed by the unit; for example, turnover 1209
		// and unit 吨 give "1209.00吨". A turnover of 0 shows "--" instead. The decimal separator
		// follows the default locale of DecimalFormat.
		String numstr = "";

		if (turnover != 0) {
			DecimalFormat myformat = new DecimalFormat("0.00");
			numstr = myformat.format(turnover) + unit;
		} else {
			numstr = "--";
		}

		return numstr;

	}

	/*
	 * 成交数量
	 */
	public void setTurnover(int turnover) {
		this.turnover = turnover;
	}

	/*
	 * 买一价
	 */
	public double getBuy1() {
		return buy1;
	}

	/*
	 * 买一价
	 */
	public void setBuy1(double buy1) {
		this.buy1 = buy1;
	}

	/*
	 * 买二价
	 */
	public double getBuy2() {
		return buy2;
	}

	/*
	 * 买二价
	 */
	public void setBuy2(double buy2) {
		this.buy2 = buy2;
	}

	/*
	 * 买三价
	 */
	public double getBuy3() {
		return buy3;
	}

	/*
	 * 买三价
	 */
	public void setBuy3(double buy3) {
		this.buy3 = buy3;
	}

	/*
	 * 买一量
	 */
	public int getBuy1vol() {
		return buy1vol;
	}

	/*
	 * 买一量
	 */
	public void setBuy1vol(int buy1vol) {
		this.buy1vol = buy1vol;
	}

	/*
	 * 买二量
	 */
	public int getBuy2vol() {
		return buy2vol;
	}

	/*
	 * 买二量
	 */
	public void setBuy2vol(int buy2vol) {
		this.buy2vol = buy2vol;
	}

	/*
	 * 买三量
	 */
	public int getBuy3vol() {
		return buy3vol;
	}

	/*
	 * 买三量
	 */
	public void setBuy3vol(int buy3vol) {
		this.buy3vol = buy3vol;
	}

	/*
	 * 卖一价
	 */
	public double getSell1() {
		return sell1;
	}

	/*
	 * 卖一价
	 */
	public void setSell1(double sell1) {
		this.sell1 = sell1;
	}

	/*
	 * 卖二价
	 */
	public double getSell2() {
		return sell2;
	}

	/*
	 * 卖二价
	 */
	public void setSell2(double sell2) {
		this.sell2 = sell2;
	}

	/*
	 * 卖三价
	 */
	public double getSell3() {
		return sell3;
	}

	/*
	 * 卖三价
	 */
	public void setSell3(double sell3) {
		this.sell3 = sell3;
	}

	/*
	 * 卖一量
	 */
	public int getSell1vol() {
		return sell1vol;
	}

	/*
	 * 卖一量
	 */
	public void setSell1vol(int sell1vol) {
		this.sell1vol = sell1vol;
	}

	/*
	 * 卖二量
	 */
	public int getSell2vol() {
		return sell2vol;
	}

	/*
	 * 卖二量
	 */
	public void setSell2vol(int sell2vol) {
		this.sell2vol = sell2vol;
	}

	/*
	 * 卖三量
	 */
	public int getSell3vol() {
		return sell3vol;
	}

	/*
	 * 卖三量
	 */
	public void setSell3vol(int sell3vol) {
		this.sell3vol = sell3vol;
	}

	/*
	 * 涨跌
	 */
	public double getRiseFall() {
		// Returns newprice minus yesterday's close; for example, 2150 against 2100 gives 50. While
		// newprice is 0 the result is 0 rather than minus last.
		double val = 0;

		if (newprice != 0) {
			val = newprice - last;
		}

		return val;
	}

	/*
	 * 均价
	 */
	public double getAverage() {
		// Divides amount by turnover; for example, amount 21500 over turnover 10 gives 2150. A
		// zero turnover returns 0 instead of dividing.
		double val = 0;
		if (turnover != 0) {
			val = amount / turnover;
		}

		return val;
	}

	/*
	 * 涨幅
	 */
	public double getRise() {
		// Percent change from yesterday's close; for example, (2150 - 2100) / 2100 * 100 gives
		// about 2.38. If either value is 0 the result is 0.
		double val = 0;
		if (0 != newprice && 0 != last) {
			val = (newprice - last) / last * 100;
		}
		return val;
	}

	/*
	 * 振幅
	 */
	public double getDiff() {
		double val = 0;
		if (0 != last) {
			// Percent amplitude of the day's range against yesterday's close; for example, high
			// 2200 and low 2100 over last 2000 give 5.0. Only last is checked, so a zero high or
			// low still enters the formula.
			val = ((high - low) / last) * 100;
		}
		return val;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getRatio() {
		return ratio;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	public int getPoor() {
		return poor;
	}

	public void setPoor(int poor) {
		this.poor = poor;
	}

	public int getTurnover_now() {
		return turnover_now;
	}

	public void setTurnover_now(int turnover_now) {
		this.turnover_now = turnover_now;
	}

}
