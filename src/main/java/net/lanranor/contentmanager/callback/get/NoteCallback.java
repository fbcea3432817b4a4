/*
 * Reads notes through GenericCallback's paging and stores each page with the note insert routine
 * under the event slug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawNote;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Reads the user's notes back from the server (last step of NoteManager's sync).
 */
public class NoteCallback extends GenericCallback<RawNote> {

    public NoteCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // Unlike the other list callbacks, the request is keyed by userId and sends neither type
        // nor language. The page, page size and last update still come from the shared
        // RequestParams.
        mParams.request.responseNote(mParams.userId, mParams.lastUpdate, mParams.source,
                mParams.page, mParams.rpp, NoteCallback.this);
    }

    @Override
    protected void saveData(RequestJson<RawNote> json) {
        InsertionContentManager.manageNotes(json, mParams.eventSlug);
    }
}
