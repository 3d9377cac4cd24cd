/*
 * Adds only the three view constructors, each passing straight to the parent, so it behaves
 * exactly as HVScrollListView.
 */
package com.cyvelix.civ_ex.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 配对行情列表，与 HVScrollListView 相同：行的 child(1) 随表头横向滚动。
 */
public class QuotationScrollListView extends HVScrollListView {

	public QuotationScrollListView(Context context) {
		super(context);
	}

	public QuotationScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuotationScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
