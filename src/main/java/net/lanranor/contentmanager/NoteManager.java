/*
 * Syncs one event's notes in three stages chained through SyncManagerCallback: posting changes,
 * sending deletions and reading notes back. stepPost splits the unsynced active notes into new
 * notes (ralf id 0) and server-known notes. New notes go out as a create request; the callbacks,
 * which receive this manager, then call finishPost. finishPost sends the updates, and a second
 * finishPost moves on to stepDelete. The deletion callback calls finishDelete, which reads the
 * notes back. Whenever request params are null, the chain stops at that step.
 */
package net.lanranor.contentmanager;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.contentmanager.callback.delete.DeleteNoteCallback;
import net.lanranor.contentmanager.callback.get.NoteCallback;
import net.lanranor.contentmanager.callback.post.CreateNoteCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateNote;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Note;

/**
 * Syncs the user's notes of one event, like BookmarkManager does bookmarks: first the unsynced
 * notes are sent (new ones created, known ones updated), then unsynced deletions are sent, then
 * the notes are read back from the server.
 */
public class NoteManager implements SyncManagerCallback {

    private String mEventSlug;
    /**
     * Filled by stepPost and emptied by finishPost before sending. For 2 new notes and 1 known
     * note: the create is sent, finishPost sends the 1 update, and the next finishPost finds the
     * list empty and goes to stepDelete.
     */
    private List<Note> mNotesToUpdate = new ArrayList<>();

    public static NoteManager init(String eventSlug) {
        NoteManager ret = new NoteManager();
        ret.mEventSlug = eventSlug;
        return ret;
    }

    public void syncNotes() {
        stepPost();
    }

    private void stepPost() {
        List<Note> newNotes = new ArrayList<>();
        // Active 1 selects live notes; stepDelete reads the active 0 ones. A ralf id of 0 means
        // the server has no copy yet.
        for (Note note : retrieveNotesNotSynced(1)) {
            if (note.getRalfId() == 0) {
                newNotes.add(note);
            } else {
                mNotesToUpdate.add(note);
            }
        }
        // With no new notes, no create request is made and the chain moves straight to updates.
        if (newNotes.size() > 0) {
            sendNotes(newNotes, true);
        } else {
            finishPost();
        }
    }

    /**
     * Called after the created notes were stored; sends the updated ones next, then goes on to
     * the deletions.
     */
    @Override
    public void finishPost() {
        if (mNotesToUpdate.size() > 0) {
            // The list is swapped for an empty one before sending, so the callback's next
            // finishPost goes on to the deletions instead of repeating the updates.
            List<Note> notes = mNotesToUpdate;
            mNotesToUpdate = new ArrayList<>();
            sendNotes(notes, false);
        } else {
            stepDelete();
        }
    }

    /**
     * A note never stored on the server (no server id) is only deleted here.
     */
    private void stepDelete() {
        List<Note> notes = new ArrayList<>();
        // notes and ralfIds are filled in the same order, one entry per server-known note.
        List<Long> ralfIds = new ArrayList<>();
        for (Note note : retrieveNotesNotSynced(0)) {
            if (note.getRalfId() == 0) {
                DeleteNoteCallback.deleteLocalNote(note.getId(), mEventSlug);
            } else {
                notes.add(note);
                ralfIds.add(note.getRalfId());
            }
        }
        if (notes.size() > 0) {
            RequestParams params = RequestsManager.getRequestParamsForUser("note", mEventSlug);
            // Without request params the chain ends here, so the read-back step never runs.
            if (params != null) {
                params.request.deleteNoteList(params.userId, ralfIds, params.filter, params.source,
                        new DeleteNoteCallback(params, notes, this));
            }
        } else {
            finishDelete();
        }
    }

    @Override
    public void finishDelete() {
        stepGet();
    }

    private void stepGet() {
        RequestParams params = RequestsManager.getRequestParamsForUser("note", mEventSlug);
        // Reads the notes from params.lastUpdate on; without params nothing is requested.
        if (params != null) {
            params.request.responseNote(params.userId, params.lastUpdate, params.source,
                    new NoteCallback(params));
        }
    }

    private void sendNotes(List<Note> notes, boolean create) {
        RequestParams params = RequestsManager.getRequestParamsForUser("note", mEventSlug);
        // Without params nothing is sent and finishPost is never called, so the sync stops.
        if (params == null) {
            return;
        }
        List<CreateNote> createNotes = new ArrayList<>();
        for (Note note : notes) {
            CreateNote createNote = new CreateNote();
            // The id is 0 for notes being created and the server id for notes being updated.
            createNote.id = note.getRalfId();
            createNote.name = note.getName();
            createNote.info = note.getInfo();
            createNote.pub_date = note.getPubDate();
            // The company links are copied into a fresh list, and an empty list is used when there
            // are none, so the field is never null.
            createNote.company = note.getAssocHashMap().get("company") != null
                    ? new ArrayList<Long>(note.getAssocHashMap().get("company")) : new ArrayList<Long>();
            createNotes.add(createNote);
        }
        if (create) {
            // Create and update share one callback type; it receives the same notes list the
            // request bodies were built from.
            params.request.createNote(params.userId, createNotes, params.filter, params.source,
                    new CreateNoteCallback(params, notes, this));
        } else {
            params.request.updateNote(params.userId, createNotes, params.filter, params.source,
                    new CreateNoteCallback(params, notes, this));
        }
    }

    /**
     * Notes of this event not yet synced, with the given active flag, with their links and
     * photos.
     */
    private List<Note> retrieveNotesNotSynced(int active) {
        List<Note> notes = new ArrayList<>();
        // sync = 0 selects notes not yet synced, limited to this event.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(
                "SELECT * FROM note WHERE sync = 0 AND active = ? AND event_slug = ?",
                new String[]{String.valueOf(active), mEventSlug});
        while (cursor.moveToNext()) {
            Note note = new Note();
            note.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            note.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
            note.setName(cursor.getString(cursor.getColumnIndex("name")));
            note.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            note.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
            note.setActive(cursor.getInt(cursor.getColumnIndex("active")));
            notes.add(note);
        }
        cursor.close();

        // Links and photos are loaded in a second pass after the main cursor is closed, with two
        // queries per note sharing the note's local id and the event slug.
        for (Note note : notes) {
            String[] args = new String[]{String.valueOf(note.getId()), mEventSlug};
            Cursor relations = AppgradeDatabase.mSqliteDatabase.rawQuery(
                    "SELECT mode, link FROM note_relation WHERE note_id = ? AND event_slug = ?", args);
            while (relations.moveToNext()) {
                // Each row adds one association under its mode key, such as "company", which
                // sendNotes later reads.
                note.addAssoc(relations.getString(0), relations.getLong(1));
            }
            relations.close();

            Cursor photos = AppgradeDatabase.mSqliteDatabase.rawQuery(
                    "SELECT source FROM attachment WHERE link = ? AND event_slug = ? AND mode = 'note'", args);
            while (photos.moveToNext()) {
                note.getPhotoArrayList().add(photos.getString(0));
            }
            photos.close();
        }
        return notes;
    }
}
