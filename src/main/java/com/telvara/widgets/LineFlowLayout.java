/*
 * Draws a list of strings as a single row of tags, each outlined by a rounded rectangle that spans
 * the full view height, with the text vertically centred. Tags run left to right from x 0, and
 * drawing stops at the first tag whose width plus trailing tagSpacing would pass the view width.
 * Colour, text size, padding and spacing come from the LineFlowLayout styleable.
 */
package com.telvara.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telvara.R;

import java.util.List;

public class LineFlowLayout extends View {
	private List<String> texts;
	private Paint borderPaint = new Paint();
	private Paint textPaint = new Paint();
	private int horizontalPadding;
	private int tagSpacing;
	private int lastHeight;

	public LineFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.LineFlowLayout);
		// Indices 0 to 3 are colour, text size, horizontal padding and tag spacing; the fallback
		// sizes are raw pixels.
		int color = a.getColor(0, 0xff000000);
		horizontalPadding = a.getDimensionPixelSize(2, 10);
		tagSpacing = a.getDimensionPixelSize(3, 20);
		int textSize = a.getDimensionPixelSize(1, 12);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(color);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(1);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		textPaint.setColor(color);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = 0;
		if (texts != null) {
			for (String text : texts) {
				if (x > getWidth()) {
					return;
				}
				float width = textPaint.measureText(text);
				Rect bounds = new Rect();
				textPaint.getTextBounds(text, 0, text.length(), bounds);
				float textHeight = bounds.height();
				float totalWidth = width + horizontalPadding * 2;
				RectF rect = new RectF();
				rect.left = x;
				rect.top = 0;
				rect.right = x + totalWidth;
				lastHeight = getHeight();
				rect.bottom = lastHeight;
				float nextX = x + totalWidth + tagSpacing;
				if (nextX > getWidth()) {
					return;
				}
				// A baseline at textHeight + (height - 1 - textHeight)/2 centres the text bounds;
				// for example, height 40 and text height 20 give a baseline of 29.5.
				canvas.drawText(text, x + horizontalPadding, textHeight
						+ (lastHeight - 1 - textHeight) / 2, textPaint);
				canvas.drawRoundRect(rect, 4, 4, borderPaint);
				x = nextX;
			}
		}
	}

	/**
	 * Stores the list reference and redraws; null draws no tags.
	 */
	public void setText(List<String> texts) {
		this.texts = texts;
		invalidate();
	}
}
