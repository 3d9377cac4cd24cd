/*
 * Holds one position row and fills it from an 8-element JSON array. The elements are read by
 * position in this order: product code, short name, unit, total holding, average price, frozen
 * quantity, usable quantity and today's increase. Every field stays a String as received, so
 * callers must parse any numbers themselves. The getters and setters give plain access once
 * initData has run.
 */
package com.cyvelix.civ_ex.entity;

import android.util.Log;

import org.json.JSONArray;

/**
 * <<我的->持仓->货交易/中远期/持有仓单/融资>>,之持
 * 仓实体
 * 
 */
public class KeeppositionEntity {
	private String productcode, shortproductname, unit, winallnumber,

	unitprice, donjienumber, usablenumber, dayaddnum;// 商品代码、商品简称、单位、总持仓、均价、冻结数量、可用数量、当日增加

	/**
	 * Reads indexes 0 to 7 only, so any elements after index 7 are ignored. Calling it again
	 * overwrites the fields with values from the new array.
	 */
	public void initData(JSONArray json) {
		// ["SPZ01","东北现货01","吨","1209","2150.00",null,"1209","0.00"]

		/*
		 * 注意:json.length()应该是8
		 */

		if (json.length() < 8) {
			// A short array is logged and skipped. The fields then keep whatever they held before,
			// which is null on a fresh object.
			Log.e(getClass().getSimpleName(), "error data");
		} else {
			try {
				productcode = json.getString(0);
				shortproductname = json.getString(1);
				unit = json.getString(2);
				winallnumber = json.getString(3);
				unitprice = json.getString(4);
				donjienumber = json.getString(5);
				usablenumber = json.getString(6);
				dayaddnum = json.getString(7);
			} catch (Exception e) {
				// Fields assigned before the failing index keep their new values and later ones
				// keep their old values. A failure can therefore leave a mix of two rows.
				Log.e(getClass().getSimpleName(), "initData", e);
			}
		}
	}

	public String getProductcode() {
		return productcode;
	}

	public void setProductcode(String productcode) {
		this.productcode = productcode;
	}

	public String getShortproductname() {
		return shortproductname;
	}

	public void setShortproductname(String shortproductname) {
		this.shortproductname = shortproductname;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getWinallnumber() {
		return winallnumber;
	}

	public void setWinallnumber(String winallnumber) {
		this.winallnumber = winallnumber;
	}

	public String getUnitprice() {
		return unitprice;
	}

	public void setUnitprice(String unitprice) {
		this.unitprice = unitprice;
	}

	public String getDonjienumber() {
		return donjienumber;
	}

	public void setDonjienumber(String donjienumber) {
		this.donjienumber = donjienumber;
	}

	public String getUsablenumber() {
		return usablenumber;
	}

	public void setUsablenumber(String usablenumber) {
		this.usablenumber = usablenumber;
	}

	public String getDayaddnum() {
		return dayaddnum;
	}

	public void setDayaddnum(String dayaddnum) {
		this.dayaddnum = dayaddnum;
	}

}
