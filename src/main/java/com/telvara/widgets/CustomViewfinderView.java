/*
 * Draws a scanner viewfinder over a frame rectangle: white corner brackets, a mask over everything
 * outside the frame, and then either the bitmap in l or an animated scan line with recent result
 * points. Each draw without a bitmap moves the scan line forward and schedules the next partial
 * repaint 16 ms later. Drawing a bitmap schedules nothing, so the loop stops while l is set.
 */
package com.telvara.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.ArrayList;
import java.util.List;

public class CustomViewfinderView extends ViewfinderView {

    public LinearGradient scanGradient;
    /**
     * Distance in pixels of the scan line below frame.top; it grows by 5 on each draw.
     */
    public int scanOffset = 0;
    /**
     * Stops for gradientColors, matched by index; LinearGradient needs both arrays to have the
     * same length.
     */
    public float[] gradientPositions = new float[] { 0, 0.5f, 1 };
    /**
     * Alpha 0x00 at both ends and 0xFF in the middle, so the line fades out toward its left and
     * right ends.
     */
    public int[] gradientColors = new int[] { 0x00FFFFFF, 0xFFFFFFFF, 0x00FFFFFF };

    public CustomViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        a();

        // Until both rectangles exist nothing is drawn, and this pass schedules no repaint.
        if (u == null || v == null) {
            return;
        }

        Rect frame = u;
        Rect previewFrame = v;
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // -1 is opaque white as an ARGB int. Each corner is two bars, 70 px long and 10 px thick,
        // inside the frame. For a frame at left 100 and top 200, the top-left bars cover x 100–170
        // by y 200–210 and x 100–110 by y 200–270.
        k.setColor(-1);
        // top left
        canvas.drawRect(frame.left, frame.top, frame.left + 70,
                frame.top + 10, k);
        canvas.drawRect(frame.left, frame.top, frame.left + 10, frame.top
                + 70, k);

        // top right
        canvas.drawRect(frame.right - 70, frame.top,
                frame.right, frame.top + 10, k);
        canvas.drawRect(frame.right - 10, frame.top,
                frame.right, frame.top + 70, k);

        // bottom left
        canvas.drawRect(frame.left, frame.bottom - 10,
                frame.left + 70, frame.bottom, k);
        canvas.drawRect(frame.left, frame.bottom - 70,
                frame.left + 10, frame.bottom, k);

        // bottom right
        canvas.drawRect(frame.right - 70,
                frame.bottom - 10, frame.right, frame.bottom, k);
        canvas.drawRect(frame.right - 10,
                frame.bottom - 70, frame.right, frame.bottom, k);

        k.setColor(l != null ? n
                : m);
        canvas.drawRect(0, 0, width, frame.top, k);
        // The right and bottom strips start one pixel past frame.right and frame.bottom, so that
        // column and that row stay unmasked along with the frame.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, k);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, k);
        canvas.drawRect(0, frame.bottom + 1, width, height, k);

        if (l != null) {
            // Draw the result bitmap over the scanning rectangle
            k.setAlpha(160);
            canvas.drawBitmap(l, null, frame, k);
        } else {

            int midLineY = frame.top + frame.height() / 2;

            // Example with a frame height of 300: the offset runs 5, 10, …, 300, then 305 exceeds
            // 300 and resets to 0. One sweep therefore takes 61 draws, roughly one second at the
            // 16 ms delay.
            scanOffset += 5;
            if (scanOffset > frame.height()) {
                scanOffset = 0;
            }

            int top = frame.top + scanOffset;
            int bottom = top + 10;
            int right = frame.right - 1;
            int left = frame.left + 1;
            // The gradient is rebuilt on each draw because its coordinates follow the moving line.
            // The shader is cleared after use, so the circles below are drawn in plain color.
            scanGradient = new LinearGradient(left, top, right, bottom, gradientColors, gradientPositions, Shader.TileMode.CLAMP);
            k.setShader(scanGradient);
            canvas.drawRect(left, top, right, bottom, k);
            k.setShader(null);

            // Maps preview coordinates into the frame. A frame 600 wide over a preview 1200 wide
            // gives 0.5, so a point at x 400 is drawn 200 px right of frame.left.
            float scaleX = frame.width() / (float) previewFrame.width();
            float scaleY = frame.height() / (float) previewFrame.height();

            List<ResultPoint>
                    currentPossible = r;
            List<ResultPoint> currentLast =
                    s;
            int frameLeft = frame.left;
            int frameTop = frame.top;
            // r must not be null here. Points in r are drawn once at radius 6 and alpha 160. Then
            // r is replaced by a new list and the old one moves to s, so on the next pass those
            // points are drawn at radius 3 and alpha 80 before s is overwritten. An empty r clears
            // s.
            if (currentPossible.isEmpty()) {
                s = null;
            } else {
                r = new ArrayList<ResultPoint>(5);
                s = currentPossible;
                k.setAlpha(160);
                k.setColor(p);
                for (ResultPoint point : currentPossible) {
                    canvas.drawCircle(frameLeft + (int) (point.a() * scaleX), frameTop
                            + (int) (point.b() * scaleY), 6.0F, k);
                }
            }
            if (currentLast != null) {
                k.setAlpha(80);
                k.setColor(p);
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frameLeft + (int) (point.a() * scaleX), frameTop
                            + (int) (point.b() * scaleY), 3.0F, k);
                }
            }
            // Request another update shortly, repainting only the framing rectangle,
            // not the entire viewfinder mask.
            postInvalidateDelayed(16L, frame.left, frame.top,
                    frame.right, frame.bottom);
        }
    }
}
