/*
 * Fetches meta configuration through GenericCallback. The paging and one-retry logic live there,
 * and this class only issues the request and passes each page to the meta insert routine.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawConfig;
import net.lanranor.database.model.ralf.RequestJson;

public class MetaCallback extends GenericCallback<RawConfig> {

    public MetaCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // Answers come back to this same instance, so state persists across pages.
        mParams.request.responseMeta(mParams.type, mParams.lastUpdate, mParams.language, mParams.source,
                mParams.page, mParams.rpp, MetaCallback.this);
    }

    @Override
    protected void saveData(RequestJson<RawConfig> json) {
        InsertionContentManager.manageMeta(json, mParams.eventSlug);
    }
}
