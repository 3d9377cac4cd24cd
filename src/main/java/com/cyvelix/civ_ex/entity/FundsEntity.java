package com.cyvelix.civ_ex.entity;

import android.util.Log;

import org.json.JSONArray;

/**
 * Funds snapshot loaded from one positional JSON array. Every value is stored as the string
 * received, with no numeric parsing.
 */
public class FundsEntity {

	private String pt_zhye;
	private String pt_kyye;
	private String pt_djbzj;
	private String pt_fxsgdj;
	private String pt_gdyjdj;
	private String pt_jjjybzj;
	private String pt_yyjybzj;
	private String pt_pdjydj;
	private String pt_qtzjdj;
	
	private String pt_drcz;
	private String pt_drtx;
	private String pt_drsxf;
	
	private String ys_zjze;
	private String ys_kyzj;
	private String ys_drrj;
	private String ys_drcj;
	private String ys_drsxf;
	private String ys_djbzj;
	private String ys_fxsgdj;
	private String ys_gdyjdj;
	private String ys_jjjybzj;
	private String ys_yyjybzj;
	private String ys_pdjydj;
	private String ys_qtzjdj;
	
	private String ys_bankname;
	private String ys_bankaccount;
	
	
	public void loadFromServerData(JSONArray array){
		// At least 27 elements are needed because the highest index read is 26. Shorter arrays are
		// only logged, and every field keeps its old value. Index 0 is never read.
		if (array.length() < 27) {
			Log.e(getClass().getSimpleName(), "error data");
		}else {
			try {
				// Indexes 1 to 9 fill the pt_ balance fields in declaration order, from pt_zhye to
				// pt_qtzjdj.
				pt_zhye = array.getString(1);
				pt_kyye = array.getString(2);
				pt_djbzj = array.getString(3);
				pt_fxsgdj = array.getString(4);
				pt_gdyjdj = array.getString(5);
				pt_jjjybzj = array.getString(6);
				pt_yyjybzj = array.getString(7);
				pt_pdjydj = array.getString(8);
				pt_qtzjdj = array.getString(9);
				
				// Indexes 19 to 21 fill pt_drcz, pt_drtx and pt_drsxf. In the array they come
				// after the ys_ block of 10 to 18, although they are declared before it.
				pt_drcz = array.getString(19);
				pt_drtx = array.getString(20);
				pt_drsxf = array.getString(21);
				
				// ys_zjze and ys_kyzj take 10 and 11. The daily ys_ values are out of field order:
				// ys_drsxf is 22, ys_drrj 23 and ys_drcj 24. Keep this mapping if fields are
				// reordered.
				ys_zjze = array.getString(10);
				ys_kyzj = array.getString(11);
				ys_drrj = array.getString(23);
				ys_drcj = array.getString(24);
				ys_drsxf = array.getString(22);
				
				// Indexes 12 to 18 fill the ys_ frozen amounts in declaration order.
				ys_djbzj = array.getString(12);
				ys_fxsgdj = array.getString(13);
				ys_gdyjdj = array.getString(14);
				ys_jjjybzj = array.getString(15);
				ys_yyjybzj = array.getString(16);
				ys_pdjydj = array.getString(17);
				ys_qtzjdj = array.getString(18);
				
				// The last two positions, 25 and 26, hold the bank name and the bank account.
				ys_bankname = array.getString(25);
				ys_bankaccount = array.getString(26);
				
			} catch (Exception e) {
				// An exception stops loading where it happens. Earlier fields hold new values and
				// later fields keep old ones, so the object can mix two snapshots.
				Log.e(getClass().getSimpleName(), "loadFromServerData", e);
			}
		}
	}

	/**
	 * @return the pt_zhye
	 */
	public String getPt_zhye() {
		return pt_zhye;
	}


	/**
	 * @param pt_zhye the pt_zhye to set
	 */
	public void setPt_zhye(String pt_zhye) {
		this.pt_zhye = pt_zhye;
	}


	/**
	 * @return the pt_kyye
	 */
	public String getPt_kyye() {
		return pt_kyye;
	}


	/**
	 * @param pt_kyye the pt_kyye to set
	 */
	public void setPt_kyye(String pt_kyye) {
		this.pt_kyye = pt_kyye;
	}


	/**
	 * @return the pt_djbzj
	 */
	public String getPt_djbzj() {
		return pt_djbzj;
	}


	/**
	 * @param pt_djbzj the pt_djbzj to set
	 */
	public void setPt_djbzj(String pt_djbzj) {
		this.pt_djbzj = pt_djbzj;
	}


	/**
	 * @return the pt_fxsgdj
	 */
	public String getPt_fxsgdj() {
		return pt_fxsgdj;
	}


	/**
	 * @param pt_fxsgdj the pt_fxsgdj to set
	 */
	public void setPt_fxsgdj(String pt_fxsgdj) {
		this.pt_fxsgdj = pt_fxsgdj;
	}


	/**
	 * @return the pt_gdyjdj
	 */
	public String getPt_gdyjdj() {
		return pt_gdyjdj;
	}


	/**
	 * @param pt_gdyjdj the pt_gdyjdj to set
	 */
	public void setPt_gdyjdj(String pt_gdyjdj) {
		this.pt_gdyjdj = pt_gdyjdj;
	}


	/**
	 * @return the pt_jjjybzj
	 */
	public String getPt_jjjybzj() {
		return pt_jjjybzj;
	}


	/**
	 * @param pt_jjjybzj the pt_jjjybzj to set
	 */
	public void setPt_jjjybzj(String pt_jjjybzj) {
		this.pt_jjjybzj = pt_jjjybzj;
	}


	/**
	 * @return the pt_yyjybzj
	 */
	public String getPt_yyjybzj() {
		return pt_yyjybzj;
	}


	/**
	 * @param pt_yyjybzj the pt_yyjybzj to set
	 */
	public void setPt_yyjybzj(String pt_yyjybzj) {
		this.pt_yyjybzj = pt_yyjybzj;
	}


	/**
	 * @return the pt_pdjydj
	 */
	public String getPt_pdjydj() {
		return pt_pdjydj;
	}


	/**
	 * @param pt_pdjydj the pt_pdjydj to set
	 */
	public void setPt_pdjydj(String pt_pdjydj) {
		this.pt_pdjydj = pt_pdjydj;
	}


	/**
	 * @return the pt_qtzjdj
	 */
	public String getPt_qtzjdj() {
		return pt_qtzjdj;
	}


	/**
	 * @param pt_qtzjdj the pt_qtzjdj to set
	 */
	public void setPt_qtzjdj(String pt_qtzjdj) {
		this.pt_qtzjdj = pt_qtzjdj;
	}

	/**
	 * @return the pt_drcz
	 */
	public String getPt_drcz() {
		return pt_drcz;
	}


	/**
	 * @param pt_drcz the pt_drcz to set
	 */
	public void setPt_drcz(String pt_drcz) {
		this.pt_drcz = pt_drcz;
	}


	/**
	 * @return the pt_drtx
	 */
	public String getPt_drtx() {
		return pt_drtx;
	}


	/**
	 * @param pt_drtx the pt_drtx to set
	 */
	public void setPt_drtx(String pt_drtx) {
		this.pt_drtx = pt_drtx;
	}


	/**
	 * @return the pt_drsxf
	 */
	public String getPt_drsxf() {
		return pt_drsxf;
	}


	/**
	 * @param pt_drsxf the pt_drsxf to set
	 */
	public void setPt_drsxf(String pt_drsxf) {
		this.pt_drsxf = pt_drsxf;
	}


	/**
	 * @return the ys_zjze
	 */
	public String getYs_zjze() {
		return ys_zjze;
	}


	/**
	 * @param ys_zjze the ys_zjze to set
	 */
	public void setYs_zjze(String ys_zjze) {
		this.ys_zjze = ys_zjze;
	}


	/**
	 * @return the ys_kyzj
	 */
	public String getYs_kyzj() {
		return ys_kyzj;
	}


	/**
	 * @param ys_kyzj the ys_kyzj to set
	 */
	public void setYs_kyzj(String ys_kyzj) {
		this.ys_kyzj = ys_kyzj;
	}


	/**
	 * @return the ys_drrj
	 */
	public String getYs_drrj() {
		return ys_drrj;
	}


	/**
	 * @param ys_drrj the ys_drrj to set
	 */
	public void setYs_drrj(String ys_drrj) {
		this.ys_drrj = ys_drrj;
	}


	/**
	 * @return the ys_drcj
	 */
	public String getYs_drcj() {
		return ys_drcj;
	}


	/**
	 * @param ys_drcj the ys_drcj to set
	 */
	public void setYs_drcj(String ys_drcj) {
		this.ys_drcj = ys_drcj;
	}

	/**
	 * @return the ys_drsxf
	 */
	public String getYs_drsxf() {
		return ys_drsxf;
	}


	/**
	 * @param ys_drsxf the ys_drsxf to set
	 */
	public void setYs_drsxf(String ys_drsxf) {
		this.ys_drsxf = ys_drsxf;
	}
	

	/**
	 * @return the ys_djbzj
	 */
	public String getYs_djbzj() {
		return ys_djbzj;
	}


	/**
	 * @param ys_djbzj the ys_djbzj to set
	 */
	public void setYs_djbzj(String ys_djbzj) {
		this.ys_djbzj = ys_djbzj;
	}


	/**
	 * @return the ys_fxsgdj
	 */
	public String getYs_fxsgdj() {
		return ys_fxsgdj;
	}


	/**
	 * @param ys_fxsgdj the ys_fxsgdj to set
	 */
	public void setYs_fxsgdj(String ys_fxsgdj) {
		this.ys_fxsgdj = ys_fxsgdj;
	}


	/**
	 * @return the ys_gdyjdj
	 */
	public String getYs_gdyjdj() {
		return ys_gdyjdj;
	}


	/**
	 * @param ys_gdyjdj the ys_gdyjdj to set
	 */
	public void setYs_gdyjdj(String ys_gdyjdj) {
		this.ys_gdyjdj = ys_gdyjdj;
	}


	/**
	 * @return the ys_jjjybzj
	 */
	public String getYs_jjjybzj() {
		return ys_jjjybzj;
	}


	/**
	 * @param ys_jjjybzj the ys_jjjybzj to set
	 */
	public void setYs_jjjybzj(String ys_jjjybzj) {
		this.ys_jjjybzj = ys_jjjybzj;
	}


	/**
	 * @return the ys_yyjybzj
	 */
	public String getYs_yyjybzj() {
		return ys_yyjybzj;
	}


	/**
	 * @param ys_yyjybzj the ys_yyjybzj to set
	 */
	public void setYs_yyjybzj(String ys_yyjybzj) {
		this.ys_yyjybzj = ys_yyjybzj;
	}


	/**
	 * @return the ys_pdjydj
	 */
	public String getYs_pdjydj() {
		return ys_pdjydj;
	}


	/**
	 * @param ys_pdjydj the ys_pdjydj to set
	 */
	public void setYs_pdjydj(String ys_pdjydj) {
		this.ys_pdjydj = ys_pdjydj;
	}


	/**
	 * @return the ys_qtzjdj
	 */
	public String getYs_qtzjdj() {
		return ys_qtzjdj;
	}


	/**
	 * @param ys_qtzjdj the ys_qtzjdj to set
	 */
	public void setYs_qtzjdj(String ys_qtzjdj) {
		this.ys_qtzjdj = ys_qtzjdj;
	}


	/**
	 * @return the ys_bankname
	 */
	public String getYs_bankname() {
		return ys_bankname;
	}


	/**
	 * @param ys_bankname the ys_bankname to set
	 */
	public void setYs_bankname(String ys_bankname) {
		this.ys_bankname = ys_bankname;
	}


	/**
	 * @return the ys_bankaccount
	 */
	public String getYs_bankaccount() {
		return ys_bankaccount;
	}


	/**
	 * @param ys_bankaccount the ys_bankaccount to set
	 */
	public void setYs_bankaccount(String ys_bankaccount) {
		this.ys_bankaccount = ys_bankaccount;
	}
	
}
