/*
 * Applies the server's reply to a batch note post, reading the reply as server ids aligned by
 * index with mNotes. A note with a nonzero local id stores its server id as ralf_id along with its
 * sync and active state, and each of its photos is then loaded and uploaded against that server
 * id. A note whose local id is 0 only takes the server id and is passed on for deletion. On either
 * outcome the optional sync coordinator is told the post step is done.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Note;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateNoteCallback implements Callback<List<Long>> {

    private List<Note> mNotes;
    private RequestParams mParams;

    private SyncManagerCallback mSyncManagerCallback;

    public CreateNoteCallback(RequestParams params, List<Note> notes) {
        mNotes = notes;
        mParams = params;
    }

    public CreateNoteCallback(RequestParams params, List<Note> notes, SyncManagerCallback syncManagerCallback) {

        mNotes = notes;
        mParams = params;

        mSyncManagerCallback = syncManagerCallback;
    }

    @Override
    public void failure(RetrofitError error) {
        // the sync goes on; the rows stay unsynced for the next one
        if (mSyncManagerCallback != null) {
            mSyncManagerCallback.finishPost();
        }
    }

    @Override
    public void success(List<Long> response, Response responseRaw) {

        for (int i = 0; i < mNotes.size(); i++) {

            // Example: for notes with local ids [7, 0] and a reply of [90, 91], row 7 gets ralf_id
            // 90 and its photos upload under 90, while the second note takes ralf id 91 and goes
            // to deleteNote.
            if (mNotes.get(i).getId() != 0) {

                mNotes.get(i).setRalfId(response.get(i));
                mNotes.get(i).setIsSynced(true);

                ContentValues contentValues = new ContentValues();
                contentValues.put("ralf_id", mNotes.get(i).getRalfId());
                contentValues.put("sync", mNotes.get(i).isSynced());
                contentValues.put("active", mNotes.get(i).getActive());

                AppgradeDatabase.mSqliteDatabase.update("note", contentValues,
                        "_id = ? AND event_slug = ?",
                        new String[]{String.valueOf(mNotes.get(i).getId()), mParams.eventSlug});

                if (!mNotes.get(i).getPhotoArrayList().isEmpty()) {

                    for (String ref : mNotes.get(i).getPhotoArrayList()) {

                        // loadImageSync blocks until each bitmap is loaded, so the photos are read
                        // one after another on the thread running this callback.
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(ref);

                        RequestsManager.uploadImage(bitmap, "note", response.get(i));
                    }
                }

            } else {

                mNotes.get(i).setRalfId(response.get(i));

                // delete note on ralf

                RequestsManager.deleteNote(mNotes.get(i));
            }
        }

        if (mSyncManagerCallback != null) {
            mSyncManagerCallback.finishPost();
        }
    }
}
