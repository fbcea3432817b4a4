/*
 * Each constructor passes its arguments to the platform button and then clears the background.
 * Buttons inflated from XML and buttons made in code therefore look the same.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * A button without background or border: only its text shows.
 */
public class BorderLessButton extends android.widget.Button {

	public BorderLessButton(Context context) {
		super(context);
		init();
	}

	public BorderLessButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BorderLessButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// A flat colour replaces the whole background drawable, including its pressed look.
		setBackgroundColor(Color.TRANSPARENT);
	}
}
