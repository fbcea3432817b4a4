package net.lanranor.util;

import android.graphics.Color;

public class ColorUtils {

	/**
	 * The same colour, 20% darker (pressed state).
	 */
	public static int darkenColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.8f;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}
}
