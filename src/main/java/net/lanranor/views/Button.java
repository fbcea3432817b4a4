/*
 * Each constructor paints the button in the application's shared button colour, with white text.
 * The colour is read once, at creation, so changing it later leaves existing buttons as they are.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import net.lanranor.AppgradeApplication;

/**
 * A button in the event's button colour, with white text.
 */
public class Button extends android.widget.Button {

	public Button(Context context) {
		super(context);
		init();
	}

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Button(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// The colour comes from a static application field, so it must be set before layouts
		// holding this button are inflated.
		setBackgroundColor(AppgradeApplication.buttonColor);
		setTextColor(Color.WHITE);
	}
}
