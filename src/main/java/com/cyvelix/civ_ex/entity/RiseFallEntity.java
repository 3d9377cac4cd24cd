/*
 * Holds one ranking row of code, name, latest price and rise, read by position from a JSON array
 * in loadFromServerData.
 */
package com.cyvelix.civ_ex.entity;

import android.util.Log;

import org.json.JSONArray;

/**
 * <<涨幅榜/跌幅榜>>之榜结构
 * 
 */
public class RiseFallEntity {
	private String code, name;
	private float newprice, rise;

	/**
	 * Elements 2 and 3 must be numbers or numeric strings for getDouble. Otherwise the exception
	 * is logged after code and name have already been set. The float cast keeps only about seven
	 * significant digits.
	 */
	public void loadFromServerData(JSONArray json) {
		if (json.length() < 4) {
			Log.e(getClass().getSimpleName(), "error data");
		} else {
			try {
				code = json.getString(0);
				name = json.getString(1);
				newprice = (float) json.getDouble(2);
				rise = (float) json.getDouble(3);
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "loadFromServerData", e);
			}

		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getNewprice() {
		return newprice;
	}

	public void setNewprice(float newprice) {
		this.newprice = newprice;
	}

	public float getRise() {
		return rise;
	}

	public void setRise(float rise) {
		this.rise = rise;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
