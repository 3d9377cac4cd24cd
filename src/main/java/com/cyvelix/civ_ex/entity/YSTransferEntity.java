/*
 * Holds one bank-securities transfer record as four int fields, type, amount, time and state, set
 * and read through accessors with no conversion or validation.
 */
package com.cyvelix.civ_ex.entity;

/**
 * 银商转账查询的一条记录：类型、金额、时间、状态。
 */
public class YSTransferEntity {
	private int type;
	private int money;
	private int time;
	private int state;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
