/*
 * A TextView that replaces its typeface with the font at "fonts/Lato-Bol.ttf", which is the same
 * asset LatoBold uses.
 */
package pl.alsaZa.shopcenter.layout.text_view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import pl.alsaZa.shopcenter.Global;

public class LatoBlo extends TextView {
    public LatoBlo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LatoBlo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LatoBlo(Context context) {
        super(context);
        init(context);
    }

    /**
     * All three constructors call this after the superclass constructor, so the font applies
     * whether the view is inflated from XML or created in code.
     */
    private void init(Context context) {
        Typeface tf = Global.getFont("fonts/Lato-Bol.ttf", context);
        setTypeface(tf);
    }

}
