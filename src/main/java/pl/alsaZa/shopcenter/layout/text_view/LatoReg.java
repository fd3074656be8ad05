/*
 * A TextView that renders in the regular Lato font from "fonts/Lato-Reg.ttf", and all three
 * constructors route through init so both XML inflation and creation in code are covered.
 */
package pl.alsaZa.shopcenter.layout.text_view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import pl.alsaZa.shopcenter.Global;

public class LatoReg extends TextView {
    public LatoReg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LatoReg(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LatoReg(Context context) {
        super(context);
        init(context);
    }

    /**
     * Because this is called after super, the typeface set here overwrites any typeface chosen by
     * style attributes.
     */
    private void init(Context context) {
        Typeface tf = Global.getFont("fonts/Lato-Reg.ttf", context);
        setTypeface(tf);
    }

}
