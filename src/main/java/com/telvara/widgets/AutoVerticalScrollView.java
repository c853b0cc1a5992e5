package com.telvara.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewSwitcher;

import com.telvara.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical ticker: two page views (auto_vertical_scroll_item) take turns. The listeners fill the
 * page view with the page's data; next() arms the slide-up animation for the following setText.
 */
public class AutoVerticalScrollView extends ViewSwitcher implements ViewSwitcher.ViewFactory {

	/**
	 * type passed to onPageSelected: the page was set on the view already shown, or on the
	 * incoming view that then slides in.
	 */
	public static final int TYPE_CURRENT = 0;
	public static final int TYPE_NEXT = 1;

	private List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();
	private Animation inAnimation;
	private Animation outAnimation;

	public AutoVerticalScrollView(Context context) {
		this(context, null);
	}

	public AutoVerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inAnimation = createAnimation(1f, 0f);
		outAnimation = createAnimation(0f, -1f);
		setFactory(this);
	}

	private Animation createAnimation(float fromY, float toY) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(500);
		return animation;
	}

	@Override
	public View makeView() {
		return LayoutInflater.from(getContext()).inflate(R.layout.auto_vertical_scroll_item, this, false);
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Slides the current page up and the next one in from below on the next setText(param, false).
	 */
	public void next() {
		if (getInAnimation() != inAnimation) {
			setInAnimation(inAnimation);
		}
		if (getOutAnimation() != outAnimation) {
			setOutAnimation(outAnimation);
		}
	}

	/**
	 * With isFirst the page is bound to the view already shown, without animation. Otherwise it is
	 * bound to the other view, which is then shown.
	 */
	public void setText(Object param, boolean isFirst) {
		// The other child, by the displayed index (the same view as getNextView()).
		View view = getChildAt(isFirst ? getDisplayedChild() : 1 - getDisplayedChild());
		for (OnPageChangeListener listener : listeners) {
			listener.onPageSelected(view, param, isFirst ? TYPE_CURRENT : TYPE_NEXT);
		}
		if (!isFirst) {
			showNext();
		}
	}

	public interface OnPageChangeListener {
		void onPageSelected(View view, Object param, int type);
	}
}
