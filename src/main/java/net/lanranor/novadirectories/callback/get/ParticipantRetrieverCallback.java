/*
 * Turns a participant record from a server response into a RawPerson and stores it through
 * InsertionContentManager under the request's event slug. It then writes a separate "meta" table
 * row that holds the participant's user id. Subclasses supply the Retrofit success and failure
 * handling and call saveParticipantData. The RequestParams given at construction is the shared
 * state, and its eventSlug tags both writes.
 */
package net.lanranor.novadirectories.callback.get;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.novadirectories.NovaObjectType;
import net.lanranor.novadirectories.json.participant.ParticipantDataJson;

import retrofit.Callback;

public abstract class ParticipantRetrieverCallback<T> implements Callback<T> {

    protected RequestParams mParams;

    public ParticipantRetrieverCallback(RequestParams params) {

	mParams = params;
    }

    /**
     * The order is required: saveMetaUserId reads the id, premium value and meta map that
     * savePerson has just set on the RawPerson.
     */
    protected RawPerson saveParticipantData(final ParticipantDataJson data) {
	final RawPerson rawPerson = savePerson(data);
	saveMetaUserId(rawPerson);
	return rawPerson;
    }

    private void saveMetaUserId(RawPerson rawPerson) {
	// Save the meta with nova user id
	ContentValues metaContentValues = new ContentValues();
	metaContentValues.put("event_slug", mParams.eventSlug);
	// The row key joins the person id with its premium value. CONFLICT_REPLACE below overwrites
	// any row with the same key, so saving the same participant again replaces its meta row rather
	// than adding a second one.
	metaContentValues.put("_id", rawPerson.getId()
		+ rawPerson.getPremium());
	metaContentValues.put("type", "entity_meta");
	metaContentValues.put("name", "nova_user_id");
	// This value comes from the meta map filled in savePerson, under the same "nova_user_id" key.
	metaContentValues.put("info", rawPerson.getMeta().get(
		"nova_user_id"));
	metaContentValues.put("mode", "person");
	metaContentValues.put("link", rawPerson.getId());

	AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("meta",
		null, metaContentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private RawPerson savePerson(final ParticipantDataJson data) {
	final RawPerson rawPerson = new RawPerson();

	// TextUtils.isEmpty covers both null and "", so either case falls back to DisplayName.
	String name = data.Name;
	if (TextUtils.isEmpty(name))
	    name = data.DisplayName;

	rawPerson.setActive(1);
	rawPerson.setName(name);
	rawPerson.setType("participant");
	rawPerson.setPremium(NovaObjectType
		.transformNovaParticipantToPremiumRalf(data.Id.ObjectTypeId));
	rawPerson.setJobTitle(NovaObjectType.getMultiLanguage(data.JobTitle));
	rawPerson.setPhone(NovaObjectType.getMultiLanguage(data.MobilePhone));
	rawPerson.setAttendingEndTime(NovaObjectType
		.getDate(data.AttendingEndDate));
	rawPerson.setAttendingStartTime(NovaObjectType
		.getDate(data.AttendingStartDate));

	// data.Id must be non-null, and it is already read above for the premium value. The ext id is
	// the same number as text, so id 42 gives "42".
	rawPerson.setId(data.Id.Id);
	rawPerson.setInfo(NovaObjectType.getMultiLanguagePlain(data.Description));
	rawPerson.setExtId(String.valueOf(data.Id.Id));
	rawPerson.setIsAvailableForMeeting(data.IsAvailableForMeetings ? 1 : 0);

	final HashMap<String, String> meta = new HashMap<String, String>();
	meta.put("company_name",
		NovaObjectType.getMultiLanguage(data.Company));
	meta.put("headline", NovaObjectType.getMultiLanguage(data.Headline));
	// UserId is a primitive long, so a record without it keeps 0 and is stored as "0".
	meta.put("nova_user_id", String.valueOf(data.UserId));
	rawPerson.setMeta(meta);

	InsertionContentManager.managePersons(
		InsertionContentManager.createListItem(rawPerson), mParams.eventSlug);
	return rawPerson;
    }
}
