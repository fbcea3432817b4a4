/*
 * Fetches the user's bookmarks through GenericCallback. getPage requests the page named by
 * mParams.page with mParams.rpp rows, passing this callback as the receiver, and saveData stores
 * each returned page under the event slug. The finish step runs the parent's handling and then
 * broadcasts "BOOKMARK_SAVE".
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawBookmark;
import net.lanranor.database.model.ralf.RequestJson;

public class BookmarkCallback extends GenericCallback<RawBookmark> {

	public BookmarkCallback(RequestParams params) {
		super(params);
	}

	@Override
	protected void getPage() {
        // The filter "type!='comment'" leaves comment-type entries out of the fetched set.
        mParams.request.responseBookmark(mParams.userId, "type!='comment'",
                mParams.lastUpdate, mParams.source, mParams.page, mParams.rpp,
                BookmarkCallback.this);
	}

	@Override
    protected void saveData(RequestJson<RawBookmark> json) {
        InsertionContentManager.manageBookmark(json, mParams.eventSlug);
	}

    @Override
    void sendFinishedStatus() {
        super.sendFinishedStatus();

        // This is sent after super, so listeners hear of the save only once the parent's finish
        // step has run.
        Intent localIntent = new Intent("BOOKMARK_SAVE");
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
