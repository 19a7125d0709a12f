package com.obromex.mobile.animalsoundsgame;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a fling into one of four directions and hands it to onSwipe.
 */
public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {

    public enum Direction { up, down, left, right }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Screen y grows downwards, so it is negated to get the usual angle: 0 is right, 90 up.
        double angle = Math.toDegrees(Math.atan2(e1.getY() - e2.getY(), e2.getX() - e1.getX()));
        if (angle < 0) {
            angle += 360;
        }
        Direction direction;
        if (angle >= 45 && angle < 135) {
            direction = Direction.up;
        } else if (angle >= 135 && angle < 225) {
            direction = Direction.left;
        } else if (angle >= 225 && angle < 315) {
            direction = Direction.down;
        } else {
            direction = Direction.right;
        }
        return onSwipe(direction);
    }

    /** Subclasses act on the swipe here; returns whether it was handled. */
    public boolean onSwipe(Direction direction) {
        return false;
    }
}
