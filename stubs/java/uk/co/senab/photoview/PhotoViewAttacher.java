// Stand-in for PhotoView's PhotoViewAttacher: here only the tap listener types that PhotoView calls.
package uk.co.senab.photoview;

import android.view.MotionEvent;
import android.view.View;

/** Listener types of PhotoView; the zoom and tap handling itself lives in PhotoView. */
public final class PhotoViewAttacher {

	/**
	 * The library's listener has only onPhotoTap(View, float, float); onTouchStart and the event
	 * argument are added here.
	 */
	public interface OnPhotoTapListener {

		/** Called on every touch down on the view. */
		void onTouchStart();

		/**
		 * A tap on the image: x and y are its position within the drawable, 0..1 from the left and
		 * top edges; e is the tap event in view coordinates.
		 */
		void onPhotoTap(View view, float x, float y, MotionEvent e);
	}

	public interface OnViewTapListener {

		/** A tap outside the image, or any tap when no photo tap listener is set; view coordinates. */
		void onViewTap(View view, float x, float y);
	}
}
