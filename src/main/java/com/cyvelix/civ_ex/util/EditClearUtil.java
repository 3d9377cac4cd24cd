/*
 * One instance is added to each input it serves, both as text watcher and as focus listener. Focus
 * changes record which input the clear button acts on and swap that input's parent background.
 * Text changes then show or hide the button. Because the instance keeps a single editText, several
 * inputs can share one button, and a click clears whichever input last gained or lost focus.
 */
package com.cyvelix.civ_ex.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cyvelix.civ_ex.R;

/**
 * 输入框的清除按钮：同一个对象既是输入框的TextWatcher也是OnFocusChangeListener。
 * 有焦点且有内容时显示清除按钮，点击它清空输入框；获得/失去焦点时切换输入框父View的背景。
 */
public class EditClearUtil implements TextWatcher, View.OnFocusChangeListener {
	protected View clearView;
	/** 最近一次获得或失去焦点的输入框（onFocusChange中设置） */
	protected EditText editText;

	public EditClearUtil(View clearView) {
		this.clearView = clearView;
		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// editText is null until the first focus change, so a click before any input has
				// had focus does nothing.
				if (editText != null) {
					// Emptying the text fires afterTextChanged on this watcher when it is
					// registered on that input, and that hides the button again.
					editText.setText("");
				}
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Focus is not checked here, so any text change on a watched input shows or hides the
		// button, including text set from code.
		if (s.length() == 0) {
			clearView.setVisibility(View.GONE);
		} else {
			clearView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The cast requires this listener to be set only on EditText views. The background swap
		// below also requires the input's parent to be a View.
		editText = (EditText) v;
		if (hasFocus && editText.length() > 0) {
			clearView.setVisibility(View.VISIBLE);
		} else {
			clearView.setVisibility(View.GONE);
		}
		if (hasFocus) {
			((View) v.getParent()).setBackgroundResource(R.drawable.edit_frame_p);
		} else {
			((View) v.getParent()).setBackgroundResource(R.drawable.edit_frame_n);
		}
	}
}
