/*
 * Passes every touch on to ViewPager paging, and on release checks the horizontal drag. If the
 * finger ends more than 62 pixels left of where it went down while the item at index 3 is current,
 * the registered listener is called. The finished flag limits that call to once per instance.
 */
package com.telvara.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GuideViewPager extends ViewPager {
	private int touchDownX = 0;
	
	public GuideViewPager(Context context) {
		super(context);
	}

	public GuideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private OnLastPageListener listener;
	private boolean finished;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = (int) ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			int eventX = (int) ev.getX();

			if ((touchDownX - eventX) > 62) {
				int currentItem = getCurrentItem();
				if (listener != null && currentItem == 3 && !finished) {
					listener.onLastPage();
					finished=true;
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setOnPagerListener(OnLastPageListener listener) {
		this.listener = listener;
	}

	public interface OnLastPageListener {
		public void onLastPage();
	}
}
