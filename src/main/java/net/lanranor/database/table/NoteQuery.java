package net.lanranor.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawNote;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes the user's notes for one event. The server id is kept in ralf_id, since the local _id is
 * assigned by the table; a note is found by its ralf_id. Rows written here are synced (sync = 1).
 * The companies of a note go to note_relation (mode company) and its images to attachment
 * (mode note).
 */
public class NoteQuery extends UpdateDatabaseManager<RawNote> {

    public NoteQuery(RequestJson<RawNote> rawRequestJson, String eventSlug) {
        mTableName = "note";
        mData = rawRequestJson.content;
        mEventSlug = eventSlug;
    }

    @Override protected void insert(RawNote note) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ralf_id", note.getId());
        contentValues.put("event_slug", mEventSlug);
        contentValues.put("sync", 1);
        contentValues.put("active", 1);
        contentValues.put("pub_date", note.getPubDate());
        contentValues.put("type", note.getType());
        contentValues.put("name", note.getName());
        contentValues.put("info", note.getInfo());

        long localId = findLocalId(note.getId());
        if (localId != 0) {
            AppgradeDatabase.mSqliteDatabase.update(mTableName, contentValues, "_id = ? AND event_slug = ?", new String[]{String.valueOf(localId), mEventSlug});
        } else {
            localId = AppgradeDatabase.mSqliteDatabase.insert(mTableName, null, contentValues);
        }

        deleteNoteRelations(localId);
        if (note.getCompany() != null) {
            for (Long companyId : note.getCompany()) {
                ContentValues relationValues = new ContentValues();
                relationValues.put("event_slug", mEventSlug);
                relationValues.put("note_id", localId);
                relationValues.put("mode", "company");
                relationValues.put("link", String.valueOf(companyId));
                AppgradeDatabase.mSqliteDatabase.insert("note_relation", null, relationValues);
            }
        }

        deleteAttachments("note", localId);
        if (note.getAttachment() != null) {
            insertAttachments("note", localId, "image", note.getAttachment().getImage());
        }
    }

    @Override protected void delete(RawNote note) {
        long localId = findLocalId(note.getId());
        if (localId != 0) {
            AppgradeDatabase.mSqliteDatabase.delete(mTableName, "_id = ? AND event_slug = ?", new String[]{String.valueOf(localId), mEventSlug});
            deleteNoteRelations(localId);
            deleteAttachments("note", localId);
        }
    }

    /**
     * Returns the local _id of the note with this server id, or 0 when there is none.
     */
    private long findLocalId(long ralfId) {
        long localId = 0;
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT _id FROM note WHERE ralf_id = ? AND event_slug = ?", new String[]{String.valueOf(ralfId), mEventSlug});
        if (cursor.moveToFirst()) {
            localId = cursor.getLong(0);
        }
        cursor.close();
        return localId;
    }

    private void deleteNoteRelations(long localId) {
        AppgradeDatabase.mSqliteDatabase.delete("note_relation", "note_id = ? AND event_slug = ?", new String[]{String.valueOf(localId), mEventSlug});
    }
}
