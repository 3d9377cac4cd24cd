/*
 * Callback that receives the new toolbar index, 1 to 8, after the selection changes.
 */
package com.cyvelix.civ_ex.activity_extra;

public interface MKToolBarOnChangeListener {
	public void onChangeSelect(int select);
}
