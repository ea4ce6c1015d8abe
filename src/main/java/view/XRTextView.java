/*
 * TextView with two setters that bundle styling calls: setTe applies colour, pixel size, equal
 * left and right padding and letter spacing at once, and setSpacing changes only the line
 * multiplier.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView for long Chinese text: setTe sets its colour, its size in pixels, the padding on each
 * side in pixels and the letter spacing in ems; setSpacing sets the line-spacing multiplier.
 */
public class XRTextView extends TextView {

	public XRTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTe(int color, float textSize, float sidePadding, float letterSpacing) {
		setTextColor(color);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// Floats are truncated, e.g. 12.9 gives 12 pixels; top and bottom padding are kept.
		setPadding((int) sidePadding, getPaddingTop(), (int) sidePadding, getPaddingBottom());
		setLetterSpacing(letterSpacing);
	}

	public void setSpacing(float multiplier) {
		// Passing the current extra spacing back keeps it unchanged, so only the multiplier moves.
		setLineSpacing(getLineSpacingExtra(), multiplier);
	}
}
