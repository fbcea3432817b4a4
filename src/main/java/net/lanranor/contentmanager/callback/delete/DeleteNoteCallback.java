package net.lanranor.contentmanager.callback.delete;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Note;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Removes the deleted notes (by local id) with their relations and attachments once the server
 * confirmed, then tells the sync manager when one was given.
 */
public class DeleteNoteCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    private List<Note> mNotes;

    private SyncManagerCallback mSyncManagerCallback;

    public DeleteNoteCallback(RequestParams params, List<Note> notes) {
        mParams = params;
        mNotes = notes;
    }

    public DeleteNoteCallback(RequestParams params, List<Note> notes, SyncManagerCallback syncManagerCallback) {
        mParams = params;
        mNotes = notes;
        mSyncManagerCallback = syncManagerCallback;
    }

    @Override
    public void failure(RetrofitError error) {
        // the sync goes on; the rows stay unsynced for the next one
        if (mSyncManagerCallback != null) {
            mSyncManagerCallback.finishDelete();
        }
    }

    @Override
    public void success(List<Long> response, Response responseRaw) {
        for (Note note : mNotes) {
            deleteLocalNote(note.getId(), mParams.eventSlug);
        }

        if (mSyncManagerCallback != null) {
            mSyncManagerCallback.finishDelete();
        }
    }

    /**
     * Deletes the note row, its note_relation rows and its attachment rows.
     */
    public static void deleteLocalNote(long noteId, String eventSlug) {
        String[] args = new String[]{String.valueOf(noteId), eventSlug};
        AppgradeDatabase.mSqliteDatabase.delete("note", "_id = ? AND event_slug = ?", args);
        AppgradeDatabase.mSqliteDatabase.delete("note_relation", "note_id = ? AND event_slug = ?", args);
        AppgradeDatabase.mSqliteDatabase.delete("attachment", "link = ? AND event_slug = ? AND mode = 'note'", args);
    }
}
