/*
 * A HorizontalScrollView that reports each scroll change to an optional listener and can have
 * touch scrolling turned off. When turned off, it neither starts a drag on ACTION_DOWN nor
 * intercepts touches from its children. Scrolling from code is not affected.
 */
package com.altevia.DService;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class dHScrollView extends HorizontalScrollView {

	private dHScrollViewListener scrollViewListener = null;
	private boolean mScrollable = true;

	public dHScrollView(Context context) {
		super(context);
	}

	public dHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public dHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(
			dHScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The listener runs after the superclass has updated, with the new and old scroll offsets.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	public void setScrollingEnabled(boolean enabled) {
		mScrollable = enabled;
	}

	public boolean isScrollable() {
		return mScrollable;
	}

	public interface dHScrollViewListener {
		void onScrollChanged(dHScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// When scrolling is off, returning false on ACTION_DOWN means this view gets none of
			// the gesture's later events, so no drag starts.
			if (mScrollable)
				return super.onTouchEvent(ev);
			return mScrollable;
		default:
			return super.onTouchEvent(ev);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When scrolling is off, the scroll view never intercepts, so children keep every touch
		// event.
		return mScrollable ? super.onInterceptTouchEvent(ev) : false;
	}
}
