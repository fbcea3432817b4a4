/*
 * Plugs the advertisement request into GenericCallback's paging: it sends the request for the
 * current page and hands each received page to the advertisement insert routine. The shared
 * RequestParams carry page, retry and last-update state between calls.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawAdvertisement;
import net.lanranor.database.model.ralf.RequestJson;

public class AdvertisementCallback extends GenericCallback<RawAdvertisement> {

    public AdvertisementCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // Passing this callback makes each page's answer return to GenericCallback, which advances
        // the page or retries.
        mParams.request.responseAdvertisement(mParams.type, mParams.lastUpdate, mParams.language, mParams.source,
                mParams.page, mParams.rpp, AdvertisementCallback.this);
    }

    @Override
    protected void saveData(RequestJson<RawAdvertisement> json) {
        // Rows are stored under the request's event slug.
        InsertionContentManager.manageAdvertisement(json, mParams.eventSlug);
    }
}
