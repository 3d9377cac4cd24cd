package com.cyvelix.civ_ex.entity;

import android.util.Log;

import org.json.JSONArray;

/**
 * Mail item. Only id, title, send time and sender come from server data. Account, read flag and
 * content are set only through setters.
 */
public class EmailEntity {

	private String e_id;
	private String e_account;
	private String e_readed;
	private String e_title;
	private String e_sender;
	private String e_sendTime;
	private String e_content;
	
	/**
	 * Note that "1" means not read and "0" means read. Compare e_readed against these constants,
	 * not against a guessed value.
	 */
	public static final String NOT_READED = "1";
	public static final String READED = "0";
	
	public void loadFromServerData(JSONArray array){
		/**
		 * 邮件ID：0
		 * 标题：1
		 * 发送时间：2
		 * 发送方：3
		 */
		if (array.length() < 4) {
			// Arrays shorter than four elements are logged, and all fields keep their previous
			// values.
			Log.e(getClass().getSimpleName(), "error data");
		}else {
			try {
				e_id = array.getString(0);
				e_title = array.getString(1);
				e_sendTime = array.getString(2);
				e_sender = array.getString(3);
			} catch (Exception e) {
				// A failure partway through leaves the fields read before it already updated.
				Log.e(getClass().getSimpleName(), "loadFromServerData", e);
			}
		}
	}

	/**
	 * @return the e_id
	 */
	public String getE_id() {
		return e_id;
	}

	/**
	 * @param e_id the e_id to set
	 */
	public void setE_id(String e_id) {
		this.e_id = e_id;
	}

	/**
	 * @return the e_account
	 */
	public String getE_account() {
		return e_account;
	}

	/**
	 * @param e_account the e_account to set
	 */
	public void setE_account(String e_account) {
		this.e_account = e_account;
	}

	/**
	 * @return the e_readed
	 */
	public String getE_readed() {
		return e_readed;
	}

	/**
	 * @param e_readed the e_readed to set
	 */
	public void setE_readed(String e_readed) {
		this.e_readed = e_readed;
	}

	/**
	 * @return the e_title
	 */
	public String getE_title() {
		return e_title;
	}

	/**
	 * @param e_title the e_title to set
	 */
	public void setE_title(String e_title) {
		this.e_title = e_title;
	}

	/**
	 * @return the e_sender
	 */
	public String getE_sender() {
		return e_sender;
	}

	/**
	 * @param e_sender the e_sender to set
	 */
	public void setE_sender(String e_sender) {
		this.e_sender = e_sender;
	}

	/**
	 * @return the e_sendTime
	 */
	public String getE_sendTime() {
		return e_sendTime;
	}

	/**
	 * @param e_sendTime the e_sendTime to set
	 */
	public void setE_sendTime(String e_sendTime) {
		this.e_sendTime = e_sendTime;
	}

	/**
	 * @return the e_content
	 */
	public String getE_content() {
		return e_content;
	}

	/**
	 * @param e_content the e_content to set
	 */
	public void setE_content(String e_content) {
		this.e_content = e_content;
	}

}
