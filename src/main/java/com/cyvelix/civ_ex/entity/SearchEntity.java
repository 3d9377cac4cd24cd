/*
 * Holds one search result row whose meaning depends on the category: loadFromServerData reads a
 * JSON array by position into either the three generic items or the online-shop product fields,
 * and the bitmap accessors let a downloader attach the picture fetched from bitmapUrl.
 */
package com.cyvelix.civ_ex.entity;

import android.graphics.Bitmap;
import android.util.Log;

import com.cyvelix.civ_ex.interfaces.IbitmapEntity;

import org.json.JSONArray;

/**
 * 搜索结果的一条。分类：1 认购，2 挂单，3 配对，4 竞价，5 邀约，6 网购。
 * 分类1-5只用id和item1-item3（item1为名称），分类6用商品的各字段和图片。
 */
public class SearchEntity implements IbitmapEntity {
	private String id;
	private int category;
	/**
	 * Filled by loadFromServerData for every category except 6.
	 */
	private String item1, item2, item3;

	/**
	 * Filled only when the category is 6.
	 */
	private String name;
	private double price;
	private double oldPrice;
	private int sell;
	private int discuss;
	private boolean promotion;
	private boolean returning;
	private boolean inventory;
	private String unit;
	private String bitmapUrl;
	/**
	 * Set after a download, for example by DownLoadWithIbitmapEntity once bitmapUrl has been
	 * fetched.
	 */
	private Bitmap bitmap;

	/**
	 * 按位置读取服务器返回的一行（搜索应答 309 中各分类数组的元素）：
	 * <ul>
	 * <li>分类1-5：[id, item1, item2, item3]，item1为名称，item2、item3为明细列表第二、三列原样显示的文字
	 * （挂单、配对：最新价、涨跌；认购：认购价、剩余数量；竞价：当前价、结束时间；邀约：价格、剩余数量）；</li>
	 * <li>分类6：[id, name, price, oldPrice, sell, discuss, promotion, returning, inventory, unit, bitmapUrl]，
	 * price、oldPrice为数字，sell、discuss为整数，promotion、returning、inventory为1或0。</li>
	 * </ul>
	 * id：挂单、配对为商品代码，认购为认购id，竞价为aucid，邀约为邀约id，网购为商品代码。
	 * 行的长度不够时只记录日志，各字段保持原值。
	 */
	public void loadFromServerData(int category, JSONArray row) {
		// The category is recorded even when the row is then rejected as too short.
		this.category = category;
		// Required length is 11 for category 6 and 4 for any other; a category 3 row of three
		// elements is only logged.
		if (row.length() < (category == 6 ? 11 : 4)) {
			Log.e(getClass().getSimpleName(), "error data");
		} else {
			try {
				id = row.getString(0);
				// Fields of the other branch are not cleared, so reusing one object across
				// categories leaves their earlier values in place.
				if (category == 6) {
					name = row.getString(1);
					price = row.getDouble(2);
					oldPrice = row.getDouble(3);
					sell = row.getInt(4);
					discuss = row.getInt(5);
					// Only exactly 1 counts as true; 0, 2 or any other integer reads as false.
					promotion = row.getInt(6) == 1;
					returning = row.getInt(7) == 1;
					inventory = row.getInt(8) == 1;
					unit = row.getString(9);
					bitmapUrl = row.getString(10);
				} else {
					item1 = row.getString(1);
					item2 = row.getString(2);
					item3 = row.getString(3);
				}
			} catch (Exception e) {
				// A failure partway keeps what was already assigned: if element 3 is not a number,
				// id, name and price hold new values while oldPrice and the later fields keep
				// their old ones.
				Log.e(getClass().getSimpleName(), "loadFromServerData", e);
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getItem1() {
		return item1;
	}

	public void setItem1(String item1) {
		this.item1 = item1;
	}

	public String getItem2() {
		return item2;
	}

	public void setItem2(String item2) {
		this.item2 = item2;
	}

	public String getItem3() {
		return item3;
	}

	public void setItem3(String item3) {
		this.item3 = item3;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(double oldPrice) {
		this.oldPrice = oldPrice;
	}

	public int getSell() {
		return sell;
	}

	public void setSell(int sell) {
		this.sell = sell;
	}

	public int getDiscuss() {
		return discuss;
	}

	public void setDiscuss(int discuss) {
		this.discuss = discuss;
	}

	public boolean isPromotion() {
		return promotion;
	}

	public void setPromotion(boolean promotion) {
		this.promotion = promotion;
	}

	public boolean isReturning() {
		return returning;
	}

	public void setReturning(boolean returning) {
		this.returning = returning;
	}

	public boolean isInventory() {
		return inventory;
	}

	public void setInventory(boolean inventory) {
		this.inventory = inventory;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	@Override
	public String getBitmapUrl() {
		return bitmapUrl;
	}

	@Override
	public void setBitmapUrl(String bitmapUrl) {
		this.bitmapUrl = bitmapUrl;
	}

	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
