/*
 * Checks under Robolectric that FlowLayout measures and places its children line by line, and that
 * a GONE child takes no space.
 */
package com.telvara;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.telvara.widgets.FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wrapping layout: lines of children, hidden ones left out. */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void aHiddenChildTakesNoRoomInTheLines() {
        FlowLayout layout = new FlowLayout(RuntimeEnvironment.getApplication(), null);
        View[] children = new View[3];
        for (int i = 0; i < 3; i++) {
            children[i] = new View(RuntimeEnvironment.getApplication());
            layout.addView(children[i], new ViewGroup.MarginLayoutParams(120, 40));
        }
        // There are three 120×40 children with zero margins. Hiding the middle one leaves 120 +
        // 120 = 240, which fits the 300 AT_MOST limit, whereas all three would need 360.
        children[1].setVisibility(View.GONE);
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        assertEquals(240, layout.getMeasuredWidth());
        assertEquals(40, layout.getMeasuredHeight());
        // The third child sits right after the first on the same line, at left 120 and top 0, so
        // the single line is 40 high.
        assertEquals(120, children[2].getLeft());
        assertEquals(0, children[2].getTop());
    }
}
