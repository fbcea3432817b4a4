/*
 * Draws the image through a circular clip centred in the view. The circle's diameter equals the
 * shorter side, so anything outside it stays transparent.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A person's photo cut to a circle.
 */
public class PersonCircleImageView extends ImageView {

	/**
	 * Reused on every draw so that no path is allocated per frame.
	 */
	private final Path mClip = new Path();

	public PersonCircleImageView(Context context) {
		super(context);
	}

	public PersonCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PersonCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		mClip.reset();
		mClip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		// save and restore bracket the clip, so it does not affect anything drawn after this
		// view's content.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
