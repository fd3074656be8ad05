// Stand-in for the PhotoView widget: an ImageView with pinch/double-tap zoom and tap callbacks.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows its drawable fitted to the centre of the view. When zoomable, pinching and double taps
 * zoom (1x to 4x) and dragging pans the zoomed image. Taps are confirmed single taps (the double
 * tap timeout must pass) and are mapped back through the image matrix to the drawable.
 */
public class PhotoView extends ImageView {

	/**
	 * The library caps zoom at 3x by default and steps double taps through a middle scale; here
	 * the cap is 4x and a double tap goes from 1x to 2x, or back to 1x when zoomed.
	 */
	private static final float MAX_SCALE = 4;

	private final Matrix mMatrix = new Matrix();
	private final GestureDetector mGestures;
	private final ScaleGestureDetector mScaler;
	private float mScale = 1, mDx, mDy;
	/**
	 * False until setZoomable(true), so a new view does not zoom; in the library, zoom is on by
	 * default.
	 */
	private boolean mZoomable;
	private PhotoViewAttacher.OnPhotoTapListener mPhotoTapListener;
	private PhotoViewAttacher.OnViewTapListener mViewTapListener;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (mZoomable && !mScaler.isInProgress()) {
					mDx -= dx;
					mDy -= dy;
					apply();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mZoomable)
					zoom(mScale > 1 ? 1 / mScale : 2, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				tap(e);
				return true;
			}
		});
		mScaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (mZoomable)
					zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	/** null removes the listener. */
	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/** Turning zoom off also returns to the fitted image. */
	public void setZoomable(boolean zoomable) {
		mZoomable = zoomable;
		if (!zoomable)
			reset();
	}

	/** Shows the drawable with that resource id. */
	public void setData(int drawableResId, Context context) {
		setImageDrawable(context.getDrawable(drawableResId));
	}

	/** Height of the shown image in view pixels as displayed now; 0 without an image. */
	public float getHeightByImage() {
		RectF rect = displayRect();
		return rect == null ? 0 : rect.height();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The ImageView constructor calls this before this class's fields exist.
		if (mMatrix != null)
			reset();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mPhotoTapListener != null)
			mPhotoTapListener.onTouchStart();
		mScaler.onTouchEvent(event);
		mGestures.onTouchEvent(event);
		return true;
	}

	private void reset() {
		mScale = 1;
		mDx = 0;
		mDy = 0;
		apply();
	}

	/** Scales by factor around the focus point (view pixels), kept within 1x..4x. */
	private void zoom(float factor, float focusX, float focusY) {
		// Jumps straight to the new scale, where the library animates double-tap zoom.
		float scale = Math.max(1, Math.min(MAX_SCALE, mScale * factor));
		factor = scale / mScale;
		mScale = scale;
		mDx = focusX + (mDx - focusX) * factor;
		mDy = focusY + (mDy - focusY) * factor;
		apply();
	}

	/**
	 * Builds fit-centre, then zoom, then pan, and shifts the pan so that the image stays centred
	 * where it is smaller than the view and covers the view where it is larger.
	 */
	private void apply() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0)
			return;
		RectF view = new RectF(0, 0, getWidth(), getHeight());
		mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), view,
				Matrix.ScaleToFit.CENTER);
		mMatrix.postScale(mScale, mScale);
		mMatrix.postTranslate(mDx, mDy);
		RectF rect = displayRect();
		float shiftX = shift(rect.left, rect.right, view.right);
		float shiftY = shift(rect.top, rect.bottom, view.bottom);
		mDx += shiftX;
		mDy += shiftY;
		mMatrix.postTranslate(shiftX, shiftY);
		setImageMatrix(mMatrix);
	}

	private static float shift(float start, float end, float size) {
		if (end - start <= size)
			return (size - end - start) / 2;
		if (start > 0)
			return -start;
		return end < size ? size - end : 0;
	}

	/** The drawable's bounds in view pixels, or null without an image. */
	private RectF displayRect() {
		Drawable d = getDrawable();
		if (d == null)
			return null;
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	private void tap(MotionEvent e) {
		RectF rect = displayRect();
		if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
			mPhotoTapListener.onPhotoTap(this, (e.getX() - rect.left) / rect.width(),
					(e.getY() - rect.top) / rect.height(), e);
		} else if (mViewTapListener != null) {
			mViewTapListener.onViewTap(this, e.getX(), e.getY());
		}
	}
}
