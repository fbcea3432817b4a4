/*
 * Colours the text and its compound icons once, at construction, with the application's list
 * section colour read at that moment.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;

/**
 * A text, and its compound icons, in the event's list section colour.
 */
public class ColoredTextView extends TextView {

	public ColoredTextView(Context context) {
		super(context);
		init();
	}

	public ColoredTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColoredTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		int color = AppgradeApplication.listSectionColor;
		setTextColor(color);
		// Only drawables present by then, such as those given in XML, are tinted; icons set later
		// keep their own colours.
		for (Drawable drawable : getCompoundDrawables()) {
			if (drawable != null) {
				// mutate gives this view its own drawable state, so the filter does not tint other
				// views that share the same resource.
				drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
			}
		}
	}
}
