package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Loads persons in pages through GenericCallback. getPage requests the current page, and saveData
 * writes it with the person insert routine scoped to the event slug.
 */
public class PersonCallback extends GenericCallback<RawPerson> {

    public PersonCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // Page and page size come from the RequestParams that GenericCallback advances.
        mParams.request.responsePerson(mParams.type, mParams.lastUpdate, mParams.language, mParams.source,
                mParams.page, mParams.rpp, PersonCallback.this);
    }

    @Override
    protected void saveData(RequestJson<RawPerson> json) {
        InsertionContentManager.managePersons(json, mParams.eventSlug);
    }
}
