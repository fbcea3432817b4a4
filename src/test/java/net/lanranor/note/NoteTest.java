/*
 * Drives the note and feedback screens under Robolectric. The first test checks that a new note is
 * saved locally, listed above an older note pulled from the server, uploaded with its photo,
 * deleted on the server once deleted locally, and that an empty note is discarded. The second test
 * checks that a note made from a company screen is linked to that company, stays unsynced while
 * logged out, and is reconciled with the server after signing in. The third test checks that
 * feedback is refused when empty and sent once filled in.
 */
package net.lanranor.note;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.gson.JsonParser;

import net.lanranor.AppTestSupport;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Note;
import net.lanranor.navigationmanager.NavigationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static net.lanranor.mail.MailTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Notes and feedback, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {

    /**
     * Scans every stored note for an exact info match and reloads it by id. When nothing matches
     * it returns a blank Note rather than null, so callers test getId() == 0 or getRalfId() != 0.
     */
    static Note note(String info) {
        for (Note n : Note.retrieveAllData()) if (info.equals(n.getInfo())) return Note.retrieveNoteDetail(n.getId());
        return new Note();
    }

    static void newNote(String text) {
        // Selects the options item with id 1 on the current screen to open an empty note editor,
        // then waits for the editor before typing into it.
        current().onOptionsItemSelected(new RoboMenuItem(1));
        idle(300);
        type(text);
    }

    /**
     * Confirms the latest dialog through its positive button. The cast fails if that dialog is not
     * a support AlertDialog.
     */
    static void yes() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(300);
    }

    @Test
    public void notesNewestFirstSavedLocallyThenSentWithPhotoDeletedAndEmptyDiscarded() {
        // Appending NOW keeps both texts unique, so note(...) can find exactly one note by its
        // text.
        String old = "Stand visit " + NOW, text = "Fresh idea " + NOW;
        // The server note is dated 86400 seconds before NOW and belongs to company 1001, so it
        // should be listed after a note created now.
        AppTestSupport.server().upsert("lanranor", "note", JsonParser.parseString("{'id':8901,'type':'person_note','name':'','pub_date':"
                + (NOW - 86400) + ",'company':[1001],'from_person':3001,'info':'" + old + "'}").getAsJsonObject());
        start("ana");
        open("note");
        // Reopens the screen on each poll, so a list built before the server note arrived is built
        // again.
        assertTrue(until(() -> { open("note"); return screen().contains(old); }));
        assertTrue(screen().contains("company (1)\n" + old));

        newNote(text);
        tap("Add a photo");
        ShadowActivity sa = Shadows.shadowOf(a);
        // An 8x8 bitmap in the "data" extra answers the photo request that "Add a photo" started.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, photo);
        tap("Save");
        assertEquals("Note saved.", ShadowToast.getTextOfLatestToast());
        String s = screen();
        // Newest first: the new text must appear on screen before the older text.
        assertTrue(s.indexOf(text) >= 0 && s.indexOf(text) < s.indexOf(old));
        // The server id stays 0 until the upload is answered, so the test waits for it before
        // checking requests made with that id.
        assertTrue(until(() -> note(text).getRalfId() != 0));
        long ralf = note(text).getRalfId();
        assertTrue(until(() -> sent("POST", "/content/note/uploadImage/" + ralf)));
        assertFalse(sent("DELETE", "/note/" + ralf));
        assertEquals(1, note(text).getPhotoArrayList().size());

        tap(text);
        tap("Delete");
        yes();
        // After the deletion is confirmed the note is gone locally (id 0), while the server DELETE
        // follows asynchronously.
        assertEquals(0, note(text).getId());
        assertTrue(until(() -> sent("DELETE", "/note/" + ralf)));

        // Saving an empty note must leave the number of stored notes unchanged.
        int count = Note.retrieveAllData().size();
        newNote("");
        tap("Save");
        assertEquals(count, Note.retrieveAllData().size());
    }

    @Test
    public void companyNoteIsLinkedAndLoggedOutNotesSyncAfterLogin() {
        String text = "About Acme " + NOW;
        // Starts logged out, so the note below can only be stored locally.
        start(null);
        NavigationManager.open(a, "company", 1001);
        idle(500);
        current().onOptionsItemSelected(new RoboMenuItem(R.id.menu_note));
        idle(300);
        assertTrue(screen().contains("|Linked to|Acme Software|"));
        type(text);
        tap("Save");
        assertTrue(screen().contains(text));
        Note linked = note(text);
        // The association map keys linked ids by mode, and the company id is stored as a Long.
        assertEquals(Long.valueOf(1001), linked.getAssocHashMap().get("company").get(0));
        assertFalse(linked.isSynced());

        // a changed note the server knows, one deleted since and one deleted before it was sent
        Note changed = new Note(), gone = new Note(), never = new Note();
        changed.setInfo("Changed " + NOW);
        changed.setActive(1);
        // The notes are created first so each has a local id. Then changed and gone get server ids
        // and are updated, while never keeps no server id.
        for (Note n : new Note[]{changed, gone, never}) AppgradeDatabase.getInstance().createNote(n);
        changed.setRalfId(8902);
        gone.setRalfId(8903);
        AppgradeDatabase.getInstance().updateNote(changed);
        AppgradeDatabase.getInstance().updateNote(gone);

        signIn("ana");
        // After signing in, the linked note gets a server id, and both the note deleted since its
        // upload and the one that was never sent disappear locally.
        assertTrue(until(() -> note(text).getRalfId() != 0 && Note.retrieveNoteDetail(gone.getId()).getId() == 0 && Note.retrieveNoteDetail(never.getId()).getId() == 0));
        assertTrue(sent("PUT", "/note?") && sent("DELETE", "/note?"));
        assertEquals(8902, note("Changed " + NOW).getRalfId());
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSends() {
        start(null);
        NavigationManager.open(a, "feedback", "feedback");
        idle(300);
        // Sending with every field empty must be refused with the required-fields dialog.
        tap("Send");
        assertTrue(dialog().contains("Please fill in all required fields."));
        // Fills the three fields in order before the second send.
        type("Rui", "rui@lanranor.example", "Great event");
        tap("Send");
        assertTrue(until(() -> "Thank you for your feedback.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(sent("POST", "/event/lanranor/feedback"));
    }
}
