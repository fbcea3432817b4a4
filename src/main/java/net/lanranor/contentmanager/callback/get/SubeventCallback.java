/*
 * Loads subevents via GenericCallback's paging and one-retry loop. Each page is written by the
 * subevent insert routine under the event slug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.database.model.ralf.RequestJson;

public class SubeventCallback extends GenericCallback<RawSubevent> {

    public SubeventCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // This callback receives every page's answer, so the base class drives the loop.
        mParams.request.responseSubevent(mParams.type, mParams.lastUpdate, mParams.language, mParams.source,
                mParams.page, mParams.rpp, SubeventCallback.this);
    }

    @Override
    protected void saveData(RequestJson<RawSubevent> json) {
        InsertionContentManager.manageSubevent(json, mParams.eventSlug);
    }
}
