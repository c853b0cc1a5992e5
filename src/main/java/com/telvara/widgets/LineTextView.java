/*
 * Draws the TextView normally, then a horizontal line across its full width at half its height,
 * over the text; the line is light grey unless setTextLineColor changes it.
 */
package com.telvara.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class LineTextView extends TextView{

	private Paint linePaint = new Paint();

	public LineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.parseColor("#C7C7C7"));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, linePaint );
	}

	/**
	 * The new colour shows from the next draw.
	 */
	public void setTextLineColor(int color){
		linePaint.setColor(color);
	}
}
