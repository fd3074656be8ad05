/*
 * A TextView that renders in the light Lato font from "fonts/Lato-Lig.ttf", set once when the view
 * is constructed.
 */
package pl.alsaZa.shopcenter.layout.text_view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import pl.alsaZa.shopcenter.Global;

public class LatoLight extends TextView {
    public LatoLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LatoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LatoLight(Context context) {
        super(context);
        init(context);
    }

    /**
     * The typeface comes from Global.getFont using this view's context, and the view keeps no
     * other state, so a later setTypeface call from outside replaces it.
     */
    private void init(Context context) {
        Typeface tf = Global.getFont("fonts/Lato-Lig.ttf", context);
        setTypeface(tf);
    }

}
