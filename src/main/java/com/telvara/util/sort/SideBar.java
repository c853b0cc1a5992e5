/*
 * Draws the 27 entries of letters as a vertical column, each in an equal slice of the view's
 * height, and turns touches into letter choices. dispatchTouchEvent maps the finger's y position
 * to an index. When the index changes, it reports the new letter to the listener, shows it in the
 * optional TextView and redraws with that letter highlighted. Lifting or cancelling clears the
 * choice and hides the TextView. choose is the state that touch handling and onDraw share.
 */
package com.telvara.util.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Letter bar beside a sorted list. Touching or sliding over a letter reports it to the listener
 * and shows it in the given TextView until the finger lifts.
 */
public class SideBar extends View {
    /**
     * Public and static, so its length sets the slice height for every bar, and any change to it
     * affects all of them.
     */
    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * -1 means no letter is chosen; otherwise this is an index into letters.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division: for example, a 550 px bar gives 20 px per letter, and the 10 leftover
        // pixels stay empty at the bottom.
        int singleHeight = height / letters.length;
        paint.setAntiAlias(true);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // Text is drawn on its baseline, so each letter sits at the bottom of its slice.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int oldChoose = choose;
        // The letter under the finger, from its share of the bar's height.
        final int letterIndex = (int) (event.getY() / getHeight() * letters.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
        } else if (oldChoose != letterIndex && letterIndex >= 0 && letterIndex < letters.length) {
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(letters[letterIndex]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(letters[letterIndex]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            choose = letterIndex;
            invalidate();
        }
        // Always consumes the event, so the rest of the gesture keeps coming to this view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
