/*
 * Holds one subscription row as strings read by key from a map. initWithJsonKeysMap sets all ten
 * fields and stores null for absent keys. updateWithJsonKeysMap merges only the keys that are
 * present. The _withUnit getters append the unit for display and pass null or "–" through
 * unchanged.
 */
package com.cyvelix.civ_ex.entity;

import java.util.Map;

public class RenGouBean {
	private String id, code, name, typename, allnumber, hasnumber, price,
			unitydate, firstdate, unit;

	public void initWithJsonKeysMap(Map<String, String> valuesmap) {
		/*
		 * "officeid", "productcode", "shortproductname", "typename", "allnumber",
		 * "hasnumber", "price", "unitydate", "firstdate", "unit"
		 */

		id = valuesmap.get("officeid");
		code = valuesmap.get("productcode");
		name = valuesmap.get("shortproductname");
		typename = valuesmap.get("typename");
		allnumber = valuesmap.get("allnumber");
		hasnumber = valuesmap.get("hasnumber");
		price = valuesmap.get("price");
		unitydate = valuesmap.get("unitydate");
		firstdate = valuesmap.get("firstdate");
		unit = valuesmap.get("unit");
	}

	/**
	 * Leaves id and code as they are, because neither officeid nor productcode is read here. A
	 * null value in the map counts the same as an absent key.
	 */
	public void updateWithJsonKeysMap(Map<String, String> valuesmap) {
		String _name = valuesmap.get("shortproductname");
		String _typename = valuesmap.get("typename");
		String _allnumber = valuesmap.get("allnumber");
		String _hasnumber = valuesmap.get("hasnumber");
		String _price = valuesmap.get("price");
		String _unitydate = valuesmap.get("unitydate");
		String _firstdate = valuesmap.get("firstdate");
		String _unit = valuesmap.get("unit");

		if (_name != null) {
			name = _name;
		}
		if (_typename != null) {
			typename = _typename;
		}
		if (_allnumber != null) {
			allnumber = _allnumber;
		}
		if (_price != null) {
			price = _price;
		}
		if (_hasnumber != null) {
			hasnumber = _hasnumber;
		}
		if (_unitydate != null) {
			unitydate = _unitydate;
		}
		if (_firstdate != null) {
			firstdate = _firstdate;
		}
		if (_unit != null) {
			unit = _unit;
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

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getAllnumber() {
		return allnumber;
	}

	public String getAllnumber_withUnit() {
		return formatWithUnit(allnumber);
	}

	public void setAllnumber(String allnumber) {
		this.allnumber = allnumber;
	}

	public String getHasnumber() {
		return hasnumber;
	}

	public String getHasnumber_withUnit() {
		return formatWithUnit(hasnumber);
	}

	public void setHasnumber(String hasnumber) {
		this.hasnumber = hasnumber;
	}

	public String getPrice() {
		return price;
	}

	public String getPrice_withUnit() {
		// Price 100 with unit 吨 gives "100元/吨". A null price or "–" is returned as is, with
		// nothing appended.
		if (price != null && !price.equals("–")) {
			return price + "元/" + unit;
		} else {
			return price;
		}
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getUnitydate() {
		return unitydate;
	}

	public void setUnitydate(String unitydate) {
		this.unitydate = unitydate;
	}

	public String getFirstdate() {
		return firstdate;
	}

	public void setFirstdate(String firstdate) {
		this.firstdate = firstdate;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String formatWithUnit(String val) {
		String numstr = val;
		// Concatenates the raw text with the unit; for example, "500" and 吨 give "500吨". The check
		// is an exact match on "–", so any other text still gets the unit.
		if (numstr != null && !numstr.equals("–")) {
			numstr += unit;
		}

		return numstr;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
