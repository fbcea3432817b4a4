/*
 * Loads menu data page by page via GenericCallback. getPage sends the request for the current
 * page, and saveData stores each answer under the request's event slug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMenu;
import net.lanranor.database.model.ralf.RequestJson;

public class MenuCallback extends GenericCallback<RawMenu> {

    public MenuCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // The shared RequestParams supply the page number that GenericCallback increments between
        // calls.
        mParams.request.responseMenu(mParams.type, mParams.lastUpdate, mParams.language, mParams.source,
                mParams.page, mParams.rpp, MenuCallback.this);
    }

    @Override
    protected void saveData(RequestJson<RawMenu> json) {
        InsertionContentManager.manageMenu(json, mParams.eventSlug);
    }
}
