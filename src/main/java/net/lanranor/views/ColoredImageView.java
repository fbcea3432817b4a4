package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.lanranor.AppgradeApplication;
import net.lanranor.util.BitmapUtils;

/**
 * An icon painted in the event's list section colour (callers may repaint it, e.g. alarm on).
 */
public class ColoredImageView extends ImageView {

	public ColoredImageView(Context context) {
		super(context);
		init();
	}

	public ColoredImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColoredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		BitmapUtils.applyColor(this, AppgradeApplication.listSectionColor);
	}
}
