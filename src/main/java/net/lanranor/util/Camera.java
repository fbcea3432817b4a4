package net.lanranor.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

import net.lanranor.AppgradeApplication;

/**
 * Takes a photo with the camera app into sPhotoFolder + name + ".jpg"; the result comes back to the
 * fragment with request code 100.
 */
public class Camera {

	public static final int REQUEST_CODE = 100;

	/**
	 * The folder photos are saved in, ending in "/".
	 */
	public static String sPhotoFolder = photoFolder();

	public static void start(Fragment fragment, String name) {
		File file = new File(sPhotoFolder + name + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		fragment.startActivityForResult(intent, REQUEST_CODE);
	}

	private static String photoFolder() {
		File folder = AppgradeApplication.getContext().getExternalFilesDir(null);
		if (folder == null) {
			folder = AppgradeApplication.getContext().getFilesDir();
		}
		return folder.getAbsolutePath() + "/";
	}
}
