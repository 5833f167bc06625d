/*
 * Passes touch events through a GestureDetector that calls back into this class. This class turns
 * flings into swipe directions and forwards double taps to the listener. The activity must hand
 * its own touch events to onTouchEvent, or nothing is detected.
 */
package com.belneren.horsemarket;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches an activity is fed into swipes (1 up, 2 down, 3 left, 4 right) and double
 * taps for its listener.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	public static final int SWIPE_UP = 1;
	public static final int SWIPE_DOWN = 2;
	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;

	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MIN_VELOCITY = 100;

	public interface SimpleGestureListener {
		void onSwipe(int direction);
		void onDoubleTap();
	}

	private final GestureDetector mDetector;
	private final SimpleGestureListener mListener;

	public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
		mDetector = new GestureDetector(context, this);
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling with no start event cannot be measured and is not claimed.
		if (e1 == null) {
			return false;
		}
		// The larger displacement picks the axis, and a tie counts as horizontal. For example, dx
		// -150, dy 30 and velocityX -400 give SWIPE_LEFT, while a dx of 80 is under 100 and is
		// ignored.
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();

		if (Math.abs(dx) >= Math.abs(dy)) {
			if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_MIN_VELOCITY) {
				return false;
			}
			mListener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
		} else {
			if (Math.abs(dy) < SWIPE_MIN_DISTANCE || Math.abs(velocityY) < SWIPE_MIN_VELOCITY) {
				return false;
			}
			mListener.onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		mListener.onDoubleTap();
		return true;
	}
}
