// Stand-in for SuperToolTips' ToolTip: what a balloon shows (a view or a text) and its colour.
package com.haarman.supertooltips;

import android.graphics.Color;
import android.view.View;

/** Built with the with... calls and shown through ToolTipRelativeLayout.showToolTipForView. */
public class ToolTip {

	View contentView;
	String text;
	int color = Color.WHITE;

	/** The balloon shows this view instead of a text. */
	public ToolTip withContentView(View view) {
		contentView = view;
		return this;
	}

	public ToolTip withText(String text) {
		this.text = text;
		return this;
	}

	public ToolTip withColor(int color) {
		this.color = color;
		return this;
	}
}
