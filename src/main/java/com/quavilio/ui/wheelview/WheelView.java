/*
 * Builds a vertical picker as a ViewGroup with one child, a vertical LinearLayout of VISIBLE_ITEMS
 * plus two extra rows that the adapter fills around the current item. Drags shift the layout by
 * changing mScrollingOffset. doScroll turns each whole item height of offset into a change of the
 * current item, and rebuildItems refills the rows, so the layout never stays shifted by a full
 * item. Flings and the final snap both run through the Scroller, which mScrollRunnable advances
 * frame by frame before ending in settle. onMeasure derives the item height from the rows, and
 * onLayout and dispatchDraw place the rows and the two lines from it.
 */
package com.quavilio.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: VISIBLE_ITEMS rows with the current item in the middle row between two
 * lines. Dragging or flinging turns the wheel, which then settles on the nearest item; each change
 * of the current item is reported to the changing listeners. The wheel stops at its first and last
 * item.
 */
public class WheelView extends ViewGroup {

    /**
     * Also sets the wheel's height: onMeasure asks for VISIBLE_ITEMS item heights plus padding.
     */
    private static final int VISIBLE_ITEMS = 5;
    /** Rows laid out above and below the visible ones, so that a drag never shows a gap. */
    private static final int EXTRA_ITEMS = 1;
    /**
     * Length in milliseconds of the snap animation that settle starts.
     */
    private static final int SETTLE_DURATION = 300;

    private AbstractWheelAdapter mViewAdapter;
    private int mCurrentItem = 0;
    /**
     * Set in onMeasure and zero before the first measure; doScroll and settle do nothing while it
     * is zero.
     */
    private int mItemHeight = 0;
    /** How far the rows are moved down from their rest position, in pixels. */
    private int mScrollingOffset = 0;

    private final LinearLayout mItemsLayout;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    /**
     * The last Scroller y already applied, so each frame applies only the change since the
     * previous one; it is reset to 0 before every fling or snap, because both start at y 0.
     */
    private int mLastScrollY;
    private final Paint mLinePaint;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();

    /**
     * Each frame feeds the Scroller's change in y into doScroll and reschedules itself. Once the
     * Scroller is done it calls settle, which snaps to the nearest item or returns if the rows are
     * already aligned.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            int delta = y - mLastScrollY;
            mLastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (more && !mScroller.isFinished()) {
                postOnAnimation(this);
            } else {
                settle();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mItemsLayout);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching the wheel stops a running fling or snap so the finger takes over where
                // the wheel is. Returning true lets the detector report the later scroll and
                // fling.
                stopScrolling();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous position minus the current one, so its negation moves
                // the rows with the finger: dragging down 10 px gives a delta of +10.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                stopScrolling();
                mLastScrollY = 0;
                // The fling starts at y 0 with the finger's vertical velocity and practically no
                // bounds; doScroll stops the Scroller itself when it reaches either end of the
                // list.
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                postOnAnimation(mScrollRunnable);
                return true;
            }
        });
        // With long press on, holding still before dragging would stop the detector from reporting
        // the following scroll events.
        mGestureDetector.setIsLongpressEnabled(false);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(0xFFCCCCCC);
        // At least one pixel wide, and one dp on denser screens.
        mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    /** Only a wheel that is not cyclic is built. */
    public void setCyclic(boolean cyclic) {
    }

    public void setViewAdapter(AbstractWheelAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        // The old rows are dropped so the new adapter is never offered a view from the previous
        // one as convertView.
        mItemsLayout.removeAllViews();
        mCurrentItem = 0;
        mScrollingOffset = 0;
        rebuildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private int getItemsCount() {
        return mViewAdapter != null ? mViewAdapter.getItemsCount() : 0;
    }

    /**
     * Does nothing when the index is unchanged, so listeners hear each change only once. The rows
     * are rebuilt before listeners get the old and new index.
     */
    private void setCurrentItem(int index) {
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        rebuildItems();
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    /**
     * Fills the rows from current - VISIBLE_ITEMS / 2 - EXTRA_ITEMS downwards. A row past either
     * end holds an invisible item, so every row has the same height.
     */
    private void rebuildItems() {
        int count = getItemsCount();
        if (count == 0) {
            mItemsLayout.removeAllViews();
            requestLayout();
            return;
        }
        // With VISIBLE_ITEMS 5 and EXTRA_ITEMS 1, current 0 gives first -3 and seven rows for
        // indices -3 to 3; rows -3 to -1 are invisible placeholders built from item 0.
        int first = mCurrentItem - VISIBLE_ITEMS / 2 - EXTRA_ITEMS;
        int rows = VISIBLE_ITEMS + 2 * EXTRA_ITEMS;
        for (int i = 0; i < rows; i++) {
            int index = first + i;
            boolean valid = true;
            if (index < 0 || index >= count) {
                valid = false;
                index = 0;
            }
            // Row i is offered the view already at position i; if the adapter returns a different
            // view, it replaces the old one in place.
            View convertView = i < mItemsLayout.getChildCount() ? mItemsLayout.getChildAt(i) : null;
            View item = mViewAdapter.getItem(index, convertView, mItemsLayout);
            if (item != convertView) {
                if (convertView != null) {
                    mItemsLayout.removeViewAt(i);
                }
                mItemsLayout.addView(item, i);
            }
            item.setVisibility(valid ? View.VISIBLE : View.INVISIBLE);
        }
        while (mItemsLayout.getChildCount() > rows) {
            mItemsLayout.removeViewAt(rows);
        }
        requestLayout();
        invalidate();
    }

    /**
     * Moves the rows by delta pixels (down when positive) and takes the item that comes to the
     * middle row as current. The wheel stops at its first and last item.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0 || mItemHeight == 0) {
            return;
        }
        mScrollingOffset += delta;
        // Integer division truncates toward zero, so steps counts the whole items passed in either
        // direction. With height 40, offset 95 gives steps 2 and leaves offset 15; offset -95
        // gives steps -2 and offset -15.
        int steps = mScrollingOffset / mItemHeight;
        // A positive offset moves the rows down and brings earlier items to the middle, so the
        // index goes down.
        int index = mCurrentItem - steps;
        // Clamps to the first or last item and counts only the steps that are actually available.
        if (index < 0) {
            steps = mCurrentItem;
            index = 0;
        } else if (index >= count) {
            steps = mCurrentItem - count + 1;
            index = count - 1;
        }
        int offset = mScrollingOffset - steps * mItemHeight;
        // At an end the wheel cannot go further. An offset pulling past it is zeroed, and the
        // fling is stopped so the runnable ends and runs settle.
        if (index == 0 && offset > 0 || index == count - 1 && offset < 0) {
            offset = 0;
            mScroller.forceFinished(true);
        }
        mScrollingOffset = offset;
        setCurrentItem(index);
        requestLayout();
        invalidate();
    }

    /**
     * Turns the wheel the rest of the way to the nearest item.
     */
    private void settle() {
        int offset = mScrollingOffset;
        if (offset == 0 || mItemHeight == 0) {
            return;
        }
        int distance;
        // Past half an item the wheel snaps on to the next item, otherwise back. With height 40,
        // offset 25 moves 15 more to 40, where doScroll steps one item and leaves offset 0; offset
        // 15 moves -15 back to 0.
        if (Math.abs(offset) > mItemHeight / 2) {
            distance = offset > 0 ? mItemHeight - offset : -mItemHeight - offset;
        } else {
            distance = -offset;
        }
        // A frame that is already scheduled is dropped, so only one runnable drives the Scroller.
        removeCallbacks(mScrollRunnable);
        mLastScrollY = 0;
        mScroller.startScroll(0, 0, 0, distance, SETTLE_DURATION);
        postOnAnimation(mScrollRunnable);
    }

    private void stopScrolling() {
        removeCallbacks(mScrollRunnable);
        mScroller.forceFinished(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the touch is not consumed, so it can go to other views.
        if (getItemsCount() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // A release with no fling running snaps at once; after a fling, the runnable snaps when
        // the fling ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
            settle();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A width that is not exact measures the rows at their natural width, and the wheel then
        // sizes itself to the widest row plus padding.
        int widthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? widthMeasureSpec : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // An unspecified height lets every row, the extra rows included, take its natural height.
        mItemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int rows = mItemsLayout.getChildCount();
        // The layout's height is split evenly across its rows; the invisible placeholder rows keep
        // every row the size of a real item.
        mItemHeight = rows > 0 ? mItemsLayout.getMeasuredHeight() / rows : 0;
        int width = resolveSize(mItemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Remeasures the rows at exactly the wheel's width, so they span it when it differs from
        // the widest row.
        if (mItemsLayout.getMeasuredWidth() != width) {
            mItemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centres the band of VISIBLE_ITEMS rows vertically; the layout starts one extra row above
        // it and moves down by the current offset. With height 200 and row 40, visibleTop is 0 and
        // top is -40 at rest, which puts the current item's row at 80 to 120.
        int visibleTop = ((b - t) - mItemHeight * VISIBLE_ITEMS) / 2;
        int top = visibleTop - EXTRA_ITEMS * mItemHeight + mScrollingOffset;
        mItemsLayout.layout(0, top, r - l, top + mItemsLayout.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mItemHeight > 0) {
            // At rest the two lines frame the middle row, where the current item sits.
            float center = getHeight() / 2f;
            float half = mItemHeight / 2f;
            canvas.drawLine(0, center - half, getWidth(), center - half, mLinePaint);
            canvas.drawLine(0, center + half, getWidth(), center + half, mLinePaint);
        }
    }
}
