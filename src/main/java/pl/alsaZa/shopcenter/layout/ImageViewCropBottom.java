/*
 * An ImageView that, on each layout frame, sizes itself to the screen width and scales its
 * drawable by a matrix from the top-left, so an image taller than the box is cut at the bottom.
 */
package pl.alsaZa.shopcenter.layout;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageViewCropBottom extends ImageView {

	public ImageViewCropBottom(Context context) {
		super(context);
		this.setScaleType(ScaleType.MATRIX);
	}

	public ImageViewCropBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setScaleType(ScaleType.MATRIX);
	}

	@Override
    protected boolean setFrame(int l, int t, int r, int b) {

       /*effectively w==r-l and h==b-t*/
        Matrix matrix = this.getImageMatrix();
                
        if(getDrawable() != null) {
        	float screenWidth = getResources().getDisplayMetrics().widthPixels;
			
			int iw = getDrawable().getIntrinsicWidth();
		
			// iw * scaleFactor equals screenWidth, so the box is square: on a 1080-pixel screen a
			// 540x900 drawable is doubled to 1080x1800, and its lowest 720 pixels fall outside the
			// 1080x1080 box.
			float scaleFactor = screenWidth / iw;
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		            (int) screenWidth,
		            (int) (iw * scaleFactor));
		
		    setLayoutParams(lp);
		
		    matrix.setScale(scaleFactor, scaleFactor);
		    setImageMatrix(matrix);
        }                
        return super.setFrame(l, t, r, b);
   }
}
