/*
 * Holds one order row as strings read by key from a map, with code taken from yyorderid and name
 * taken from products. initWithJsonKeysMap sets all eleven fields and stores null for absent keys.
 * updateWithJsonKeysMap merges later maps key by key. The _withUnit getters build display text
 * from the stored unit through formatWithUnit, or with a price suffix for the price.
 */
package com.cyvelix.civ_ex.entity;

import java.util.Map;

public class YaoYueBean {
	private String id, code, name, publictype, tradetype, price, number,
			surnumber, createtime, endtime, unit;

	public void initWithJsonKeysMap(Map<String, String> valuesmap) {
		/*
		 * keys : id, yyorderid, products, publictype, tradetype, price,
		 * number, surnumber, createtime, endtime, unit.
		 */

		id = valuesmap.get("id");

		code = valuesmap.get("yyorderid");

		name = valuesmap.get("products");

		publictype = valuesmap.get("publictype");
		tradetype = valuesmap.get("tradetype");
		price = valuesmap.get("price");
		number = valuesmap.get("number");
		surnumber = valuesmap.get("surnumber");

		createtime = valuesmap.get("createtime");

		endtime = valuesmap.get("endtime");

		unit = valuesmap.get("unit");

	}

	/**
	 * Reads neither id nor yyorderid, so the identity set at init survives every update. Values
	 * for the other keys replace a field only when they are non-null.
	 */
	public void updateWithJsonKeysMap(Map<String, String> valuesmap) {
		String _name = valuesmap.get("products");

		String _publictype = valuesmap.get("publictype");
		String _tradetype = valuesmap.get("tradetype");
		String _price = valuesmap.get("price");
		String _number = valuesmap.get("number");
		String _surnumber = valuesmap.get("surnumber");

		String _createtime = valuesmap.get("createtime");
		String _endtime = valuesmap.get("endtime");
		String _unit = valuesmap.get("unit");

		if (_name != null) {
			name = _name;
		}
		if (_publictype != null) {
			publictype = _publictype;
		}
		if (_tradetype != null) {
			tradetype = _tradetype;
		}
		if (_price != null) {
			price = _price;
		}
		if (_number != null) {
			number = _number;
		}
		if (_surnumber != null) {
			surnumber = _surnumber;
		}
		if (_createtime != null) {
			createtime = _createtime;
		}
		if (_endtime != null) {
			endtime = _endtime;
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

	public String getPublictype() {
		return publictype;
	}

	public void setPublictype(String publictype) {
		this.publictype = publictype;
	}

	public String getTradetype() {
		return tradetype;
	}

	public void setTradetype(String tradetype) {
		this.tradetype = tradetype;
	}

	public String getPrice() {
		return price;
	}

	public String getPrice_withUnit() {
		// Works like formatWithUnit but puts 元/ before the unit: price 80 and unit 吨 give "80元/吨".
		// A null price or "–" comes back unchanged.
		if (price != null && !price.equals("–")) {
			return price + "元/" + unit;
		} else {
			return price;
		}
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNumber() {
		return number;
	}

	public String getNumber_withUnit() {
		return formatWithUnit(number);
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getSurnumber() {
		return surnumber;
	}

	public String getSurnumber_withUnit() {
		return formatWithUnit(surnumber);
	}

	public void setSurnumber(String surnumber) {
		this.surnumber = surnumber;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String formatWithUnit(String val) {
		String numstr = val;
		// Only text that exactly equals "–" is left without the unit; for example, number 300 and
		// unit 吨 give "300吨".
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
