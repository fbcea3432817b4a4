package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawProduct;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Loads products through GenericCallback's paging loop. The request is built from the shared
 * RequestParams, and each page goes to the product insert routine for the event slug.
 */
public class ProductCallback extends GenericCallback<RawProduct> {

    public ProductCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // The same instance receives each page, keeping state in the shared params.
        mParams.request.responseProduct(mParams.type, mParams.lastUpdate, mParams.language, mParams.source,
                mParams.page, mParams.rpp, ProductCallback.this);
    }

    @Override
    protected void saveData(RequestJson<RawProduct> json) {
        InsertionContentManager.manageProduct(json, mParams.eventSlug);
    }
}
