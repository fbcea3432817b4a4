/*
 * Ties category loading to GenericCallback's paging loop. getPage issues the request for
 * mParams.page, and saveData passes each page to the category insert routine scoped to the event
 * slug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RequestJson;

public class CategoryCallback extends GenericCallback<RawCategory> {

    public CategoryCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // The same instance receives every page, so paging state lives in the shared
        // RequestParams.
        mParams.request.responseCategory(mParams.type, mParams.lastUpdate, mParams.language, mParams.source,
                mParams.page, mParams.rpp, CategoryCallback.this);
    }

    @Override
    protected void saveData(RequestJson<RawCategory> json) {
        InsertionContentManager.manageCategory(json, mParams.eventSlug);
    }
}
