/*
 * Writes person records for one event into the person table, plus an optional nova_user_id meta
 * row. The constructor compiles one INSERT OR REPLACE statement for persons and one for meta rows,
 * and both are rebound for each record. insert skips any person with an empty name; otherwise it
 * refreshes category relations and then writes the person row. That row also stores a photo, a
 * company name, a headline and a normalized search_ascii text. delete also removes the person's
 * links to ongoing entries.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

public class PersonQuery extends EntityUpdater<RawPerson> {

    private SQLiteStatement sqLiteStatement;
    SQLiteStatement sqLiteMetaStatement;

    public PersonQuery(RequestJson<RawPerson> rawRequestJson, String eventSlug) {
        sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
        		"INSERT OR REPLACE INTO person(_id,event_slug,ext_id,name,info,premium,type,company,mail,phone,job_title,attending_start_time,attending_end_time,is_available_for_meeting,search_ascii,photo,company_name,headline) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        sqLiteMetaStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO meta(event_slug,type,name,info,mode,link) VALUES (?,?,?,?,?,?)");
        mTableName = "person";
        mData = rawRequestJson.content;
        mEventSlug = eventSlug;
    }

    @Override protected void insert(RawPerson person) {
        // A person whose name is null or empty is not written, and its relations are left
        // untouched.
        if (!TextUtils.isEmpty(person.getName())) {
            insertOrUpdateRelations(person);
            insertOrUpdatePerson(person);
        }
    }

    private void insertOrUpdatePerson(RawPerson person) {

    	// The photo is the first thumbnail when a thumbnail list exists, otherwise the first
    	// image, otherwise an empty string.
    	String photo = "";
    	if(person.getAttachment() != null) {
	    	if(person.getAttachment().getThumbnail() != null && !person.getAttachment().getThumbnail().isEmpty()) {
	    		photo = person.getAttachment().getThumbnail().get(0);
	    	} else if(person.getAttachment().getImage() != null && !person.getAttachment().getImage().isEmpty()) {
	    		photo = person.getAttachment().getImage().get(0);
	    	}
    	}
    	
    	// company_name and headline come from meta and default to empty strings when meta is null
    	// or lacks the key.
    	final String companyName = person.getMeta() != null && person.getMeta().containsKey("company_name")?person.getMeta().get("company_name"):"";
    	final String headline = person.getMeta() != null && person.getMeta().containsKey("headline")?person.getMeta().get("headline"):"";

        // The statement is reused for every person, so the previous bindings are cleared first.
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, person.getId());
        sqLiteStatement.bindString(2, this.mEventSlug);
        sqLiteStatement.bindString(3, (person.getExtId() != null) ? person.getExtId() : "");
        sqLiteStatement.bindString(4, (person.getName() != null) ? person.getName() : "");
        sqLiteStatement.bindString(5, (person.getInfo() != null) ? person.getInfo() : "");
        sqLiteStatement.bindLong(6, person.getPremium());
        sqLiteStatement.bindString(7, (person.getType() != null) ? person.getType() : "");
        sqLiteStatement.bindLong(8, person.getCompany());
        sqLiteStatement.bindString(9, (person.getEmail() != null) ? person.getEmail() : "");
        sqLiteStatement.bindString(10, (person.getPhone() != null) ? person.getPhone() : "");
        sqLiteStatement.bindString(11, (person.getJobTitle() != null) ? person.getJobTitle() : "");
        sqLiteStatement.bindLong(12, person.getAttendingStartTime());
        sqLiteStatement.bindLong(13, person.getAttendingEndTime());
        // Availability, premium and the attendance times are bound as integers.
        sqLiteStatement.bindLong(14, person.isAvailableForMeeting());
        sqLiteStatement.bindString(15, getSearchString(person));
        sqLiteStatement.bindString(16, photo);
        sqLiteStatement.bindString(17, companyName);
        sqLiteStatement.bindString(18, headline);
        sqLiteStatement.execute();

        // if there is meta that we need to insert, do it.
        if(person.getMeta() != null && person.getMeta().containsKey("nova_user_id")) {
        	// Stored as a meta row of type entity_meta with mode person and the person id bound
        	// into the link column, the same layout OnGoingQuery uses for question_enable.
        	String nova_user_id = person.getMeta().get("nova_user_id");
        	sqLiteMetaStatement.clearBindings();
        	sqLiteMetaStatement.bindString(1, this.mEventSlug);
        	sqLiteMetaStatement.bindString(2, "entity_meta");
        	sqLiteMetaStatement.bindString(3, "nova_user_id");
        	sqLiteMetaStatement.bindString(4, (nova_user_id != null) ? nova_user_id : "");
        	sqLiteMetaStatement.bindString(5, "person");
        	sqLiteMetaStatement.bindLong(6, person.getId());
        	sqLiteMetaStatement.execute();
        }
    }

    private String getSearchString(RawPerson person) {
        // Example: name Guest, empty info, job title Engineer and company_name Lab give Guest
        // Engineer Lab before normalizing. Empty pieces are skipped, so present pieces are always
        // separated by a single space.
        String searchString = "";

        if (!TextUtils.isEmpty(person.getName())) {
            searchString = person.getName();
        }

        if (!TextUtils.isEmpty(person.getInfo())) {
            searchString += " " + person.getInfo();
        }

        if (!TextUtils.isEmpty(person.getJobTitle())) {
        	searchString += " " + person.getJobTitle();
        }
        
        if(person.getMeta() != null) {
        	
        	if(person.getMeta().containsKey("company_name")) {
        		String nameString = person.getMeta().get("company_name");
	        	if (!TextUtils.isEmpty(nameString)) {
	        		searchString += " " + nameString;
	        	}
        	}
        }

        return StringNormalizer.normalize(searchString);
    }

    private void insertOrUpdateRelations(RawPerson person) {
        // Persons only have category relations here; person-to-ongoing links are written by
        // OnGoingQuery.
        manageCategoryRelations(person);
    }

    @Override protected void delete(RawPerson person) {
        // Links to ongoing entries are removed here by person_id, while OnGoingQuery removes them
        // by ongoing_id.
        super.delete(person);
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM rel_ongoing_person WHERE person_id = ? AND event_slug = ?", new Object[]{String.valueOf(person.getId()), mEventSlug});
    }
}
