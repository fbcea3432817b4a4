/*
 * Saves the single person requested on its own, with no paging, retry or last-update bookkeeping.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Saves the one person read by RequestsManager.getSinglePerson into the given event.
 */
public class SinglePersonCallback implements Callback<RequestJson<RawPerson>> {

    private RequestParams mParams;

    public SinglePersonCallback(RequestParams params) {
        mParams = params;
    }

    /**
     * A failure is dropped: no retry, no broadcast, and nothing is stored.
     */
    @Override
    public void failure(RetrofitError error) {

    }

    @Override
    public void success(RequestJson<RawPerson> json, Response response) {
        // The answer goes through the same person insert routine as PersonCallback, scoped to the
        // request's event slug.
        InsertionContentManager.managePersons(json, mParams.eventSlug);
    }
}
