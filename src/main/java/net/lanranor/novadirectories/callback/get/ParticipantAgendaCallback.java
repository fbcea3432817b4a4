/*
 * Stores one person's social links and conference agenda from the server, then announces the end
 * of the request by local broadcast. For each section present in the reply, the person's existing
 * rows for the event are deleted first and the new ones inserted with replace-on-conflict, so the
 * tables mirror the latest reply. Listeners wait on an action named after the person id and read a
 * boolean extra that tells success or failure.
 */
package net.lanranor.novadirectories.callback.get;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Calendar;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.novadirectories.NovaObjectType;
import net.lanranor.novadirectories.json.conference.data.ConferenceDataJson;
import net.lanranor.novadirectories.json.profile.ParticipantAgendaJson;
import net.lanranor.novadirectories.json.social.data.SocialDataJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ParticipantAgendaCallback implements Callback<ParticipantAgendaJson> {
    /**
     * Local id of the person whose agenda is fetched; it keys the deletes, the inserted rows and
     * the broadcast action.
     */
    private long mPersonId;

    private RequestParams mParams;

    public ParticipantAgendaCallback(RequestParams params, long personId) {
        mPersonId = personId;
        mParams = params;
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    @Override
    public void success(ParticipantAgendaJson agendaJson, Response response) {
        // A section missing from the reply leaves its stored rows untouched, because each delete
        // runs only inside its own save method.
        if(null!=agendaJson.social) {
            saveSocialData(agendaJson);
        }
        if(null!=agendaJson.conferences){
            saveConferenceData(agendaJson);
        }
        sendFinishedStatus(true);
    }

    private void sendFinishedStatus(boolean status) {
        // The action ends with the person id: person 42 broadcasts participant_agenda_finish_42,
        // so a receiver hears only about its own person.
        Intent localIntent =
                new Intent("participant_agenda_finish_" + mPersonId);
        localIntent.putExtra("participant_callback", status);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }

    private void saveSocialData(ParticipantAgendaJson agendaJson) {
        deleteAllSocialData();
        if(null != agendaJson.social && null != agendaJson.social.Data) {
            for (SocialDataJson socialData : agendaJson.social.Data) {
                ContentValues rawMeta = new ContentValues();
                rawMeta.put("event_slug", mParams.eventSlug);
                // The server's social id becomes the row's _id, so with CONFLICT_REPLACE a row
                // with the same id is overwritten instead of the insert failing.
                rawMeta.put("_id", socialData.Id.Id);
                rawMeta.put("name", "social");
                rawMeta.put("info", socialData.Url);
                rawMeta.put("mode", "person");
                rawMeta.put("link", mPersonId);
                rawMeta.put("type", "entity_meta");
                AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("meta", null, rawMeta, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    private void saveConferenceData(ParticipantAgendaJson agendaJson) {
        deleteAllConferenceData();
        if(null != agendaJson.conferences && null != agendaJson.conferences.Data) {
            for (ConferenceDataJson conferenceData : agendaJson.conferences.Data) {
                ContentValues conference = new ContentValues();
                conference.put("event_slug", mParams.eventSlug);
                conference.put("startdate", NovaObjectType.getTimestamp(conferenceData.Start));
                conference.put("enddate", NovaObjectType.getTimestamp(conferenceData.End));
                Calendar recordDate = Calendar.getInstance();
                // recorddate is stored in whole seconds: integer division turns 5,999 ms into 5.
                conference.put("recorddate", recordDate.getTimeInMillis()/1000);
                conference.put("name", conferenceData.DisplayName);
                conference.put("object_type_id", conferenceData.NovaObjectTypeId);
                // The conference's object id is used as _id, so with CONFLICT_REPLACE a duplicate
                // id within one reply keeps only the last entry.
                conference.put("_id", conferenceData.NovaObjectId);
                conference.put("person_id", mPersonId);
                AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("participant_agenda", null, conference, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    private void deleteAllSocialData() {
        // Matches only this person's social meta rows for the event, leaving other meta names and
        // other persons untouched.
        AppgradeDatabase.mSqliteDatabase.delete("meta", "link = ?  AND mode = ?  AND name = ?  AND event_slug = ?",
                new String[]{String.valueOf(mPersonId), "person",
                        "social", mParams.eventSlug});
    }

    private void deleteAllConferenceData() {
        AppgradeDatabase.mSqliteDatabase.delete("participant_agenda", "person_id = ? AND event_slug = ?",
                new String[]{String.valueOf(mPersonId), mParams.eventSlug});
    }

}
