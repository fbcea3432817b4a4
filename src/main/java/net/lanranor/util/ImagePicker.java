package net.lanranor.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import net.lanranor.R;

/**
 * Lets the user pick a photo from the gallery or take one with the camera.
 */
public class ImagePicker {

	private static final int MAX_SIZE = 1024;

	public static Intent getPickImageIntent(Activity activity) {
		Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		Intent chooser = Intent.createChooser(pickIntent, ResourceManager.getString(R.string.shell_pick_image));
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});
		return chooser;
	}

	/**
	 * The picked photo (scaled to at most 1024 px a side) or the camera's picture; null when the
	 * user cancelled or nothing could be read.
	 */
	public static Bitmap getImageFromResult(Activity activity, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return null;
		}

		Uri uri = data.getData();
		if (uri != null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				InputStream bounds = activity.getContentResolver().openInputStream(uri);
				BitmapFactory.decodeStream(bounds, null, options);
				bounds.close();

				options.inSampleSize = BitmapUtils.calculateInSampleSize(options.outWidth, options.outHeight, MAX_SIZE, MAX_SIZE);
				options.inJustDecodeBounds = false;
				InputStream image = activity.getContentResolver().openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(image, null, options);
				image.close();
				return bitmap;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		// The camera without an output file returns a small picture in "data".
		if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
			return (Bitmap) data.getExtras().get("data");
		}
		return null;
	}
}
