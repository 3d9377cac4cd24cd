/*
 * Full-screen hint overlay in a popup window. show places the hint image relative to the parent's
 * title list and displays the popup. For a positive delay, it also starts a thread that sleeps and
 * then signals a handler to close it. Any tap on the overlay closes it as well.
 */
package com.cyvelix.civ_ex.activity_extra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.cyvelix.civ_ex.R;

public class QuotationPopHint implements OnClickListener {

	private PopupWindow popupWindow;
	private View contentView;
	private Activity activity;
	private View showHint;
	private OnDismissListener onDismissListener;

	@SuppressLint("InflateParams")
	public QuotationPopHint(Activity activity) {
		this.activity = activity;

		contentView = activity.getLayoutInflater().inflate(R.layout.quotation_pop_hint, null);
		showHint = contentView.findViewById(R.id.showhint);

		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		popupWindow.setFocusable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		contentView.setOnClickListener(this);
		// Measured once here; show reads these sizes to compute its offsets.
		showHint.measure(0, 0);
	}

	@SuppressLint("HandlerLeak")
	public void show(final View parent, final long delay) {

		Rect frame = new Rect();
		int w, h;

		w = showHint.getMeasuredWidth();
		h = showHint.getMeasuredHeight();

		int left, top;

		// Offsets are fixed fractions of the hint's measured size: a 453 by 230 hint gives left
		// 369 and top 15.
		left = w * 369 / 453;
		top = h * 15 / 230;

		parent.findViewById(R.id.title_list).getGlobalVisibleRect(frame);

		// Moves the hint so the point at those fractions sits on the title list's top-left corner
		// on screen; AbsoluteLayout.LayoutParams take effect only inside an AbsoluteLayout parent.
		showHint.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, frame.left - left, frame.top - top));

		popupWindow.showAtLocation(parent, Gravity.RIGHT, 0, 0);

		// A zero or negative delay leaves the hint up until it is tapped.
		if (delay > 0) {
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Sent even after an interrupt, so the hint then closes early instead of
					// staying open.
					handler.sendEmptyMessage(0);
				}
			}.start();
		}
	}

	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	/**
	 * Built on the thread that constructs this object, so dismiss runs on that thread and not on
	 * the sleeping worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismiss();
		}
	};

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
		// A null listener leaves any earlier listener on the popup in place.
		if (this.onDismissListener != null) {
			popupWindow.setOnDismissListener(this.onDismissListener);
		}
	}
}
