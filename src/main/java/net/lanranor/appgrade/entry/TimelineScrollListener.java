package net.lanranor.appgrade.entry;

import android.widget.AbsListView;

import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.util.ResourceManager;

/**
 * When the timeline stops scrolling, asks the like and comment counts of the visible entries. The
 * index sent with each request is the adapter index (list position minus the headers), which
 * comes back as "position" to EntryFragment's receiver.
 */
public class TimelineScrollListener implements AbsListView.OnScrollListener {

	private final int mHeaderViewsCount;
	private final EntryAdapter mAdapter;

	public TimelineScrollListener(int headerViewsCount, EntryAdapter adapter) {
		mHeaderViewsCount = headerViewsCount;
		mAdapter = adapter;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE) {
			return;
		}
		// Same gate as EntryFragment.getBookmarkCountForFirstItems.
		if (ResourceManager.getFlag("event_login_disable") || !ResourceManager.getFlag("entry_interaction_enable")) {
			return;
		}

		int first = view.getFirstVisiblePosition() - mHeaderViewsCount;
		int last = view.getLastVisiblePosition() - mHeaderViewsCount;

		for (int i = Math.max(first, 0); i <= last && i < mAdapter.getCount(); i++) {
			RequestsManager.getBookmarkCount("entry", mAdapter.getItem(i).getId(), i);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
