/*
 * Loads hyperlinks through GenericCallback's paging and retry loop. Each page is requested with
 * the shared RequestParams and written by the hyperlink insert routine under the event slug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RequestJson;

public class HyperlinkCallback extends GenericCallback<RawHyperlink> {

    public HyperlinkCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // The callback passed here is this object, so each answer re-enters
        // GenericCallback.success or failure.
        mParams.request.responseHyperlink(mParams.type, mParams.lastUpdate, mParams.language, mParams.source,
                mParams.page, mParams.rpp, HyperlinkCallback.this);
    }

    @Override
    protected void saveData(RequestJson<RawHyperlink> json) {
        InsertionContentManager.manageHyperlink(json, mParams.eventSlug);
    }
}
