package net.lanranor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.lanranor.AppgradeApplication;

public class BitmapUtils {

	/**
	 * Paints the image in one colour (a colour value, not a resource id).
	 */
	public static void applyColor(ImageView imageView, int color) {
		imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Paints the text view's compound drawables in the colour of that colour resource.
	 */
	public static void tintCompoundDrawables(TextView textView, int colorResId) {
		int color = ResourceManager.getColor(colorResId);
		for (Drawable drawable : textView.getCompoundDrawables()) {
			if (drawable != null) {
				drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
			}
		}
	}

	/**
	 * Writes the bitmap as a PNG file in the cache folder, for an upload.
	 */
	public static File bitmapToFile(Bitmap bitmap) {
		File file = new File(AppgradeApplication.getContext().getCacheDir(), "upload_" + System.currentTimeMillis() + ".png");
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ignored) {
				}
			}
		}
		return file;
	}

	/**
	 * Decodes an image file no larger than needed for reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (reqWidth > 0 && reqHeight > 0 && (width / (inSampleSize * 2)) >= reqWidth && (height / (inSampleSize * 2)) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
