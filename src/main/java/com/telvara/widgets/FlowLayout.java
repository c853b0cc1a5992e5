/*
 * Places children left to right and wraps to a new row when the next child, with its horizontal
 * margins, would pass the available width. onMeasure walks the children once to size the layout.
 * onLayout repeats the same wrap test against the final width, fills lines and lineHeights, and
 * then places each child at the top of its row. Rows are separated by a fixed 10 px gap, and both
 * the wrap test and the child positions ignore padding. Children whose visibility is GONE are
 * skipped and take no space.
 */
package com.telvara.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 换行的流式布局
 */
public class FlowLayout extends ViewGroup {

    private static final String TAG = "FlowLayout";

    /**保存所有的子View**/
    private List<List<View>> lines = new ArrayList<>();

    /**记录每一行的最大高度**/
    private List<Integer> lineHeights = new ArrayList<>();

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * All three overrides give children MarginLayoutParams, which onMeasure and onLayout cast to
     * without checking.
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
        // Children added without layout params get MATCH_PARENT for both width and height.
        return new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {   //widthMeasureSpec和heightMeasureSpec都是设置view的大小和模式的

        // Sets a provisional size that the setMeasuredDimension call at the end replaces.
        super.onMeasure( widthMeasureSpec, heightMeasureSpec);

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);   //view的最终高度和宽度，单位是像素
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int parentWidth = 0;
        int parentHeight = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        int cCount = getChildCount();

        for(int i = 0; i < cCount; i++){

            View view = getChildAt(i);
            if (view.getVisibility() == GONE) {
                continue;
            }
            // measureChild passes this layout's specs to each child, so a child's margins are not
            // subtracted from the space it may take.
            measureChild( view, widthMeasureSpec, heightMeasureSpec); //设置子View的宽高
            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
            int childWidth = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Example with sizeWidth 300 and children 120, 120 and 120 wide and 40, 50 and 30
            // tall, margins included: the first two share a row 240 wide and 50 tall. The third
            // wraps and adds 50 + 10 to parentHeight, giving 240 by 90 unless a mode is EXACTLY. A
            // first child wider than sizeWidth wraps from an empty row, which adds a 10 px gap
            // above it.
            if(lineWidth + childWidth > sizeWidth){  //换行
                parentWidth = Math.max(parentWidth, lineWidth);
                lineWidth = childWidth;
                parentHeight += lineHeight + 10;
                lineHeight = childHeight;
            }else{ //不用换行
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // The final line is closed after the last child. With no children the size is 0x0 unless
        // the mode is EXACTLY.
        parentWidth = Math.max(parentWidth, lineWidth);
        parentHeight += lineHeight;
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : parentWidth, modeHeight == MeasureSpec.EXACTLY ? sizeHeight : parentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        lines.clear();
        lineHeights.clear();

        // Uses the final width rather than the measure spec size, so rows here can split
        // differently from onMeasure when the two widths differ.
        int width = getWidth();

        int lineWidth = 0;
        List<View> lineViews = new ArrayList<>();
        int lineHeight = 0;

        int cCount = getChildCount();   //获取子View的个数
        for(int i = 0; i < cCount; i++){

            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Same wrap test as onMeasure. On overflow, the current row and its height are stored
            // and a new row starts with this child; a first child that overflows stores an empty
            // row of height 0.
            if((childWidth + lp.leftMargin + lp.rightMargin) + lineWidth > width){  //换行
                lineHeights.add(lineHeight);//记录这一行的高度
                lines.add(lineViews);//记录这一行
                lineWidth = 0;
                lineHeight = 0;
                lineViews = new ArrayList<>();
            }

            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            // A row's height is its tallest child plus that child's vertical margins; shorter
            // children stay at the row's top.
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
            lineViews.add(child);
        }
        // The last row is stored after the loop. With no visible children, this is one empty row
        // of height 0.
        lineHeights.add(lineHeight);
        lines.add(lineViews);

        int left = 0;
        int top = 0;
        /** 得到总行数 */
        int lineNum = lines.size();

        for(int i = 0; i < lineNum; i++){
            /** 每一行所有的view */
            lineViews = lines.get(i);
            lineHeight = lineHeights.get(i);

            for (int j = 0; j < lineViews.size(); j++){
                View child = lineViews.get(j);
                /**判断是否显示*/
                if (child.getVisibility() == GONE){
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // Positions are relative to this layout's own top-left corner; the l, t, r and b
                // arguments are not used.
                int lc = left + lp.leftMargin;  //计算childView的left，top，right，bottom
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                left += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
            }
            top += lineHeight + 10;  //10是两行之间的距离
            left = 0;

        }
    }
}
