/*
 * A ScrollView that passes each scroll position change on to one optional listener after the base
 * class has handled it, so scrolling works as usual when no listener is set.
 */
package com.kr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ListenScrollView extends ScrollView {

	ScrollViewListener sListener;

	public void setSListener(ScrollViewListener sListener) {
		this.sListener = sListener;
	}

	public ListenScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The null check keeps scrolling working before setSListener is called.
		if (sListener != null) {
			sListener.onScrollChanged(l, t, oldl, oldt);
		}

	}

	public static interface ScrollViewListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

}
