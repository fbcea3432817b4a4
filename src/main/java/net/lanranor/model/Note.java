/*
 * Loads notes from AppgradeDatabase in two shapes. retrieveNoteDetail fills one note with its row,
 * the linked ids grouped by mode through addAssoc, and its attachment sources. The list loaders
 * share createNoteList, which fills only id, active, name and info per row. It then runs two more
 * queries per note, for per-mode link counts and for attachment sources. Each cursor is closed
 * after its rows are read.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanranor.database.AppgradeDatabase;

public class Note extends Entity {

    public static final String ENTITY = "note";

    public static final String TYPE_PERSON_NOTE = "person_note";


    /**
     * Maps each mode to its linked ids in insertion order. Only retrieveNoteDetail fills it, so
     * notes from the list loaders leave it empty and carry counts in assocCount instead.
     */
    private HashMap<String, ArrayList<Long>> assocHashMap = new HashMap<>();
    private HashMap<String, Integer> assocCount = new HashMap<>();

    private ArrayList<String> photoArrayList = new ArrayList<>();

    private int active;
    private long ralfId, pub_date;

    private boolean isSynced;


    public Note() {
        super(ENTITY);
    }


    public HashMap<String, Integer> getAssocCount() {
        return assocCount;
    }

    public void setAssocCount(HashMap<String, Integer> assocCount) {
        this.assocCount = assocCount;
    }

    public long getRalfId() {
        return ralfId;
    }

    public void setRalfId(long ralfId) {
        this.ralfId = ralfId;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    public long getPubDate() {
        return pub_date;
    }

    public void setPubDate(long pub_date) {
        this.pub_date = pub_date;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public ArrayList<String> getPhotoArrayList() {
        return photoArrayList;
    }

    public void setPhotoArrayList(ArrayList<String> photoArrayList) {
        this.photoArrayList = photoArrayList;
    }

    /**
     * Appends without checking for duplicates: addAssoc("x", 5) twice gives x -> [5, 5]. The list
     * for a mode is created on its first id.
     */
    public void addAssoc(String mode, long id) {
        if (assocHashMap.containsKey(mode)) {
            assocHashMap.get(mode).add(id);
        } else {
            ArrayList<Long> linkList = new ArrayList<>();
            linkList.add(id);
            assocHashMap.put(mode, linkList);
        }
    }

    /**
     * True only when info is null or empty and there are no linked ids and no photos. assocCount
     * is not consulted, so for list-loaded notes only info and photos decide.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(getInfo()) && assocHashMap.isEmpty() && photoArrayList.isEmpty();
    }

    public void setAssocHashMap(HashMap<String, ArrayList<Long>> assocHashMap) {
        this.assocHashMap = assocHashMap;
    }

    public HashMap<String, ArrayList<Long>> getAssocHashMap() {
        return assocHashMap;
    }

    /**
     * Returns a new Note, never null. When no row matches the id, the note keeps its default
     * fields and the link and attachment queries are skipped.
     */
    public static Note retrieveNoteDetail(long id) {

        Note note = new Note();

        AppgradeDatabase database = AppgradeDatabase.getInstance();
        Cursor cursor = database.retrieveNoteById(id);

        if (cursor.moveToFirst()) {

            note.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            note.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
            note.setName(cursor.getString(cursor.getColumnIndex("name")));
            note.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            note.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
            note.setActive(cursor.getInt(cursor.getColumnIndex("active")));

            cursor.close();

            // The cursor variable is reused, and each earlier cursor is closed before the next
            // query is opened.
            cursor = database.retrieveNoteAssoc(id);

            while (cursor.moveToNext()) {

                String mode = cursor.getString(cursor.getColumnIndex("mode"));
                long link = cursor.getLong(cursor.getColumnIndex("link"));

                note.addAssoc(mode, link);
            }
            cursor.close();

            cursor = database.retrieveNoteAttach(id);

            while (cursor.moveToNext()) {

                String source = cursor.getString(cursor.getColumnIndex("source"));
                note.getPhotoArrayList().add(source);
            }

            cursor.close();
        } else {
            cursor.close();
        }

        return note;
    }

    public static ArrayList<Note> retrieveAllByEntityId(String mode, long entityId) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveNoteByEntityId(mode, entityId);
        ArrayList<Note> noteList = new ArrayList<>();

        createNoteList(cursor, noteList);

        return noteList;
    }

    public static ArrayList<Note> retrieveAllData() {

        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllNotes();

        ArrayList<Note> noteList = new ArrayList<>();
        createNoteList(cursor, noteList);

        return noteList;
    }

    /**
     * Takes ownership of the cursor and closes it after the last row, so callers must not use it
     * afterwards. Each row costs two further queries, so n notes mean 2n extra cursors. ralfId and
     * pubDate are not read and stay 0.
     */
    private static void createNoteList(Cursor cursor, ArrayList<Note> noteList) {
        while (cursor.moveToNext()) {

            Note itemNote = new Note();
            itemNote.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            itemNote.setActive(cursor.getInt(cursor.getColumnIndex("active")));
            itemNote.setName(cursor.getString(cursor.getColumnIndex("name")));
            itemNote.setInfo(cursor.getString(cursor.getColumnIndex("info")));

            // The note is added before its counts and photos are set; the list holds the same
            // object, so it sees them.
            noteList.add(itemNote);

            itemNote.setAssocCount(getNoteAssoc(itemNote));
            itemNote.setPhotoArrayList(getNoteImages(itemNote));
        }

        cursor.close();
    }

    private static HashMap<String, Integer> getNoteAssoc(Note note) {
        HashMap<String, Integer> hashMap = new HashMap<>();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveNoteAssocCount(note.getId());

        while (cursor.moveToNext()) {

            String mode = cursor.getString(cursor.getColumnIndex("mode"));
            int count = cursor.getInt(cursor.getColumnIndex("count"));

            // If the query returns the same mode twice, the later count replaces the earlier one.
            hashMap.put(mode, count);
        }

        cursor.close();
        return hashMap;
    }

    private static ArrayList<String> getNoteImages(Note note) {
        ArrayList<String> arrayList = new ArrayList<>();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveNoteAttach(note.getId());

        while (cursor.moveToNext()) {

            String source = cursor.getString(cursor.getColumnIndex("source"));
            arrayList.add(source);
        }

        cursor.close();
        return arrayList;
    }

}
