/*
 * Holds one auction listing built from a string map of server JSON keys. initWithJsonKeysMap fills
 * every field: missing keys become null and remaining_time is parsed to a long.
 * updateWithJsonKeysMap later refreshes only the display fields present in a newer map, so init
 * must run first to set id, code, unit and the remaining time.
 */
package com.cyvelix.civ_ex.entity;

import java.util.Map;

public class DypriceBean {

	private String id;
	private String code;
	private String name;
	private String corpname;
	private String organizer;
	private String categoryname;
	private String bidforms;
	private String startTime;
	private long remainingTime;
	private String newPrice;
	private String newUser;
	private String unit;  //竞价单位
	
	
	public void initWithJsonKeysMap(Map<String, String> map){
		id = map.get("aucid");
		code = map.get("auction_code");
		name = map.get("name");
		corpname = map.get("corpname");
		organizer = map.get("organizer");
		categoryname = map.get("categoryname");
		bidforms = map.get("bidforms");
		// The start time stays a raw string and is not parsed here.
		startTime = map.get("auc_start_time");
		newPrice = map.get("auc_due_price");
		newUser = map.get("new_bid_user");
		unit = map.get("auc_plus_bids");//最小叫价单位
		String timeString = map.get("remaining_time");
		try {
			// Long.valueOf throws on null or non-numeric text, so "120" gives 120, but a missing
			// key or "12s" falls back to 0 through the catch.
			remainingTime = Long.valueOf(timeString);
		} catch (Exception e) {
			remainingTime = 0;
			e.printStackTrace();
		}
	}
	
	
	
	// 只用map中存在的字段更新，其余数据保留
	public void updateWithJsonKeysMap(Map<String, String> map) {
		// id, code, unit and remainingTime are never read here, so they keep what
		// initWithJsonKeysMap or the setters gave them. A key present with any non-null value,
		// even an empty string, overwrites the field.
		String nameString = map.get("name");
		String corpnameString = map.get("corpname");
		String organizerString = map.get("organizer");
		String categorynameString = map.get("categoryname");
		String bidformsString = map.get("bidforms");
		String startTimeString = map.get("auc_start_time");
		String newPriceString = map.get("auc_due_price");
		String newUserString = map.get("new_bid_user");
		if (nameString != null) {
			name = nameString;
		}
		if (corpnameString != null) {
			corpname = corpnameString;
		}
		if (organizerString != null) {
			organizer = organizerString;
		}
		if (categorynameString != null) {
			categoryname = categorynameString;
		}
		if (bidformsString != null) {
			bidforms = bidformsString;
		}
		if (startTimeString != null) {
			startTime = startTimeString;
		}
		if (newPriceString != null) {
			newPrice = newPriceString;
		}
		if (newUserString != null) {
			newUser = newUserString;
		}
	}
	
	
	

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCorpname() {
		return corpname;
	}
	public void setCorpname(String corpname) {
		this.corpname = corpname;
	}
	public String getOrganizer() {
		return organizer;
	}
	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}
	public String getCategoryname() {
		return categoryname;
	}
	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}
	public String getBidforms() {
		return bidforms;
	}
	public void setBidforms(String bidforms) {
		this.bidforms = bidforms;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	/**
	 * This is 0 when remaining_time was missing or could not be parsed, the same as a real zero.
	 */
	public long getRemainingTime() {
		return remainingTime;
	}
	public void setRemainingTime(long remainingTime) {
		this.remainingTime = remainingTime;
	}
	public String getNewPrice() {
		return newPrice;
	}
	public void setNewPrice(String newPrice) {
		this.newPrice = newPrice;
	}
	public String getNewUser() {
		return newUser;
	}
	public void setNewUser(String newUser) {
		this.newUser = newUser;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Comes from the auc_plus_bids key, and only initWithJsonKeysMap or setUnit change it.
	 */
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}



	
	
	
}
