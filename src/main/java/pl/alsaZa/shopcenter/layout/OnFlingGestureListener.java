/*
 * Feeds every touch event to a GestureDetector built on first use, whose callbacks call the
 * abstract methods, and uses the flung flag to decide what the view itself receives. Subclasses
 * implement the four directions and onClick. A fling needs at least 50 pixels of travel and 100
 * pixels per second of speed on its dominant axis.
 */
package pl.alsaZa.shopcenter.layout;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns a fling into the callback named after the finger's movement
 * (onRightToLeft for a finger moving leftwards) and a single tap into onClick(). A view that is
 * not clickable gets the whole gesture; a clickable view still handles the touch itself, so its
 * own click listener runs on a tap too (but not on a fling).
 */
public abstract class OnFlingGestureListener implements View.OnTouchListener {
	private static final int MIN_DISTANCE = 50;
	private static final int MIN_VELOCITY = 100;

	private GestureDetector detector;
	private boolean flung;

	public abstract void onRightToLeft();

	public abstract void onLeftToRight();

	public abstract void onBottomToTop();

	public abstract void onTopToBottom();

	public abstract void onClick();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Built on the first touch, because subclasses are created before any Context exists.
		if (detector == null)
			detector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					onClick();
					return true;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// e1 can be null when the detector did not see the down event, leaving no
					// start point to measure from.
					if (e1 == null)
						return false;
					float dx = e2.getX() - e1.getX();
					float dy = e2.getY() - e1.getY();
					// The dominant axis decides; a short or slow move is no fling.
					if (Math.abs(dx) > Math.abs(dy)) {
						// Example: dx = -80, dy = 20, velocityX = -500 is horizontal, long and
						// fast enough, so onRightToLeft runs; dx = -40 would be too short and
						// return false.
						if (Math.abs(dx) < MIN_DISTANCE || Math.abs(velocityX) < MIN_VELOCITY)
							return false;
						if (dx < 0)
							onRightToLeft();
						else
							onLeftToRight();
					} else {
						if (Math.abs(dy) < MIN_DISTANCE || Math.abs(velocityY) < MIN_VELOCITY)
							return false;
						if (dy < 0)
							onBottomToTop();
						else
							onTopToBottom();
					}
					flung = true;
					return true;
				}
			});
		// Reset before each event, so the flag reports only a fling detected on this event, which
		// ends the gesture.
		flung = false;
		detector.onTouchEvent(event);
		// Returning true consumes the event, so a view that is not clickable never handles the
		// touch itself.
		if (!v.isClickable())
			return true;
		if (flung) {
			// A fling is no tap: the view's own press is cancelled, so its click listener stays quiet.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			v.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		// false lets the view process the event normally, with its press state and its own click
		// listener.
		return false;
	}
}
