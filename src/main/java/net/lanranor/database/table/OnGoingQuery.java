/*
 * Writes ongoing entries for one event into the ongoing table, together with their person and
 * category relations and an optional question_enable meta row. Four statements are compiled once
 * in the constructor and rebound for each entry. insert first refreshes the relations and then
 * tries an INSERT OR REPLACE. When no row id comes back it falls back to an UPDATE keyed by _id
 * and event slug, and it finishes by writing the meta row. Both write paths store a normalized
 * search_ascii text built from the title, the description and the place name.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

public class OnGoingQuery extends EntityUpdater<RawOnGoing> {

    private SQLiteStatement sqLiteInsertStatement;
    /**
     * Compiled once and reused for each entry, like the insert statement; each use clears its
     * bindings first.
     */
    SQLiteStatement sqLiteUpdateStatement;
    SQLiteStatement sqLitePersonStatement;
    SQLiteStatement sqLiteMetaStatement;

    public OnGoingQuery(RequestJson<RawOnGoing> rawRequestJson, String eventSlug) {
        sqLiteInsertStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO ongoing(_id,event_slug,ext_id,type,name,startdate,enddate,info,company,place,search_ascii,ongoing_place_name,slido) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
        sqLiteUpdateStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("UPDATE ongoing SET ext_id = ?,type = ?,name = ?,startdate = ?,enddate = ?,info = ?,company = ?,place = ?,search_ascii = ?,ongoing_place_name = ?,slido = ? WHERE _id = ? AND event_slug = ?");
        // OR IGNORE skips a relation row that breaks a table constraint instead of failing the
        // write.
        sqLitePersonStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR IGNORE INTO rel_ongoing_person(event_slug,ongoing_id,person_id,ongoing_type) VALUES (?,?,?,?)");
        sqLiteMetaStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO meta(event_slug,type,name,info,mode,link) VALUES (?,?,?,?,?,?)");
        mTableName = "ongoing";
        mData = rawRequestJson.content;
        mEventSlug = eventSlug;
    }

    /**
     * Relations are written before the ongoing row itself; manageCategoryRelations is inherited
     * from the superclass.
     */
    @Override protected void insert(RawOnGoing onGoing) {
        insertOrUpdateRelations(onGoing);
        insertOrUpdateOnGoing(onGoing);
    }

    private void insertOrUpdateOnGoing(RawOnGoing onGoing) {
        long onGoingId = insertOnGoing(onGoing);
        // executeInsert returns -1 when no row was inserted; the update then writes the same
        // values onto the existing row matched by _id and event slug.
        if (onGoingId < 0) {
            updateOnGoing(onGoing);
        }
        // The meta row is written whether the insert path or the update path was taken.
        insertOnGoingMeta(onGoing);
    }

	/**
	 * Stores the question_enable meta value as a meta row of type entity_meta, with mode set to
	 * ongoing and the entry id bound into the link column; entries without that key write nothing.
	 */
	private void insertOnGoingMeta(RawOnGoing onGoing) {
		// if there is meta that we need to insert, do it.
    	if(onGoing.getMeta() != null && onGoing.getMeta().containsKey("question_enable")) {
    		String questionsEnabled = onGoing.getMeta().get("question_enable");
    		sqLiteMetaStatement.clearBindings();
    		sqLiteMetaStatement.bindString(1, this.mEventSlug);
    		sqLiteMetaStatement.bindString(2, "entity_meta");
    		sqLiteMetaStatement.bindString(3, "question_enable");
    		sqLiteMetaStatement.bindString(4, (questionsEnabled != null) ? questionsEnabled : "");
    		sqLiteMetaStatement.bindString(5, "ongoing");
    		sqLiteMetaStatement.bindLong(6, onGoing.getId());
    		sqLiteMetaStatement.execute();
    	}
	}

	private long insertOnGoing(RawOnGoing onGoing) {
        // place_name and slido fall back to empty strings when meta is null or lacks the key.
        final String placeName = onGoing.getMeta() != null && onGoing.getMeta().containsKey("place_name")?onGoing.getMeta().get("place_name"):"";
        final String slido = onGoing.getMeta() != null && onGoing.getMeta().containsKey("slido")?onGoing.getMeta().get("slido"):"";
        
        sqLiteInsertStatement.clearBindings();
        sqLiteInsertStatement.bindLong(1, onGoing.getId());
        sqLiteInsertStatement.bindString(2, this.mEventSlug);
        sqLiteInsertStatement.bindString(3, (onGoing.getExtId() != null) ? onGoing.getExtId() : "");
        sqLiteInsertStatement.bindString(4, (onGoing.getType() != null) ? onGoing.getType() : "");
        sqLiteInsertStatement.bindString(5, (onGoing.getTitle() != null) ? onGoing.getTitle() : "");
        sqLiteInsertStatement.bindLong(6, onGoing.getStartDate());
        sqLiteInsertStatement.bindLong(7, onGoing.getEndDate());
        sqLiteInsertStatement.bindString(8, (onGoing.getDescription() != null) ? onGoing.getDescription() : "");
        sqLiteInsertStatement.bindLong(9, onGoing.getCompany());
        sqLiteInsertStatement.bindLong(10, onGoing.getPlace());
        sqLiteInsertStatement.bindString(11, getSearchString(onGoing));
        sqLiteInsertStatement.bindString(12, placeName);
        sqLiteInsertStatement.bindString(13, slido);

        return sqLiteInsertStatement.executeInsert();
    }

    private void updateOnGoing(RawOnGoing onGoing) {
    	final String placeName = onGoing.getMeta() != null && onGoing.getMeta().containsKey("place_name")?onGoing.getMeta().get("place_name"):"";
    	final String slido = onGoing.getMeta() != null && onGoing.getMeta().containsKey("slido")?onGoing.getMeta().get("slido"):"";
    	
    	sqLiteUpdateStatement.clearBindings();
        sqLiteUpdateStatement.bindString(1, (onGoing.getExtId() != null) ? onGoing.getExtId() : "");
        sqLiteUpdateStatement.bindString(2, (onGoing.getType() != null) ? onGoing.getType() : "");
        sqLiteUpdateStatement.bindString(3, (onGoing.getTitle() != null) ? onGoing.getTitle() : "");
        sqLiteUpdateStatement.bindLong(4, onGoing.getStartDate());
        sqLiteUpdateStatement.bindLong(5, onGoing.getEndDate());
        sqLiteUpdateStatement.bindString(6, (onGoing.getDescription() != null) ? onGoing.getDescription() : "");
        sqLiteUpdateStatement.bindLong(7, onGoing.getCompany());
        sqLiteUpdateStatement.bindLong(8, onGoing.getPlace());
        sqLiteUpdateStatement.bindString(9, getSearchString(onGoing));
        sqLiteUpdateStatement.bindString(10, placeName);
        sqLiteUpdateStatement.bindString(11, slido);
        // The WHERE placeholders follow the eleven SET placeholders, so the id and the slug are
        // bound at positions 12 and 13.
        sqLiteUpdateStatement.bindLong(12, onGoing.getId());
        sqLiteUpdateStatement.bindString(13, this.mEventSlug);

        sqLiteUpdateStatement.execute();
    }

    /**
     * Builds the normalized search_ascii text from the title, the description and the place_name meta. Each piece
     * is added after a single space.
     */
    private String getSearchString(RawOnGoing onGoing) {
        // Example: title Keynote, description Opening talk and place_name Hall A give Keynote
        // Opening talk Hall A before normalizing. With an empty title and the description Opening
        // talk, the text starts with a space.
        String searchString = "";

        if (!TextUtils.isEmpty(onGoing.getTitle())) {
            searchString = onGoing.getTitle();
        }

        if (!TextUtils.isEmpty(onGoing.getDescription())) {
            searchString +=" " + onGoing.getDescription();
        }

        if (onGoing.getMeta() != null) {

            if (onGoing.getMeta().containsKey("place_name")) {
                String nameString = onGoing.getMeta().get("place_name");
                if (!TextUtils.isEmpty(nameString)) {
                    searchString += " " + nameString;
                }
            }
        }

        return StringNormalizer.normalize(searchString);
    }

    private void insertOrUpdateRelations(RawOnGoing onGoing) {
        manageCategoryRelations(onGoing);
        managePersonRelations(onGoing);
    }

    @Override protected void delete(RawOnGoing ongoing) {
        // After the superclass delete, the entry's person relations for this event are removed as
        // well.
        super.delete(ongoing);
        deleteAllPersonRelations(ongoing.getId());
    }

    private void managePersonRelations(RawOnGoing onGoing) {
        // All existing person relations are dropped first, so afterwards the rows match exactly
        // the current person list; a null list leaves the entry with none.
        deleteAllPersonRelations(onGoing.getId());
        if (onGoing.getPerson() != null) {
            createRelationOnGoingPerson(onGoing);
        }
    }

    private void createRelationOnGoingPerson(RawOnGoing onGoing) {
        List<Long> personIds = onGoing.getPerson();
        int size = personIds.size();

        // One relation row per person id, each carrying the entry's type, or an empty string when
        // the entry has no type.
        for (int i = 0; i < size; i++) {
            sqLitePersonStatement.clearBindings();
            sqLitePersonStatement.bindString(1, this.mEventSlug);
            sqLitePersonStatement.bindLong(2, onGoing.getId());
            sqLitePersonStatement.bindLong(3, personIds.get(i));
            sqLitePersonStatement.bindString(4, (onGoing.getType() != null) ? onGoing.getType() : "");
            sqLitePersonStatement.execute();
        }
    }

    private void deleteAllPersonRelations(long onGoingId) {
        // Removes every person relation of the given ongoing id within this event.
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM rel_ongoing_person WHERE ongoing_id = ? AND event_slug = ?", new Object[]{String.valueOf(onGoingId), mEventSlug});
    }
}
