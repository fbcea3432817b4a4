/*
 * Keeps a logged-in user's event data in step with the Nova API. A run starts with syncAllData,
 * which logs in again with the stored credentials. ApiKeyCallback then saves the new API key and
 * calls syncAllDataAfterGetAuthorization, which fetches the user's participant record, uploads
 * each locally bookmarked item as a favorite, downloads the server's favorites and syncs mail.
 * FavoriteCallback or a failed login closes the run through finishSyncAllData, which stores the
 * sync date on success and notifies the listener. Username, password, API key and Basic header are
 * shared with the callbacks through the event's SharedPreferences file.
 */
package net.lanranor.novadirectories;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.ProfileFragment;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.novadirectories.callback.get.ApiKeyCallback;
import net.lanranor.novadirectories.callback.get.FavoriteCallback;
import net.lanranor.novadirectories.callback.get.ParticipantIndividualCallback;
import net.lanranor.novadirectories.callback.post.FavoriteResponseCallback;
import net.lanranor.util.ResourceManager;

public class NovaSyncManager {

    private AppgradeDatabase mDatabase;

    /**
     * mParams.eventSlug names the SharedPreferences file where this manager and the callbacks that
     * share this RequestParams read and write the login keys.
     */
    private RequestParams mParams;

    /**
     * Client for the event site's v2_0 API, built once in the constructor and used for the login,
     * the favorites download and the bookmark upload.
     */
    private NovaRequest mRequest;

    /**
     * Stays null until setFinishSyncListener is called; while it is null, finishSyncAllData only
     * records the date on success.
     */
    private ProfileFragment.FinishSync mFinishSyncListener;


    public NovaSyncManager() {
        super();
        mDatabase = AppgradeDatabase.getInstance();
        mParams = new RequestParams();
        mRequest = (NovaRequest) RestManager.createClient(
                ResourceManager.getString(R.string.event_site) + "/api/v2_0/", NovaRequest.class,
                60);
    }

    /* Atualiza dados do usuário */
    public void syncAllDataAfterGetAuthorization () {
        // When no user is logged in nothing is sent and finishSyncAllData is never called for this
        // run. The Nova requests start in this order but complete asynchronously, so their replies
        // may arrive in any order. Of them, only FavoriteCallback ends the run.
        if(User.isLoggedIn()){
            /* Save user participant data */
            getUserParticipantData();
            /* Envia favoritos locais */
            postFavoriteBookmarks();
            /* Recupera favoritos do usuário logado */
            getFavorites();
            /* Sync emails */
            RequestsManager.getMails();
        }
    }


    /**
     * Single end point of a sync run, reached from ApiKeyCallback on a failed login and from
     * FavoriteCallback on either outcome; the date is saved only on success, but the listener
     * hears both outcomes.
     */
    public void finishSyncAllData (boolean success) {
        if (success) {
            User.saveSyncDate();
        }
        if (mFinishSyncListener != null) {
            mFinishSyncListener.updateTextView(success);
        }

    }

    public void syncAllData () {
       // Starts the chain: a fresh login returns an API key, and ApiKeyCallback then continues
       // with syncAllDataAfterGetAuthorization or reports failure.
       getApiKey();
    }

    public void syncAllDataFailed () {
        finishSyncAllData(false);
    }

    /***************************
     * APIKEY
     **************************/

    private void getApiKey() {
        // Reads the username as LoginCallback stored it; a missing key reads as the empty string.
        String username = AppgradeApplication.getContext().getSharedPreferences(mParams.eventSlug,
                Context.MODE_PRIVATE).getString("userUsername", "");
        String password = getPasswordFromSharedPreferences();

        // With no stored or recoverable password no request is made, so neither success nor
        // failure reaches the listener.
        if (mRequest != null && !password.equals("")) {
            mRequest.postLogin(username, password, new ApiKeyCallback(mParams, this));
        }

    }

    private String getPasswordFromSharedPreferences () {
        SharedPreferences settings =  AppgradeApplication.getContext().getSharedPreferences(mParams.eventSlug,
                Context.MODE_PRIVATE);
        String userAuthorization = settings.getString("userAuthorization", "");
        String password = settings.getString("userPassword", "");
        // When only the Basic authorization header is stored, the password is recovered from it
        // and written back, so later calls read it directly.
        if (password.equals("") && !userAuthorization.equals("")) {
            password = savePasswordInSharedPreferences();
        }
        return password;
    }

    private String savePasswordInSharedPreferences  () {
        SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(mParams.eventSlug,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String userAuthorization = settings.getString("userAuthorization", "");
        String usernameWithPassword = "";
        // The first six characters are the "Basic " prefix that LoginCallback puts before the
        // Base64 of "username:password"; only the rest is decoded. The caller runs this only when
        // the header is non-empty.
        byte[] base64Data = Base64.decode(userAuthorization.substring(6, userAuthorization.length()), Base64.DEFAULT);
        try {
            usernameWithPassword = new String(base64Data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The password is the piece after the last colon: "ana:pw1" splits to [ana, pw1] and gives
        // pw1.
        String[] usernameAndPassword = usernameWithPassword.split(":");
        String password = usernameAndPassword[usernameAndPassword.length-1];
        long userType = settings.getLong("userType", 0);
        // A stored userType of 0, which is also what an absent key reads as, is replaced by 61 in
        // the same commit as the password.
        if (userType == 0) editor.putLong("userType", 61);  //default userType
        editor.putString("userPassword", password);
        // commit writes synchronously, so the password is stored before getApiKey uses it.
        editor.commit();
        return password;
    }

    /***************************
     *  PARTICIPANT DATA
     **************************/

    private void getUserParticipantData() {
        final String SITE = ResourceManager.getString(R.string.event_site);
        final String USER_IDENTIFIER = User.getUserId();
        final String EVENT_ID = ResourceManager.getString(R.string.nova_event_id);
        // This client is built anew on each call with its own base URL; the event site and API
        // version are passed as request arguments, and ParticipantIndividualCallback stores the
        // reply.
        NovaRequest participantDataRequest = (NovaRequest) RestManager.createClient(
                "https://accounts.example/", NovaRequest.class, 100);
        participantDataRequest.getParticipantIndividual(SITE, "v2_0", USER_IDENTIFIER,
                EVENT_ID, new ParticipantIndividualCallback(mParams));
    }

    /***************************
     *  FAVORITES
     **************************/

    public void getFavorites() {
        SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(mParams.eventSlug,
                Context.MODE_PRIVATE);
        String userId = User.getUserId();
        String authorization = settings.getString("userAuthorization", "");
        String apiKey = settings.getString("userApiKey", "");
        // Without a user id no request is sent and the run never finishes; the header and API key
        // are sent even when empty. FavoriteCallback writes the server's favorites into the
        // bookmark table and then ends the run on this manager.
        if (mRequest != null && !TextUtils.isEmpty(userId)) {
            mRequest.getFavorites(authorization, apiKey, 10000,
                    new FavoriteCallback(mParams, this));
        }
    }
    /*Registra no Nova os favoritos locais*/
    private void postFavoriteBookmarks () {

        /* Expositor */
        Cursor bookmarks = mDatabase.retrieveAllCompaniesByType("exhibitor", "", true, "");

        // Each bookmarked exhibitor is sent with object type 50. ext_id must hold a decimal
        // integer: otherwise parseInt throws NumberFormatException, which leaves this method and
        // skips the later steps of syncAllDataAfterGetAuthorization.
        while (bookmarks.moveToNext()) {
            int novaObjectType = 50;
            int novaId = Integer.parseInt(bookmarks.getString(
                    bookmarks.getColumnIndex("ext_id")));
            // Each favorite is a separate request; its reply goes only to
            // FavoriteResponseCallback, which holds no manager, so it cannot change the sync
            // result.
            NovaSyncManager.postFavoriteRequest(mRequest, novaObjectType, novaId);
        }
        // Each cursor is closed before the variable is reassigned, so only one cursor is open at a
        // time.
        bookmarks.close();


        /* Speaker */
        bookmarks = mDatabase.retrieveAllPersonsByType("speaker", "", true, "", null);

        while (bookmarks.moveToNext()) {
            int novaObjectType = 217;
            int novaId = Integer.parseInt(bookmarks.getString(
                    bookmarks.getColumnIndex("ext_id")));
            NovaSyncManager.postFavoriteRequest(mRequest, novaObjectType, novaId);
        }
        bookmarks.close();

        /* Participant */
        bookmarks = mDatabase.retrieveAllPersonsByType("participant","" , true, "" , null);

        while (bookmarks.moveToNext()) {
            int novaId = Integer.parseInt(bookmarks.getString(
                    bookmarks.getColumnIndex("ext_id")));
            // Unlike the other groups, the participant's object type is not fixed;
            // NovaFavoriteSender.getParticipantNovaType derives it from the premium column.
            int nivel = bookmarks.getInt(bookmarks.getColumnIndex("premium"));
            int novaObjectType = NovaFavoriteSender.getParticipantNovaType(nivel);
            NovaSyncManager.postFavoriteRequest(mRequest, novaObjectType, novaId);
        }
        bookmarks.close();

        /* Attraction */
        bookmarks = mDatabase.retrieveAllOnGoingsByType("attraction", "", true, "");

        while (bookmarks.moveToNext()) {
            int novaObjectType = 459;
            int novaId = Integer.parseInt(bookmarks.getString(
                    bookmarks.getColumnIndex("ext_id")));
            NovaSyncManager.postFavoriteRequest(mRequest, novaObjectType, novaId);
        }
        bookmarks.close();

        /* Conferencia */
        bookmarks = mDatabase.retrieveAllOnGoingsByType("conference", "", true, "");

        while (bookmarks.moveToNext()) {
            int novaObjectType = 251;
            int novaId = Integer.parseInt(bookmarks.getString(
                    bookmarks.getColumnIndex("ext_id")));
            NovaSyncManager.postFavoriteRequest(mRequest, novaObjectType, novaId);
        }
        bookmarks.close();

        /* Produtos */
        bookmarks = mDatabase.retrieveAllProducts("product", "", true, "");

        while (bookmarks.moveToNext()) {
            int novaObjectType = 78;
            int novaId = Integer.parseInt(bookmarks.getString(
                    bookmarks.getColumnIndex("ext_id")));
            NovaSyncManager.postFavoriteRequest(mRequest, novaObjectType, novaId);
        }
        bookmarks.close();


    }

    /*Metodo para enviar via API cada favorito*/
    public static void postFavorite (int novaObjectType, int novaId) {
        // Builds a new client on each call with the same base URL as the constructor, so favorites
        // can be sent without a manager instance.
        NovaRequest request = (NovaRequest) RestManager.createClient(
                ResourceManager.getString(R.string.event_site) + "/api/v2_0/", NovaRequest.class,
                60);
        postFavoriteRequest(request, novaObjectType, novaId);
    }

    /*Envia para api request de favoritar*/
    public static void postFavoriteRequest (NovaRequest request, int novaObjectType, int novaId) {
        // Being static, this method reads the keys from the preference file named by
        // AppgradeApplication.getCurrentEventSlug() rather than from an instance's mParams.
        SharedPreferences settings =  AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(),
                Context.MODE_PRIVATE);
        String userId = User.getUserId();
        String authorization = settings.getString("userAuthorization","");
        String apiKey = settings.getString("userApiKey", "");
        String description = " ";
        // A null client or a missing user id skips the request without any notice.
        if(null != request && !TextUtils.isEmpty(userId)) {
            request.postFavorite(authorization, apiKey, novaObjectType, novaId, description, new FavoriteResponseCallback());
        }
    }

    /*Metodo para remover via API cada favorito*/
    public static void deleteFavorite (int novaObjectType, int novaId) {
        NovaRequest request = (NovaRequest) RestManager.createClient(
                ResourceManager.getString(R.string.event_site) + "/api/v2_0/", NovaRequest.class,
                60);
        SharedPreferences settings =  AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(),
                Context.MODE_PRIVATE);
        String userId = User.getUserId();
        String authorization = settings.getString("userAuthorization","");
        String apiKey = settings.getString("userApiKey", "");
        // Same credentials and guard as postFavoriteRequest, but issues the delete call instead.
        if (null != request && !TextUtils.isEmpty(userId)) {
            request.deleteFavorite(authorization, apiKey, novaObjectType, novaId, new FavoriteResponseCallback());
        }
    }

    /**
     * Replaces any earlier listener; only the latest one hears finishSyncAllData.
     */
    public void setFinishSyncListener(ProfileFragment.FinishSync listener) {
        this.mFinishSyncListener = listener;
    }
}
