/*
 * Declares each directory call as an asynchronous Retrofit method that returns nothing and hands
 * its answer to the callback passed last. Paths are relative to the client's base URL. Path
 * parameters fill the braces, and query parameters are appended to the URL. The calls that need a
 * session take the same two leading header values.
 */
package net.lanranor.novadirectories;

import net.lanranor.novadirectories.callback.get.FavoriteCallback;
import net.lanranor.novadirectories.callback.get.ParticipantAgendaCallback;
import net.lanranor.novadirectories.callback.get.ParticipantCallback;
import net.lanranor.novadirectories.callback.get.ParticipantIndividualCallback;
import net.lanranor.novadirectories.callback.get.UserInfoCallback;
import net.lanranor.novadirectories.callback.post.FavoriteResponseCallback;
import net.lanranor.novadirectories.json.LoginParametersJson;
import net.lanranor.novadirectories.json.NovaResponseJson;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit 1 interface for the external directory API (endpoint event_site + "/api/v2_0"). The
 * calls after login send the stored authorization and api key as the headers "Authorization" and
 * "ApiKey". getParticipantIndividual belongs to the accounts host.
 */
public interface NovaRequest {

    /**
     * Answers with the api key as Data and the user name and password echoed as Parameters.
     */
    @FormUrlEncoded
    @POST("/login")
    void postLogin(@Field("UserName") String userName,
                   @Field("Password") String password,
                   Callback<NovaResponseJson<String, LoginParametersJson>> callback);

    /**
     * Returns the logged-in user; NovaLoginManager calls it as the second login step.
     */
    @GET("/user")
    void getUserInfo(@Header("Authorization") String authorization,
                     @Header("ApiKey") String apiKey,
                     UserInfoCallback callback);

    /**
     * The id is a string path segment, so a caller may pass any directory id, e.g.
     * /participant/abc42.
     */
    @GET("/participant/{id}")
    void getParticipant(@Header("Authorization") String authorization,
                        @Header("ApiKey") String apiKey,
                        @Path("id") String id,
                        ParticipantCallback callback);

    /**
     * NovaParticipantDetailRetriever fills id with the person's external id, not the local one.
     */
    @GET("/participant/{id}/agenda")
    void getParticipantAgenda(@Header("Authorization") String authorization,
                              @Header("ApiKey") String apiKey,
                              @Path("id") String id,
                              ParticipantAgendaCallback callback);

    /**
     * pageSize travels as a query parameter, e.g. /favorite?pageSize=50.
     */
    @GET("/favorite")
    void getFavorites(@Header("Authorization") String authorization,
                      @Header("ApiKey") String apiKey,
                      @Query("pageSize") int pageSize,
                      FavoriteCallback callback);

    /**
     * typeId and id become numeric path segments, e.g. /favorite/3/42. Retrofit leaves the
     * description query out of the URL when it is null.
     */
    @POST("/favorite/{typeId}/{id}")
    void postFavorite(@Header("Authorization") String authorization,
                      @Header("ApiKey") String apiKey,
                      @Path("typeId") int typeId,
                      @Path("id") int id,
                      @Query("description") String description,
                      FavoriteResponseCallback callback);

    /**
     * Same path as postFavorite but with DELETE and no description, so both calls need the same
     * typeId and id to address one item.
     */
    @DELETE("/favorite/{typeId}/{id}")
    void deleteFavorite(@Header("Authorization") String authorization,
                        @Header("ApiKey") String apiKey,
                        @Path("typeId") int typeId,
                        @Path("id") int id,
                        FavoriteResponseCallback callback);

    /**
     * Accounts host. site is the event's full site URL, so it goes in the query.
     */
    @GET("/participant/individual")
    void getParticipantIndividual(@Query("site") String site,
                                  @Query("version") String version,
                                  @Query("userId") String userId,
                                  @Query("eventEditionId") String eventEditionId,
                                  ParticipantIndividualCallback callback);
}
