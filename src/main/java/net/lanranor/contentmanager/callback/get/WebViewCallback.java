/*
 * Loads web view content through GenericCallback. getPage requests the current page, and saveData
 * stores each page for the event slug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawWebView;
import net.lanranor.database.model.ralf.RequestJson;

public class WebViewCallback extends GenericCallback<RawWebView> {

    public WebViewCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // The shared RequestParams carry the page number that GenericCallback advances.
        mParams.request.responseWebView(mParams.type, mParams.lastUpdate, mParams.language, mParams.source,
                mParams.page, mParams.rpp, WebViewCallback.this);
    }

    @Override
    protected void saveData(RequestJson<RawWebView> json) {
        InsertionContentManager.manageWebView(json, mParams.eventSlug);
    }
}
