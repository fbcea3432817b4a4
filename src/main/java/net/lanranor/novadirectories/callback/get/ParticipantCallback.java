/*
 * Saves participant data from a response envelope, passing its Data field to the inherited
 * saveParticipantData. A null reply is ignored, and request errors are dropped without any notice.
 */
package net.lanranor.novadirectories.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.novadirectories.json.NovaResponseJson;
import net.lanranor.novadirectories.json.participant.ParametersJson;
import net.lanranor.novadirectories.json.participant.ParticipantDataJson;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ParticipantCallback extends ParticipantRetrieverCallback<NovaResponseJson<ParticipantDataJson, ParametersJson>> {

    public ParticipantCallback (RequestParams params) {
        super(params);
    }

    @Override
    public void failure(RetrofitError error) {
        /* nada */
    }

    @Override
    public void success(NovaResponseJson<ParticipantDataJson, ParametersJson> novaJson, Response response) {
        if(null != novaJson) {
            saveParticipantData(novaJson.Data);
        }
    }
}
