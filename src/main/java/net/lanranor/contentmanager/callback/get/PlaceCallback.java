package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPlace;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Loads places page by page via GenericCallback and stores each page under the request's event
 * slug with the place insert routine.
 */
public class PlaceCallback extends GenericCallback<RawPlace> {

    public PlaceCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // Answers return to this callback, which lets the base class continue paging or retry
        // once.
        mParams.request.responsePlace(mParams.type, mParams.lastUpdate, mParams.language, mParams.source,
                mParams.page, mParams.rpp, PlaceCallback.this);
    }

    @Override
    protected void saveData(RequestJson<RawPlace> json) {
        InsertionContentManager.managePlace(json, mParams.eventSlug);
    }
}
