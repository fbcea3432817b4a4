package net.lanranor.util;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;

/**
 * Texts, flags, colours, lists and icons of an event. A value the server sent for the event (meta
 * rows of mode 'app', read by resource name) wins over the bundled resource of the same name.
 * Strings and lists are never null, and icon ids always name a drawable.
 */
public class ResourceManager {

	private static final String TYPE_MAIN_MENU = "main_menu";

	public static String getString(int resId) {
		return getString(resId, AppgradeApplication.getCurrentEventSlug());
	}

	public static String getString(int resId, String eventSlug) {
		Resources resources = getResources();
		String value = retrieveOverride(resources.getResourceEntryName(resId), eventSlug);
		if (!TextUtils.isEmpty(value)) {
			return value;
		}
		return resources.getString(resId);
	}

	/**
	 * By resource name, e.g. "exhibitor_detail". "" when neither the server nor the app has it.
	 */
	public static String getString(String name) {
		return getString(name, AppgradeApplication.getCurrentEventSlug());
	}

	private static String getString(String name, String eventSlug) {
		String value = retrieveOverride(name, eventSlug);
		if (!TextUtils.isEmpty(value)) {
			return value;
		}
		int id = getIdentifier(name, "string");
		return id != 0 ? getResources().getString(id) : "";
	}

	/**
	 * "1" or "true" is on; a missing flag is off.
	 */
	public static boolean getFlag(String key) {
		return getFlag(key, AppgradeApplication.getCurrentEventSlug());
	}

	public static boolean getFlag(String key, String eventSlug) {
		String value = getString(key, eventSlug);
		if (TextUtils.isEmpty(value)) {
			int id = getIdentifier(key, "bool");
			return id != 0 && getResources().getBoolean(id);
		}
		return value.trim().equals("1") || value.trim().equalsIgnoreCase("true");
	}

	/**
	 * A screen title: the label of the menu row whose link is the resource name, else the string.
	 */
	public static String getTitle(int resId) {
		String label = retrieveMenuLabel(getResources().getResourceEntryName(resId), AppgradeApplication.getCurrentEventSlug());
		if (!TextUtils.isEmpty(label)) {
			return label;
		}
		return getString(resId);
	}

	public static String getTitle(String name) {
		return getTitle(name, AppgradeApplication.getCurrentEventSlug());
	}

	public static String getTitle(String name, String eventSlug) {
		String label = retrieveMenuLabel(name, eventSlug);
		if (!TextUtils.isEmpty(label)) {
			return label;
		}
		String value = getString(name, eventSlug);
		return !TextUtils.isEmpty(value) ? value : name;
	}

	public static int getColor(int colorResId) {
		Resources resources = getResources();
		String value = retrieveOverride(resources.getResourceEntryName(colorResId), AppgradeApplication.getCurrentEventSlug());
		if (!TextUtils.isEmpty(value)) {
			value = value.trim();
			try {
				return Color.parseColor(value.startsWith("#") ? value : "#" + value);
			} catch (IllegalArgumentException ignored) {
				// not a colour: the bundled one is used
			}
		}
		return resources.getColor(colorResId);
	}

	/**
	 * A comma list, e.g. "name,email". The list is a new modifiable one, empty when unset.
	 */
	public static List<String> getConfigList(String key) {
		return getConfigList(key, AppgradeApplication.getCurrentEventSlug());
	}

	public static List<String> getConfigList(String key, String eventSlug) {
		List<String> list = new ArrayList<>();
		for (String item : getString(key, eventSlug).split(",")) {
			if (!TextUtils.isEmpty(item.trim())) {
				list.add(item.trim());
			}
		}
		return list;
	}

	/**
	 * The types an alias stands for, as a quoted SQL list, e.g. "news,person_post" gives
	 * "'news','person_post'". "" when the alias is unset.
	 */
	public static String getAlias(String key) {
		StringBuilder types = new StringBuilder();
		for (String item : getConfigList(key)) {
			String type = item.replaceAll("^['\"]+|['\"]+$", "").replace("'", "''");
			if (types.length() > 0) {
				types.append(",");
			}
			types.append("'").append(type).append("'");
		}
		return types.toString();
	}

	public static int getDetailIcon(String type) {
		return getDrawableIdByName("icon_" + type);
	}

	public static int getHomeButtonIcon(String link) {
		return getDrawableIdByName("icon_" + link);
	}

	/**
	 * The drawable of that name, or a default icon when the app has none.
	 */
	public static int getDrawableIdByName(String name) {
		int id = getIdentifier(name, "drawable");
		return id != 0 ? id : R.drawable.icon_default;
	}

	private static String retrieveOverride(String name, String eventSlug) {
		return AppgradeDatabase.getInstance().retrieveResource(name, eventSlug);
	}

	private static String retrieveMenuLabel(String link, String eventSlug) {
		String label = "";
		AppgradeDatabase.getInstance();
		Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT name, info FROM menu WHERE link = ? AND event_slug = ?"
				+ " ORDER BY CASE WHEN type = ? THEN 0 ELSE 1 END, sort LIMIT 1", new String[]{link, eventSlug, TYPE_MAIN_MENU});
		if (cursor.moveToFirst()) {
			label = cursor.getString(cursor.getColumnIndex("info"));
			if (TextUtils.isEmpty(label)) {
				label = cursor.getString(cursor.getColumnIndex("name"));
			}
		}
		cursor.close();
		return label;
	}

	private static int getIdentifier(String name, String type) {
		// getIdentifier reads a name of digits (an id given as a link) as a resource id itself.
		if (TextUtils.isEmpty(name) || Character.isDigit(name.charAt(0))) {
			return 0;
		}
		Context context = AppgradeApplication.getContext();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private static Resources getResources() {
		return AppgradeApplication.getContext().getResources();
	}
}
