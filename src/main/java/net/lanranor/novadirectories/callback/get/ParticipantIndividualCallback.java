/*
 * Handles the logged-in user's own participant record requested by NovaSyncManager. When the reply
 * holds participantIndividuals, the person is saved through the inherited saveParticipantData. The
 * participant id and accreditation are then recorded in the event's preference file, and
 * participant_finish is broadcast. Errors and empty replies send no broadcast.
 */
package net.lanranor.novadirectories.callback.get;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.novadirectories.json.IdJson;
import net.lanranor.novadirectories.json.participant.ParticipantDataJson;
import net.lanranor.novadirectories.json.participant.UserParticipantJson;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ParticipantIndividualCallback extends ParticipantRetrieverCallback<UserParticipantJson> {

    public ParticipantIndividualCallback (RequestParams params) {
        super(params);

    }
    @Override
    public void failure(RetrofitError error) {
        // Nada
    }

    @Override
    public void success(UserParticipantJson userParticipant, Response response) {
        ParticipantDataJson data = userParticipant.participantIndividuals;
        if(null != data) {
            saveParticipantDataInBD(data);
        }
    }

    private void saveParticipantDataInBD(ParticipantDataJson data) {
        RawPerson person = saveParticipantData(data);
        saveDataInSharedPreferences(data.Id, person);
        Intent localIntent =  new Intent("participant_finish");
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }

    private void saveDataInSharedPreferences (IdJson idJson, RawPerson person) {
        SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(mParams.eventSlug,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The flag is only ever set to true here; a person with premium 0 leaves any earlier value
        // as it was.
        if (person.getPremium() > 0) {
            editor.putBoolean("userAccredited", true);
        }
        // The stored id comes from the reply's Id field, not from the saved RawPerson.
        editor.putLong("userParticipantId", idJson.Id);
        editor.commit();
    }
}
