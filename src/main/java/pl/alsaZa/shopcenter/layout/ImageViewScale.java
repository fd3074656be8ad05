/*
 * An ImageView whose setImageBitmap rescales any bitmap to the screen width, keeping its aspect
 * ratio, before showing it.
 */
package pl.alsaZa.shopcenter.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewScale extends ImageView {

	public ImageViewScale(Context context) {
		super(context);
		
		this.setScaleType(ScaleType.MATRIX);
	}
	
	public ImageViewScale(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setScaleType(ScaleType.MATRIX);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		float screenWidth = getResources().getDisplayMetrics().widthPixels;
		
		int ih = bm.getHeight();
		int iw = bm.getWidth();
		
		// For example, a 720x400 bitmap on a 1440-pixel screen gets factor 2 and is shown as
		// 1440x800.
		float scaleFactor = screenWidth/iw;
		
		super.setImageBitmap(Bitmap.createScaledBitmap(bm, (int) (iw * scaleFactor), (int) (ih * scaleFactor), true));
		
	}
}
