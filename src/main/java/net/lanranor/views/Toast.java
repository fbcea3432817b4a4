package net.lanranor.views;

import android.content.Context;

import net.lanranor.AppgradeApplication;

/**
 * The app's toasts. A screen that has already left its activity still gets its toast, through the
 * application context.
 */
public class Toast {

	public static android.widget.Toast makeText(Context context, CharSequence text, int duration) {
		return android.widget.Toast.makeText(context != null ? context : AppgradeApplication.getContext(), text, duration);
	}
}
