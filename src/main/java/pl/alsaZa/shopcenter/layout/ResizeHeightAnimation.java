/*
 * Animates a view's layout height between a collapsed value and a full value, both captured when
 * the animation is built. The full height is the view's own height, and the collapsed height is
 * that of the plan_brought_by image inside it. When visibility is true the view grows from
 * collapsed to full, and when false it shrinks back. changeVisibility flips the direction for the
 * next run, and each frame writes the new height into the layout params and requests layout.
 */
package pl.alsaZa.shopcenter.layout;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import pl.alsaZa.shopcenter.R;

public class ResizeHeightAnimation extends Animation {

    private Boolean visibility = true;
    private AnimationView animation;

    /**
     * Heights come from getHeight, which is 0 before the view has been laid out, so this needs to
     * be built after layout.
     */
    public ResizeHeightAnimation(View v) {
        animation = new AnimationView(v);
        ImageView img = (ImageView) v.findViewById(R.id.plan_brought_by);
        // collapsed height equals the height of the image inside the view
        animation.setSmallHeight(img.getHeight());
        setVisibility(true);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int newHeight = 0;
        if(!getVisibility()) {
            // Linear interpolation: with collapsed 40 and full 200, shrinking at t=0.25 gives 200
            // + (int)(-160*0.25) = 160, and growing at the same t gives 40 + 40 = 80.
            newHeight = animation.getMaxHeight() + (int) ((animation.getSmallHeight() - animation.getMaxHeight()) * interpolatedTime);
        } else {
            newHeight = animation.getSmallHeight() + (int) ((animation.getMaxHeight() - animation.getSmallHeight()) * interpolatedTime);
        }

        animation.getView().getLayoutParams().height = newHeight;
        animation.getView().requestLayout();

    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    public Boolean getVisibility(){
        return visibility;
    }

    public void setVisibility(Boolean bool) {
        this.visibility = bool;
    }
    
    public void changeVisibility(){
    	this.visibility = !(this.visibility);
    }

    private class AnimationView {

        private View view;
        private int maxHeight;
        private int smallHeight;

        public AnimationView(View v) {
            setView(v);
            setMaxHeight(v.getHeight());
            // Default collapsed height, which the outer constructor overwrites with the image
            // height.
            setSmallHeight(30);
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public int getMaxHeight(){
            return maxHeight;
        }

        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
        }

        public int getSmallHeight(){
            return smallHeight;
        }

        public void setSmallHeight(int smallHeight) {
            this.smallHeight = smallHeight;
        }
    }
}
