/*
 * Plain holder for an information column or item; every text field is stored as a String and the
 * image as a Bitmap, with no parsing or validation.
 */
package com.cyvelix.civ_ex.entity;

import android.graphics.Bitmap;

/**
 * 资讯：栏目（id、标题、条数）或资讯条目（id、标题、时间、图片）。
 */
public class InformationBean {
	private String id;
	private String title;
	private String count;
	private String date;
	private String imgUrl;
	/**
	 * Nothing in this class fills it from imgUrl; it stays null until a caller sets it.
	 */
	private Bitmap imgBitmap;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public Bitmap getImgBitmap() {
		return imgBitmap;
	}

	public void setImgBitmap(Bitmap imgBitmap) {
		this.imgBitmap = imgBitmap;
	}
}
