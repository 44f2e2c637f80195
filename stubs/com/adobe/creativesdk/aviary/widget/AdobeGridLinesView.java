/*
 * Stand-in for the host editor's grid overlay, which is not to be had: a three by three grid over
 * the image's bounds, shown and hidden on request.
 */
package com.adobe.creativesdk.aviary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AdobeGridLinesView extends View {

    private final Paint paint = new Paint();
    private final Runnable hide = () -> setVisibility(INVISIBLE);
    private RectF grid;

    public AdobeGridLinesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        setVisibility(INVISIBLE);
    }

    public void setGridSize(RectF rect) {
        grid = rect;
        invalidate();
    }

    /**
     * Shows the grid; with a duration above 0, hides it again after that many milliseconds.
     */
    public void a(long duration) {
        removeCallbacks(hide);
        setVisibility(VISIBLE);
        if (duration > 0) {
            postDelayed(hide, duration);
        }
    }

    /**
     * Hides the grid after the delay in milliseconds.
     */
    public void b(long delay) {
        removeCallbacks(hide);
        postDelayed(hide, delay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (grid == null) {
            return;
        }
        for (int i = 1; i < 3; i++) {
            float x = grid.left + grid.width() * i / 3;
            float y = grid.top + grid.height() * i / 3;
            canvas.drawLine(x, grid.top, x, grid.bottom, paint);
            canvas.drawLine(grid.left, y, grid.right, y, paint);
        }
    }
}
