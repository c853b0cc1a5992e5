/*
 * Wraps children into rows from left to right, and can also reorder, spread or trim them.
 * onMeasure and onLayout use the same wrap rule: a row breaks only when it already holds width and
 * the next child plus margins would pass the view width, so the measured height matches the
 * laid-out rows. onLayout records availableWidth and the child count of each row in lineCounts.
 * The posted methods optimizeLayout, spreadLines, relayoutAll and keepFirstLines read that state,
 * so they depend on a prior layout pass. Each one rebuilds the child list with removeAllViews and
 * addView, and skips the SpacerView children that spreadChildren inserts.
 */
package com.telvara.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.telvara.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto line wrap layout.
 */
public class FlowLayout2 extends ViewGroup {
    
	/**
	 * Kept so spreadChildren can construct SpacerView instances.
	 */
	private Context context;
	
	/**
	 * Vertical gap in pixels between rows, read from styleable index 0 of FlowLayout; 0 when
	 * unset.
	 */
	private int lineSpacing = 0;
	/**
	 * Row capacity (width minus horizontal padding) for arrangeViews, packViews and
	 * spreadChildren; assigned only in onLayout, so it stays 0 until the first layout.
	 */
	private int availableWidth;
	/**
	 * Output of packViews: views in packed row order, which arrangeViews re-adds and then clears.
	 */
	List<View> deferredViews = new ArrayList<View>();
	/**
	 * Visible children per row from the last onLayout, including the last row; keepFirstLines sums
	 * its leading entries.
	 */
	List<Integer> lineCounts = new ArrayList<Integer>();

	public FlowLayout2(Context context) {
		this(context, null);
	}

	public FlowLayout2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

    public FlowLayout2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        lineSpacing = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    	int measureHeight = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        
        // The spec size is used whatever its mode, and it also becomes the measured width.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        
        // lineWidth starts at the horizontal padding, so "lineWidth > paddingLeft + paddingRight"
        // below means the row already holds a child of nonzero width.
        lineWidth = paddingLeft + paddingRight;
        measureHeight = paddingTop;

        for (int index = 0; index < getChildCount(); ++index) {

            View child = getChildAt(index);
            if (child.getVisibility() == GONE) {
                continue;
            }

            int childMarginWidth = 0;
            int childMarginHeight = 0;
            LayoutParams childLayoutParams = child.getLayoutParams();
            if (childLayoutParams instanceof MarginLayoutParams) {
                
                // Passing measureHeight as heightUsed shrinks the height offered to each child by
                // the top padding and the rows above it.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, measureHeight);
                
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childLayoutParams;
                childMarginWidth = marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
                childMarginHeight = marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
                
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
            
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            childWidth += childMarginWidth;
            childHeight += childMarginHeight;
            
            // Example: width 300, padding 10 on each side, children 120, 120 and 100 with no
            // margins: lineWidth goes 20, 140, 260, and then 260+100=360>300 moves the third child
            // to a new row. A child wider than an empty row stays there alone.
            if (lineWidth > paddingLeft + paddingRight && lineWidth + childWidth > width) {
            	measureHeight += lineHeight + lineSpacing;
            	lineWidth = paddingLeft + paddingRight;
                lineHeight = 0;
            }

            lineHeight = (childHeight > lineHeight) ? childHeight : lineHeight;
            lineWidth += childWidth;
        }
        
        // With EXACTLY the spec height wins; otherwise the last row and bottom padding are added,
        // giving top padding + row heights + lineSpacing between rows + bottom padding.
        if (heightMode == MeasureSpec.EXACTLY) {
            measureHeight = height;
        } else {
        	measureHeight += lineHeight + paddingBottom;
        }

        setMeasuredDimension(width, measureHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    	int paddingLeft = getPaddingLeft();
    	int paddingRight = getPaddingRight();
    	int paddingTop = getPaddingTop();
        int width = r - l;
        availableWidth = width - paddingLeft - paddingRight;
        
        int lineWidth = paddingLeft + paddingRight;
        int lineHeight = 0;
        // Counts the visible children placed in the current row.
        int widthCount = 0;
        int leftPos = paddingLeft;
        int topPos = paddingTop;
        // Cleared each pass so lineCounts describes only this layout.
        lineCounts.clear();
        
        for (int index = 0; index < getChildCount(); ++index) {

            View child = getChildAt(index);
            if (child.getVisibility() == GONE) {
                continue;
            }

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            int childLeft = 0;
            int childTop = 0;
            int childRight = 0;
            int childBottom = 0;
            int childMarginWidth = 0;
            int childMarginHeight = 0;
            LayoutParams childLayoutParams = child.getLayoutParams();
            if (childLayoutParams instanceof MarginLayoutParams) {
                
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childLayoutParams;
                childMarginWidth = marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
                childMarginHeight = marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
                
                // Bounds are offset by the left and top margins, and their size is the measured
                // size, so margins lie outside the child's own rectangle.
                childLeft = leftPos + marginLayoutParams.leftMargin;
                childTop = topPos + marginLayoutParams.topMargin;
                childRight = leftPos + marginLayoutParams.leftMargin + childWidth;
                childBottom = topPos + marginLayoutParams.topMargin + childHeight;
                
            } else {
            	childLeft = leftPos;
            	childTop = topPos;
            	childRight = leftPos + childWidth;
            	childBottom = topPos + childHeight;
            }
            
            int totalChildWidth = childWidth + childMarginWidth;
            int totalChildHeight = childHeight + childMarginHeight;
            
            // Same wrap test as onMeasure, so rows match the measured height; an empty row never wraps.
            if (lineWidth > paddingLeft + paddingRight && lineWidth + totalChildWidth > width) {
            	// Records the count of the row being closed before resetting it.
            	lineCounts.add(widthCount);
            	widthCount = 0;
            	
            	lineWidth = paddingLeft + paddingRight;
            	leftPos = paddingLeft;
            	topPos += lineSpacing + lineHeight;
                lineHeight = 0;
                
                // Coordinates are recomputed because leftPos and topPos have moved to the new row.
                if (childLayoutParams instanceof MarginLayoutParams) {
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childLayoutParams;
                    childLeft = leftPos + marginLayoutParams.leftMargin;
                    childTop = topPos + marginLayoutParams.topMargin;
                    childRight = leftPos + marginLayoutParams.leftMargin + childWidth;
                    childBottom = topPos + marginLayoutParams.topMargin + childHeight;
                } else {
                	childLeft = leftPos;
                	childTop = topPos;
                	childRight = leftPos + childWidth;
                	childBottom = topPos + childHeight;
                }
            }
            
            child.layout(childLeft, childTop, childRight, childBottom);
            
            widthCount++;
            // Row height includes vertical margins, and leftPos advances past the right margin, so
            // the next child starts after it.
            lineHeight = (totalChildHeight > lineHeight) ? totalChildHeight : lineHeight;
            lineWidth += totalChildWidth;
            leftPos += totalChildWidth;
        }
        // Records the last row; with no visible children this adds a single 0.
        lineCounts.add(widthCount);
    }
    
	/**
	 * post defers arrangeViews to the view's message queue instead of running it inside this call.
	 */
	public void optimizeLayout() {
		post(new Runnable() {
			public void run() {
				arrangeViews();				
			}
		});		
	}	

	/**
	 * Collects non-spacer children with their measured width plus horizontal margins, taken from
	 * the last measure pass. It clamps each width to availableWidth, packs the views into rows
	 * with packViews, then replaces all children with the packed order, dropping spacers.
	 */
	private void arrangeViews() {
		int count = getChildCount();
		if (count != 0) {
			View[] views = null;
			int[] widths = null;
			int viewCount = 0;
			int viewIndex = 0;
			for (int index = 0; index < count; index++) {
				View v = getChildAt(index);
				if (!(v instanceof SpacerView)) {
					viewCount++;
				}
			}
			views = new View[viewCount];
			widths = new int[viewCount];
			for (int index = 0; index < count; index++) {
				View v = getChildAt(index);
				if (!(v instanceof SpacerView)) {
					views[viewIndex] = v;					
					LayoutParams childLayoutParams = v.getLayoutParams();
					int width = v.getMeasuredWidth();
			        if (childLayoutParams instanceof MarginLayoutParams) {			            
			            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childLayoutParams;
			            width += marginLayoutParams.leftMargin;
			            width += marginLayoutParams.rightMargin;
			        }
			        widths[viewIndex] = width;
			        viewIndex++;
				}
			}
			for (int index = 0; index < viewCount; index++) {
				// Clamping makes a view wider than a row count as exactly one full row, so
				// packViews can still select it.
				if (widths[index] > availableWidth) {
					widths[index] = availableWidth;
				}
			}
			packViews(views, widths);
			// Children are removed and re-added in packed order, which requests a new layout.
			removeAllViews();
			for (View v : deferredViews) {
				addView(v);
			}
			deferredViews.clear();
		}
	}

	/**
	 * Fills rows using a 0/1 knapsack where each view's value equals its width: dp[i][w] is the
	 * largest total width of a subset of the first i views that fits in w. Backtracking from
	 * dp[n][availableWidth] marks one subset, appends it to deferredViews in original order as one
	 * row, and recurses on the rest for the following rows. Example: availableWidth 100 with
	 * widths 60, 50 and 40: the best sum, 100, takes 60 and 40, and the next call places 50.
	 */
	private void packViews(View[] views, int[] widths) {

		// The table holds (views+1)×(availableWidth+1) ints, so memory grows with both the view
		// count and the row width in pixels.
		int[][] dp = new int[widths.length + 1][availableWidth + 1];
		for (int i = 0; i < widths.length + 1; i++) { 
			for (int j = 0; j < availableWidth; j++) {
				dp[i][j] = 0; 
			}
		}

		boolean[] selectedItems = new boolean[widths.length];
		for (int i = 0; i < widths.length; i++) {
			selectedItems[i] = false;
		}

		for (int i = 1; i <= widths.length; i++) {
			for (int w = 0; w <= availableWidth; w++) {
				// When w < width the view is skipped, which also keeps the index w - width from
				// going negative; on a tie the view is included.
				dp[i][w] = (w < widths[i - 1] || dp[i - 1][w] > dp[i - 1][w - widths[i - 1]]
							+ widths[i - 1]) ? dp[i - 1][w]
						: (dp[i - 1][w - widths[i - 1]] + widths[i - 1]);
			}
		}
		int curWeight = availableWidth;

		// Walks views from last to first, marking a view when including it accounts for
		// dp[i][curWeight], then subtracting its width. For 60, 50, 40: i=3 matches 60+40 and cur
		// becomes 60; i=2 fails (50≠60); i=1 matches and cur becomes 0.
		for (int i = widths.length; i > 0; i--) {
			if (curWeight >= widths[i - 1] && dp[i][curWeight] == dp[i - 1][curWeight - widths[i - 1]]
					+ widths[i - 1]) {
				selectedItems[i - 1] = true;
				curWeight -= widths[i - 1];
			}
		}

		int curLoc = 0;
		for (int i = 0; i < selectedItems.length; i++) {
			if (selectedItems[i]) {
				deferredViews.add(views[i]);
				curLoc++;
			}
		}
		// Unselected views keep their original order and are packed into the next rows; recursion
		// ends when one call selects every remaining view.
		if (curLoc != widths.length) {
			View[] newViews = new View[widths.length - curLoc];
			int[] newWidths = new int[widths.length - curLoc];
			curLoc = 0;
			for (int i = 0; i < selectedItems.length; i++) {
				if (!selectedItems[i]) {
					newViews[curLoc] = views[i];
					newWidths[curLoc] = widths[i];
					curLoc++;
				}
			}
			packViews(newViews, newWidths);
		}
	}
	
	public void spreadLines() {
		post(new Runnable() {
			public void run() {
				spreadChildren();				
			}
		});		
	}	

	/**
	 * Rebuilds the children as rows with SpacerView gaps that divide each wrapped row's free space
	 * evenly between its views. Rows are found greedily against availableWidth, using widths that
	 * include margins. The final row and single-view rows get no spacers.
	 */
	private void spreadChildren() {
		int count = getChildCount();
		if (count != 0) {
			View[] views = null;
			int[] widths = null;
			int viewCount = 0;
			int viewIndex = 0;
			for (int index = 0; index < count; index++) {
				View v = getChildAt(index);
				if (!(v instanceof SpacerView)) {
					viewCount++;
				}
			}
			views = new View[viewCount];
			widths = new int[viewCount];
			for (int index = 0; index < count; index++) {
				View v = getChildAt(index);
				if (!(v instanceof SpacerView)) {
					views[viewIndex] = v;					
					LayoutParams childLayoutParams = v.getLayoutParams();
					int width = v.getMeasuredWidth();
			        if (childLayoutParams instanceof MarginLayoutParams) {			            
			            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childLayoutParams;
			            width += marginLayoutParams.leftMargin;
			            width += marginLayoutParams.rightMargin;
			        }
			        widths[viewIndex] = width;
			        viewIndex++;
				}
			}			
			
			removeAllViews();

			int lineWidth = 0;
			int startPos = 0;
			for (int index = 0; index < viewCount; ) {
				// Example: availableWidth 300 with widths 100, 100, 120: after two views lineWidth
				// is 200, and 320>300 closes the row with endPos 1, spacerCount 1 and spacerWidth
				// 100, giving view0, spacer, view1; index is not advanced, so view 2 opens the
				// next row.
				if ((lineWidth + widths[index]) > availableWidth) {
					int spaceAvailable = availableWidth - lineWidth;
					int spacerWidth = 0;
					int endPos = index - 1;
					// The gap count is one less than the number of views in the row; integer
					// division drops any remainder.
					int spacerCount = endPos - startPos;
					// A negative count means the row was empty, so this view alone is wider than
					// availableWidth; it is added alone and consumed here so the loop advances.
					if (spacerCount >= 0) {						
						if (spacerCount > 0) {
							spacerWidth = spaceAvailable / spacerCount;
							// One zero-height params object is shared by every spacer in this row.
							MarginLayoutParams sp = new MarginLayoutParams(spacerWidth, 0);
							for (int i = startPos; i < endPos; i++) {
								addView(views[i]);
								addView(new SpacerView(context), sp);
							}
						}
						addView(views[endPos]);
						// the view that did not fit starts the next line
						startPos = index;
					} else {
						addView(views[index]);
						index++;
						startPos = index;
					}
					lineWidth = 0;
				} else {
					lineWidth += widths[index];					
					index++;
				}
			}
			// The final row, which never exceeded availableWidth, is appended without spacers.
			for (int index = startPos; index < viewCount; index++) {
				addView(views[index]);
			}
		}
	}
	
	/**
	 * Both steps run in one posted task with no measure pass between them, so spreadChildren reads
	 * the widths measured before arrangeViews.
	 */
	public void relayoutAll() {
		post(new Runnable() {
			public void run() {
				arrangeViews();				
				spreadChildren();
			}
		});		
	}	
	
	/**
	 * Keeps the children that formed the first lineCount rows of the last layout and removes the
	 * rest; a lineCount above the recorded row count keeps every row, and 0 or less removes every
	 * child.
	 */
	public void keepFirstLines(final int lineCount) {
	    post(new Runnable() {
            public void run() {
                int availableLineCount = lineCount > lineCounts.size() ? lineCounts.size() : lineCount;
                int totalWidthCount = 0;
                for (int index = 0; index < availableLineCount; ++index) {
                    totalWidthCount += lineCounts.get(index);
                }
                
                List<View> views = new ArrayList<View>();
                // GONE children before the cutoff are kept but not counted, matching lineCounts,
                // which skips them.
                for (int index = 0; index < getChildCount() && totalWidthCount > 0; ++index) {
                    views.add(getChildAt(index));
                    if (getChildAt(index).getVisibility() != GONE) {
                        totalWidthCount--;
                    }
                }
                
                removeAllViews();
                for (View child : views) {
                    addView(child);
                }
            }
        });
	}

    /**
     * Marker type for gap views; the collection loops skip it, so rerunning spreadChildren or
     * arrangeViews discards old spacers.
     */
    class SpacerView extends View {
        
        public SpacerView(Context context) {
            super(context);
        }
    }

    /**
     * These overrides give children MarginLayoutParams so measuring and layout take the margin
     * branches.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(super.generateDefaultLayoutParams());
    }
}
