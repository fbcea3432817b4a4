/*
 * Fetches one participant's agenda. It builds a fresh client for the event site's API and reads
 * the authorization and session values from the event's preferences file, each defaulting to an
 * empty string. It then requests the agenda using the person's external id.
 */
package net.lanranor.novadirectories;

import android.content.Context;
import android.content.SharedPreferences;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.novadirectories.callback.get.ParticipantAgendaCallback;
import net.lanranor.util.ResourceManager;

/**
 * Reads a participant's agenda and social networks from the external directory; the result ends
 * in "participant_agenda_finish_<person id>" (ParticipantAgendaCallback).
 */
public class NovaParticipantDetailRetriever {

    public static void getAgendaAndSocialNetworks(Person person) {
        NovaRequest request = (NovaRequest) RestManager.createClient(
                ResourceManager.getString(R.string.event_site) + "/api/v2_0/", NovaRequest.class, 60);
        RequestParams params = new RequestParams();
        SharedPreferences settings = AppgradeApplication.getContext()
                .getSharedPreferences(params.eventSlug, Context.MODE_PRIVATE);
        // The same person is addressed by two ids: getExtId builds the directory path, and getId
        // is what the callback receives to tie the reply to the local record.
        request.getParticipantAgenda(settings.getString(User.USER_AUTHORIZATION, ""),
                settings.getString(User.USER_SESSION, ""), person.getExtId(),
                new ParticipantAgendaCallback(params, person.getId()));
    }
}
