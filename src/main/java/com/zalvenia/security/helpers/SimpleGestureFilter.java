/*
 * Acts as both the GestureDetector's listener and the caller's entry point. Touches forwarded to
 * onTouchEvent come back through onFling and onDoubleTap. onFling chooses the fling's dominant
 * axis, drops it if it is too short or too slow, and reports a direction code.
 */
package com.zalvenia.security.helpers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns flings into swipe directions for the listener: SWIPE_RIGHT (1), SWIPE_LEFT (2),
 * SWIPE_UP (3), SWIPE_DOWN (4), and reports double taps.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

    public static final int SWIPE_RIGHT = 1;
    public static final int SWIPE_LEFT = 2;
    public static final int SWIPE_UP = 3;
    public static final int SWIPE_DOWN = 4;

    /**
     * Both limits are 100: pixels for the distance, and pixels per second for the velocity that
     * GestureDetector reports.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    public interface SimpleGestureListener {
        void onSwipe(int direction);

        void onDoubleTap();
    }

    private final GestureDetector detector;
    private final SimpleGestureListener listener;

    public SimpleGestureFilter(Context ctx, SimpleGestureListener listener) {
        this.detector = new GestureDetector(ctx, this);
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The starting down event can be null when the detector did not see the start of the
        // gesture; such a fling is not treated as a swipe.
        if (e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // Ties go to the vertical branch. Example: dx 150, dy -40, velocityX 800 gives
        // SWIPE_RIGHT; dx 80 would be dropped as too short.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_MIN_VELOCITY) {
                return false;
            }
            listener.onSwipe(dx > 0 ? SWIPE_RIGHT : SWIPE_LEFT);
        } else {
            if (Math.abs(dy) < SWIPE_MIN_DISTANCE || Math.abs(velocityY) < SWIPE_MIN_VELOCITY) {
                return false;
            }
            // Screen y grows downward, so a negative dy means an upward swipe.
            listener.onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        listener.onDoubleTap();
        return true;
    }
}
