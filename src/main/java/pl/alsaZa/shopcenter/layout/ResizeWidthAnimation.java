/*
 * Swaps the widths of two views over one animation, with each view moving from its current width
 * to the other's. The view that starts at least as wide is stored as big. The constructor also
 * recolours both views and, for image buttons, swaps the checked and unchecked icons according to
 * which view is wider at the start. Each frame writes both interpolated widths into the layout
 * params, and once big reaches its target the single registered listener is called.
 */
package pl.alsaZa.shopcenter.layout;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;

import java.beans.PropertyChangeListener;

import pl.alsaZa.shopcenter.R;

public class ResizeWidthAnimation extends Animation {

    private AnimationView big;
    private AnimationView small;
    private PropertyChangeListener listener;

    public ResizeWidthAnimation(View small_view, View big_view) {

        // Whichever view is at least as wide goes into big and shrinks to the other's width; the
        // shrinking view gets the first colour and the growing view the second. Equal widths take
        // this branch, and then neither view changes size.
        if(small_view.getWidth() >= big_view.getWidth()) {
            this.big = new AnimationView(small_view, big_view.getWidth());
            this.small = new AnimationView(big_view, small_view.getWidth());
            
            small_view.setBackgroundColor(Color.parseColor("#2c2b2b"));
            big_view.setBackgroundColor(Color.parseColor("#393939"));
            if(big_view instanceof ImageButton){
            	((ImageButton) big_view).setImageResource(R.drawable.home_button_event_checked);
            	((ImageButton) small_view).setImageResource(R.drawable.home_button_discount_unchecked);
            }
        } else {
            this.small = new AnimationView(small_view, big_view.getWidth());
            this.big = new AnimationView(big_view, small_view.getWidth());

            big_view.setBackgroundColor(Color.parseColor("#2c2b2b"));
            small_view.setBackgroundColor(Color.parseColor("#393939"));
            if(big_view instanceof ImageButton){
            	((ImageButton) big_view).setImageResource(R.drawable.home_button_event_unchecked);
            	((ImageButton) small_view).setImageResource(R.drawable.home_button_discount_checked);
            }
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With big going from 300 to 100 and small from 100 to 300, t=0.5 gives 300 +
        // (int)(-200*0.5) = 200 for both. Truncation means big lands exactly on its target only
        // when interpolatedTime reaches 1, for interpolators that stay between 0 and 1.
        int newWidthForBig = big.getStartWidth() + (int) ((big.getTargetWidth() - big.getStartWidth()) * interpolatedTime);
        big.getView().getLayoutParams().width = newWidthForBig;
        big.getView().requestLayout();

        int newWidthForSmall = small.getStartWidth() + (int) ((small.getTargetWidth() - small.getStartWidth()) * interpolatedTime);
        small.getView().getLayoutParams().width = newWidthForSmall;
        small.getView().requestLayout();
        
        // If both views start equally wide, big's start equals its target, so this fires on every
        // frame.
        if(big.getTargetWidth() == newWidthForBig){
        	notifyListeners();
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
    
    private void notifyListeners() {
        if (listener != null) {
            // The listener receives a null event, so the call itself is the only signal it gets.
            listener.propertyChange(null); 
        }
    }
    
    public void addChangeListener(PropertyChangeListener listener) {
        this.listener = listener;
    }

    private class AnimationView {
        private View view;
        private int startWidth;
        private int targetWidth;

        public AnimationView(View v, int targetWidth) {
            setView(v);
            setStartWidth(v.getWidth());
            setTargetWidth(targetWidth);
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public int getTargetWidth() {
            return targetWidth;
        }

        public void setTargetWidth(int targetWidth) {
            this.targetWidth = targetWidth;
        }

        public int getStartWidth(){
            return startWidth;
        }

        public void setStartWidth(int startWidth) {
            this.startWidth = startWidth;
        }
    }
    
}
