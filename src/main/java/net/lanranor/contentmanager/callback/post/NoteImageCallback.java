/*
 * Callback of a note's photo upload; on success it flags as synced the attachment rows that belong
 * to that note in the current event.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.graphics.Bitmap;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Attachment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Marks the attachment rows of the note with this server id as synced once its photo is uploaded.
 */
public class NoteImageCallback implements Callback<Attachment> {

    private RequestParams mParams;
    /**
     * This is the note's server id; success matches it against note.ralf_id, not against the local
     * note _id.
     */
    private Long mNoteRalfId;

    public NoteImageCallback(RequestParams params, Long noteRalfId, Bitmap bitmap) {
        mParams = params;
        mNoteRalfId = noteRalfId;
    }

    @Override
    public void failure(RetrofitError error) {

    }

    @Override
    public void success(Attachment attachment, Response response) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("sync", 1);
        // The subquery maps the server id to local note _ids, and attachment.link holds such an
        // _id for rows of mode "note". The event slug is bound twice so that both tables stay
        // scoped to one event.
        AppgradeDatabase.mSqliteDatabase.update("attachment", contentValues,
                "mode = ? AND event_slug = ? AND link IN (SELECT _id FROM note WHERE ralf_id = ? AND event_slug = ?)",
                new String[]{"note", mParams.eventSlug, String.valueOf(mNoteRalfId), mParams.eventSlug});
    }
}
