/*
 * A TextView that shows its text in the font loaded from the "fonts/Lato-Bol.ttf" asset, and every
 * constructor finishes by calling init.
 */
package pl.alsaZa.shopcenter.layout.text_view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import pl.alsaZa.shopcenter.Global;

public class LatoBold extends TextView {
    public LatoBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LatoBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LatoBold(Context context) {
        super(context);
        init(context);
    }

    /**
     * Because this runs after super, setTypeface overwrites any typeface that the XML attributes
     * or style applied during construction.
     */
    private void init(Context context) {
        Typeface tf = Global.getFont("fonts/Lato-Bol.ttf", context);
        setTypeface(tf);
    }

}
