/*
 * Fetches the user's mails through GenericCallback, filtered by the request's filter and
 * last-update time, and stores each returned page under the event slug. Its finish step sends only
 * a "MESSAGE_REQUEST_DONE" broadcast carrying the inherited mSucceeded flag.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RequestJson;

public class MailCallback extends GenericCallback<RawMail> {

	public MailCallback(RequestParams params) {
		super(params);
	}

	@Override
	protected void getPage() {

        mParams.request.responseMail(mParams.userId, mParams.filter,
                mParams.lastUpdate, mParams.source, mParams.page, mParams.rpp,
                MailCallback.this);
	}

	@Override
    protected void saveData(RequestJson<RawMail> json) {
        InsertionContentManager.manageMails(json, mParams.eventSlug);
	}

    /**
     * This replaces the parent's finish handling instead of extending it. Super is not called, so
     * only "MESSAGE_REQUEST_DONE" with the request's success is broadcast.
     */
    @Override
    protected void sendFinishedStatus() {
        Intent localIntent = new Intent("MESSAGE_REQUEST_DONE");
        // Receivers read "success" as a boolean to tell a completed fetch from a failed one.
        localIntent.putExtra("success", mSucceeded);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }
}
