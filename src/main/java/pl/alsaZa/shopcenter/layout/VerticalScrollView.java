/*
 * A ScrollView that adds up the signed horizontal and vertical drag from touch down to release.
 * When the finger lifts, it reports both totals to a single listener, while scrolling still works
 * as usual. The event carries the x total as its old value and the y total as its new value.
 * addChangeListener replaces any earlier listener.
 */
package pl.alsaZa.shopcenter.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class VerticalScrollView extends ScrollView {

	private float lastX, lastY;
	private float xDistance, yDistance;

	
	   /** notifies listener on change in contents and passes this object. */
    private void notifyListeners() {
    	if (listener != null) {
    		listener.propertyChange(new PropertyChangeEvent(this, "change", xDistance, yDistance));
    	}
    }
    
    public void addChangeListener(PropertyChangeListener l) {
    	listener = l;
    }

    private PropertyChangeListener listener;
	
	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDistance = 0;
			xDistance = 0;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			// Totals are signed sums of the deltas between move events. For example, y going 100,
			// 160, 140 gives +40, so dragging back cancels out.
			xDistance += (curX - lastX);
			yDistance += (curY - lastY);
			lastX = curX;
			lastY = curY;
			break;
		case MotionEvent.ACTION_UP:
			notifyListeners(); 
			break;
		}
		// If the scroll view throws IllegalArgumentException, the event is still reported as
		// handled.
		boolean handled = true;
		try {
			handled = super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
		}
		
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
}
