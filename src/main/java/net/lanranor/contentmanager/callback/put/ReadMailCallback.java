package net.lanranor.contentmanager.callback.put;

import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Nothing to do: the screen marks the mail read locally when it sends this request.
 */
public class ReadMailCallback implements Callback<RequestJson<RawMail>> {

    @Override
    public void failure(RetrofitError error) {

    }

    @Override
    public void success(RequestJson<RawMail> json, Response response) {

    }
}
