/*
 * A Retrofit callback for a favorite post whose success and failure handlers have empty bodies, so
 * neither the response nor an error changes any state.
 */
package net.lanranor.novadirectories.callback.post;

import net.lanranor.novadirectories.json.NovaResponseJson;
import net.lanranor.novadirectories.json.participant.ParametersJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FavoriteResponseCallback
        implements
        Callback<NovaResponseJson<ParametersJson, ParametersJson>> {

    @Override
    public void failure(RetrofitError error) {

    }

    @Override
    public void success(
            NovaResponseJson<ParametersJson, ParametersJson> responseJson,
            Response response) {

    }

}
