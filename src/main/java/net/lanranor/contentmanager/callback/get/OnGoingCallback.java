package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Loads ongoing items via GenericCallback. Each request uses the shared paging fields, and each
 * received page is passed to the ongoing insert routine for the event slug.
 */
public class OnGoingCallback extends GenericCallback<RawOnGoing> {

    public OnGoingCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // This instance handles every answer, so GenericCallback can request the next page or
        // retry.
        mParams.request.responseOnGoing(mParams.type, mParams.lastUpdate, mParams.language, mParams.source,
                mParams.page, mParams.rpp, OnGoingCallback.this);
    }

    @Override
    protected void saveData(RequestJson<RawOnGoing> json) {
        InsertionContentManager.manageOnGoing(json, mParams.eventSlug);
    }
}
