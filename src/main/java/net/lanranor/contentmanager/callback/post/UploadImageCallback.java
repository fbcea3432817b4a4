/*
 * Callback of a general image upload that stores nothing. It turns the returned attachment into a
 * local broadcast carrying the first image URL and the first thumbnail URL. Its static first
 * helper is also used by PersonImageCallback to pick a URL from a list.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.model.Attachment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hands the uploaded image's URLs back to the screen: BROADCAST_UPLOAD_IMAGE with the strings
 * "image" and "thumbnail" (first URL of each list) and the boolean "success". The upload answers
 * {"image":[url],"thumbnail":[url]}.
 */
public class UploadImageCallback implements Callback<Attachment> {

    public static final String BROADCAST_UPLOAD_IMAGE = "UPLOAD_IMAGE_DONE";

    public UploadImageCallback(Bitmap bitmap) {
    }

    @Override
    public void failure(RetrofitError error) {
        Intent localIntent = new Intent(BROADCAST_UPLOAD_IMAGE);
        // Failure carries only success false, so a receiver asking for image or thumbnail gets
        // null from getStringExtra.
        localIntent.putExtra("success", false);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }

    @Override
    public void success(Attachment attachment, Response response) {
        Intent localIntent = new Intent(BROADCAST_UPLOAD_IMAGE);
        localIntent.putExtra("image", first(attachment.getImage()));
        localIntent.putExtra("thumbnail", first(attachment.getThumbnail()));
        localIntent.putExtra("success", true);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }

    static String first(java.util.List<String> urls) {
        // A null or empty list gives ""; otherwise the element at index 0, e.g. [a, b] gives a.
        return urls != null && !urls.isEmpty() ? urls.get(0) : "";
    }
}
