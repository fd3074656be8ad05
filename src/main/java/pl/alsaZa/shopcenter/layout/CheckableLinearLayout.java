/*
 * Same checked-state mechanism as CheckableImageView, applied to a layout; because it implements
 * Checkable, a ListView in choice mode can call setChecked on the row.
 */
package pl.alsaZa.shopcenter.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * LinearLayout with a checked state that shows in its drawable state (state_checked); children
 * with android:duplicateParentState follow it.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
	private static final int[] CHECKED_STATE = { android.R.attr.state_checked };
	private boolean checked;

	/**
	 * Only the XML constructor exists, so this layout is created by inflating layout files.
	 */
	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Asks for one more state slot than requested; without it mergeDrawableStates would have
		// no room for state_checked.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (checked)
			mergeDrawableStates(state, CHECKED_STATE);
		return state;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		refreshDrawableState();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
