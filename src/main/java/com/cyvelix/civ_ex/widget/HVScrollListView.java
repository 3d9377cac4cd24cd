/*
 * Decides once per gesture whether a touch is vertical or horizontal. Vertical gestures go to
 * ListView as usual. A horizontal gesture cancels the ListView's own handling and instead scrolls
 * the header and every visible row by the finger's x movement. setListHead and setHandler must be
 * called before the first horizontal drag, since each move reads the header and sends a message.
 */
package com.cyvelix.civ_ex.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 可横向滚动的列表：横向拖动时，表头的滚动部分和每个可见行的第二个子视图（child(1)）滚到同一个 x；
 * 行在绑定时用 getHeadScrollX 对齐。滚动后给 Handler 发 what=1，arg1 为 1 在最左，2 在中间，
 * 3 在最右，4 没有可滚动的部分。
 */
public class HVScrollListView extends ListView {

	/** 这次触摸是横向拖动（松手后到下次按下前保持），点击时据此忽略 */
	public boolean moving;

	private LinearLayout mListHead;
	private Handler mHandler;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	/** 这次触摸已定为纵向，交给 ListView */
	private boolean mVertical;

	public HVScrollListView(Context context) {
		super(context);
		// Touch slop is the distance the finger must travel before a gesture counts as a drag. All
		// three constructors read it.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public HVScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public HVScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 表头中随行横向滚动的部分。
	 */
	public void setListHead(LinearLayout listHead) {
		mListHead = listHead;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public int getHeadScrollX() {
		return mListHead.getScrollX();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new press resets the direction decision and clears moving from the previous
			// gesture.
			moving = false;
			mVertical = false;
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastX = mDownX;
			break;
		case MotionEvent.ACTION_MOVE:
			// The direction is decided only once per gesture. Until one component passes the slop,
			// events still reach ListView.
			if (!moving && !mVertical) {
				float dx = Math.abs(ev.getX() - mDownX);
				float dy = Math.abs(ev.getY() - mDownY);
				// The move counts as horizontal only when it is both past the slop and wider than
				// it is tall. For example, dx 20 with dy 15 is horizontal, and dx 15 with dy 20 is
				// not.
				if (dx > mTouchSlop && dx > dy) {
					// 定为横向：列表收到取消，不再纵向滚动，也不产生点击
					moving = true;
					// The cancel event is a copy of the current event with its action changed, so
					// the original event is not altered.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				} else if (dy > mTouchSlop) {
					mVertical = true;
				}
			}
			if (moving) {
				// Moving the finger left gives a positive dx, which scrolls the content right. The
				// event is then consumed and never reaches ListView.
				scrollHeadBy((int) (mLastX - ev.getX()));
				mLastX = ev.getX();
				return true;
			}
			break;
		default:
			// The closing up or cancel of a horizontal drag is consumed too, so ListView sees no
			// end of a gesture it was told to cancel.
			if (moving) {
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 表头和可见行一起横向滚动 dx，限制在 0 到表头内容超出的宽度之间。
	 */
	private void scrollHeadBy(int dx) {
		int maxX = getHeadMaxScrollX();
		int x = mListHead.getScrollX() + dx;
		// If the content fits, maxX is at most 0, and the two clamps leave x at 0.
		if (x > maxX) {
			x = maxX;
		}
		if (x < 0) {
			x = 0;
		}
		mListHead.scrollTo(x, 0);
		for (int i = 0; i < getChildCount(); i++) {
			((ViewGroup) getChildAt(i)).getChildAt(1).scrollTo(x, 0);
		}
		int position;
		if (maxX <= 0) {
			position = 4;
		} else if (x == 0) {
			position = 1;
		} else if (x == maxX) {
			position = 3;
		} else {
			position = 2;
		}
		// A message is sent on every move, even when x has not changed.
		mHandler.sendMessage(mHandler.obtainMessage(1, position, 0));
	}

	/**
	 * 表头各列的总宽超出表头宽度的部分。
	 */
	private int getHeadMaxScrollX() {
		int contentRight = 0;
		for (int i = 0; i < mListHead.getChildCount(); i++) {
			View child = mListHead.getChildAt(i);
			// Children marked GONE still have old bounds, so they are skipped.
			if (child.getVisibility() != View.GONE && child.getRight() > contentRight) {
				contentRight = child.getRight();
			}
		}
		// Example: if the rightmost child ends at 900, right padding is 0 and the header is 600
		// wide, the header can scroll by up to 300.
		return contentRight + mListHead.getPaddingRight() - mListHead.getWidth();
	}
}
