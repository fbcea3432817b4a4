package net.lanranor.navigationmanager;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Entity;

/**
 * Opens a screen in the activity's content frame: a detail screen by mode and id, or a list screen
 * by mode and link (menu rows, home buttons, entries that point somewhere).
 */
public class NavigationManager {

	/**
	 * Nothing opens when DetailFragmentManager declines (unknown mode, no data, login dialog).
	 */
	public static void open(BaseActivity baseActivity, String mode, long id) {
		if (TextUtils.isEmpty(mode)) {
			return;
		}
		Fragment fragment = DetailFragmentManager.open(baseActivity, mode, id);
		if (fragment != null) {
			baseActivity.switchContent(fragment);
		}
	}

	/**
	 * Mode "url" opens the link in the browser; any other mode opens its list screen.
	 */
	public static void open(BaseActivity baseActivity, String mode, String link) {
		if (TextUtils.isEmpty(mode)) {
			return;
		}
		if (Entity.MODE_URL.equals(mode)) {
			if (!TextUtils.isEmpty(link)) {
				baseActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			}
			return;
		}
		baseActivity.switchContent(ListFragmentManager.open(mode, link == null ? "" : link));
	}
}
