/*
 * Plain holder for one chart line, whose fields are set through setters and read back by drawing
 * code. lineData stays null until it is set.
 */
package com.cyvelix.civ_ex.androidcharts.entity;

import java.util.List;

/**
 * 图上的一条线（如均线）：标题、颜色、数据点。coordinate为1时画在第二区域（成交量），
 * 其他值画在第一区域（价格）。display默认为true。
 */
public class LineEntity {
	private List<Float> lineData;
	private String title;
	private int lineColor;
	/**
	 * Defaults to 0, which places the line in the first area.
	 */
	private int coordinate;
	private boolean display = true;

	public LineEntity() {
		super();
	}

	public List<Float> getLineData() {
		return lineData;
	}

	public void setLineData(List<Float> lineData) {
		// Keeps the caller's list reference, so later changes to that list show up in this line.
		this.lineData = lineData;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public int getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(int coordinate) {
		this.coordinate = coordinate;
	}

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}
}
