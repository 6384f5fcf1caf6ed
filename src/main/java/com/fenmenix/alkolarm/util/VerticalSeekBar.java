/*
 * Draws and drives a stock SeekBar standing on end: sizes are swapped on their way into the
 * superclass, drawing is turned a quarter turn, and touches become progress from the finger's
 * height.
 */
package com.fenmenix.alkolarm.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright: the bottom is 0 and the top is the maximum.
 */
public class VerticalSeekBar extends SeekBar {
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass takes the height as its width, so its track runs along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The sizes are swapped back after the swapped measure, so the view keeps its upright
        // size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        // The rotation stands the horizontal drawing upright, and the shift moves it back into
        // view with its start at the bottom.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // With max 100 and height 200, a touch at y 50 gives 100 - 25 = 75; a y outside
                // the view is clamped to 0 or max.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(Math.max(0, Math.min(getMax(), progress)));
                // Passes the current size in again so the superclass places the thumb anew for the
                // new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                return true;
        }
        return false;
    }
}
