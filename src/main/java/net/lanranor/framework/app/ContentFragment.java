package net.lanranor.framework.app;

import android.support.v4.app.Fragment;

import net.lanranor.framework.app.analytics.Analytics;

/**
 * Base of every screen shown in the content frame of a BaseActivity.
 */
public class ContentFragment extends Fragment {

	public BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

	protected void trackPage(String pageName) {
		Analytics.sendScreen(pageName);
	}

	/**
	 * The page name tracked each time the screen shows, or null for none.
	 */
	protected String getPageName() {
		return null;
	}

	/**
	 * Reloads the screen's data. The activity calls it when the event data was updated.
	 */
	protected void update() {
	}

	@Override
	public void onResume() {
		super.onResume();
		String pageName = getPageName();
		if (pageName != null) {
			trackPage(pageName);
		}
	}
}
