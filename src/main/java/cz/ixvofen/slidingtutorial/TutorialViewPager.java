/*
 * Subclasses the support ViewPager so that certain runtime exceptions from touch handling, drawing
 * and child ordering are caught and replaced with a neutral result.
 */
package cz.ixvofen.slidingtutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that swallows exceptions thrown while handling touch events and drawing
 */
public class TutorialViewPager extends ViewPager {
    public TutorialViewPager(Context context) {
        super(context);
    }

    public TutorialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * On IllegalArgumentException the event is reported as not intercepted, so children keep
     * getting the gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A failing touch event is reported as unhandled after printing the stack trace.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (NullPointerException e) {
            // ignored
        }
    }

    /**
     * If the parent's order lookup goes out of range, child index 0 is drawn at this position.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        try {
            return super.getChildDrawingOrder(childCount, i);
        } catch (IndexOutOfBoundsException e) {
            return 0;
        }
    }
}
