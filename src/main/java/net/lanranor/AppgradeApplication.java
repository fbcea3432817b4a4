package net.lanranor;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.lanranor.util.ResourceManager;

/**
 * Holds the application context, the slug of the event on screen and the event colours.
 */
public class AppgradeApplication extends Application {

	private static Context sContext;
	private static String sCurrentEventSlug;

	/**
	 * Event colours. They change when another event is opened or the server overrides them, so
	 * they are not final.
	 */
	public static int mainColor;
	public static int listSectionColor;
	public static int disabledColor;
	public static int buttonColor;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(sContext));

		sCurrentEventSlug = getAppEventSlug();
		loadColors();
	}

	public static Context getContext() {
		return sContext;
	}

	/**
	 * The slug of the event on screen. It names the preferences file and filters every query, so
	 * it is never null: it starts as the app's own event.
	 */
	public static String getCurrentEventSlug() {
		if (sCurrentEventSlug == null) {
			sCurrentEventSlug = getAppEventSlug();
		}
		return sCurrentEventSlug;
	}

	public static void setCurrentEventSlug(String slug) {
		sCurrentEventSlug = slug;
	}

	/**
	 * The app's main event. A current slug that differs from it means a sub-event is open.
	 */
	public static String getAppEventSlug() {
		return sContext.getString(R.string.app_event_slug);
	}

	/**
	 * Reads the four colours of the current event: server override first, bundled colour else.
	 */
	public static void loadColors() {
		mainColor = ResourceManager.getColor(R.color.main_color);
		listSectionColor = ResourceManager.getColor(R.color.list_section_color);
		disabledColor = ResourceManager.getColor(R.color.disabled_color);
		buttonColor = ResourceManager.getColor(R.color.button_color);
	}
}
