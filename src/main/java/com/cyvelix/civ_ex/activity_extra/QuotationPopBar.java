/*
 * Drop-down menu of five quotation list entries shown in a popup window. Picking an entry switches
 * QuotationActivityGroup to the matching tab by tag and closes the popup. The content view is
 * measured once in the constructor so that show can right-align the popup under its anchor.
 */
package com.cyvelix.civ_ex.activity_extra;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity.QuotationActivityGroup;

public class QuotationPopBar implements OnClickListener {
	private Activity activity;
	private PopupWindow popupWindow;
	private View contentView;

	public QuotationPopBar(Activity activity) {
		this.activity = activity;

		contentView = activity.getLayoutInflater().inflate(R.layout.quotation_pop_bar, null);

		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// Focusable with a background drawable set, so a touch outside or the back key closes the
		// popup.
		popupWindow.setFocusable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// Measuring with unspecified specs gives the natural width that show uses.
		contentView.measure(0, 0);

		contentView.findViewById(R.id.bar_dyprice).setOnClickListener(this);
		contentView.findViewById(R.id.bar_guadan).setOnClickListener(this);
		contentView.findViewById(R.id.bar_peidui).setOnClickListener(this);
		contentView.findViewById(R.id.bar_rengou).setOnClickListener(this);
		contentView.findViewById(R.id.bar_yaoyue).setOnClickListener(this);
	}

	public void show(View parent) {
		// The x offset puts the popup's right edge 6 px inside the anchor's right edge: a 300 px
		// anchor and 120 px content give 300 - 120 - 6 = 174.
		popupWindow.showAsDropDown(parent, parent.getWidth()
				- contentView.getMeasuredWidth() - 6, 0);
	}

	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Views other than the five entries fall through and leave the popup open.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_dyprice:
			QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_DYPRICE_LIST);
			dismiss();
			break;
		case R.id.bar_guadan:
			QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_GUADAN_LIST);
			dismiss();
			break;
		case R.id.bar_peidui:
			QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_PEIDUI_LIST);
			dismiss();
			break;
		case R.id.bar_rengou:
			QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_RENGOU_LIST);
			dismiss();
			break;
		case R.id.bar_yaoyue:
			QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_YAOYUE_LIST);
			dismiss();
			break;
		}

	}
}
