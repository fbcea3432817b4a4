package net.lanranor.util;

import android.graphics.drawable.Drawable;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;

/**
 * Person avatars shown while a photo loads, and when a person has none.
 */
public class Placeholder {

	public static Drawable loadingPersonImage() {
		return AppgradeApplication.getContext().getResources().getDrawable(R.drawable.shell_person_loading);
	}

	public static Drawable emptyPersonImage() {
		return AppgradeApplication.getContext().getResources().getDrawable(R.drawable.shell_person_empty);
	}
}
