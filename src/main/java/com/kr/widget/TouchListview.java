/*
 * A ListView that tells a listener which visible row a touch began on: a down event stores that
 * row's view, and the next up or cancel reports the same view and then clears it.
 */
package com.kr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class TouchListview extends ListView {
	public static interface ItemTouchLister {
		public void onItemTouchDown(View child);

		public void onItemTouchUp(View child);

		public void onItemTouchCancel(View child);
	}

	public void setOnitemTouchListener(ItemTouchLister itl) {
		this.itl = itl;
	}

	ItemTouchLister itl;

	public TouchListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	View touchV;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int point = pointToPosition((int) ev.getX(), (int) ev.getY());
			// A down outside any row skips the down callback and leaves touchV as it was.
			if (point == -1) {
				return super.dispatchTouchEvent(ev);
			}
			// Children count from the first visible row, so position 12 with 10 first visible is
			// child 2.
			int child = point - getFirstVisiblePosition();
			Log.i("child", child + "");
			touchV = getChildAt(child);
			if (itl != null && touchV != null) {
				itl.onItemTouchDown(touchV);
			}

			break;
		case MotionEvent.ACTION_UP:
			if (itl != null && touchV != null) {
				itl.onItemTouchUp(touchV);
				touchV = null;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (itl != null && touchV != null) {
				itl.onItemTouchCancel(touchV);
				touchV = null;
			}
			break;
		}

		// Events always reach the ListView, so clicks and scrolling still work.
		return super.dispatchTouchEvent(ev);
	}
}
