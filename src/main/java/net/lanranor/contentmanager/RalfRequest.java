/*
 * Declares the Retrofit 1 REST API used by the content manager. Each method maps to one HTTP
 * request: @Path values fill URL segments, @Query values are appended to the query string, and
 * @Body objects are serialized by the adapter's converter. Every method returns void and takes a
 * callback as its last parameter, so Retrofit runs it asynchronously and delivers the parsed
 * response or error there. Content lists are fetched by GET methods that come in pairs, one with
 * page and rpp and one without, while user-owned data lives under /user/{user_identifier}. Callers
 * pass values like those held in RequestParams: type, lastUpdate, language, source, page and rpp.
 */
package net.lanranor.contentmanager;

import java.util.List;

import net.lanranor.contentmanager.callback.delete.DELETEBODY;
import net.lanranor.contentmanager.callback.delete.DeleteAppointmentCallback;
import net.lanranor.contentmanager.callback.delete.DeleteBookmarkCallback;
import net.lanranor.contentmanager.callback.delete.DeleteEntryCallback;
import net.lanranor.contentmanager.callback.delete.DeleteNoteCallback;
import net.lanranor.contentmanager.callback.delete.DeleteQuestionCallback;
import net.lanranor.contentmanager.callback.get.ParticipantScheduleCallback;
import net.lanranor.contentmanager.callback.get.SinglePersonCallback;
import net.lanranor.contentmanager.callback.head.BookmarkCountCallback;
import net.lanranor.contentmanager.callback.post.CreateEntryCallback;
import net.lanranor.contentmanager.callback.post.CreateFeedbackCallback;
import net.lanranor.contentmanager.callback.post.CreateMailCallback;
import net.lanranor.contentmanager.callback.post.CreateNoteCallback;
import net.lanranor.contentmanager.callback.post.CreateQuestionCallback;
import net.lanranor.contentmanager.callback.post.NoteImageCallback;
import net.lanranor.contentmanager.callback.post.PersonImageCallback;
import net.lanranor.contentmanager.callback.post.ReplyMeetingCallback;
import net.lanranor.contentmanager.callback.post.SendPasswordRecoveryCallback;
import net.lanranor.contentmanager.callback.post.UploadImageCallback;
import net.lanranor.contentmanager.callback.post.UserAttendeeCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateEntry;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateFeedback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateNote;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateQuestion;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.contentmanager.callback.post.jsonbody.UploadImageBody;
import net.lanranor.contentmanager.callback.put.EditPersonCallback;
import net.lanranor.contentmanager.callback.put.UpdateStatusQuestionCallback;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion;
import net.lanranor.database.model.ralf.RawAdvertisement;
import net.lanranor.database.model.ralf.RawBookmark;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.model.ralf.RawConfig;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RawMenu;
import net.lanranor.database.model.ralf.RawNote;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RawPlace;
import net.lanranor.database.model.ralf.RawProduct;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.database.model.ralf.RawWebView;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.Bookmark;
import net.lanranor.model.User;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.HEAD;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * Retrofit builds the implementation of this interface at runtime through a dynamic proxy, so the
 * annotation keeps the IDE from flagging its methods as unused.
 */
@SuppressWarnings("unused")
public interface RalfRequest {
    /**
     * Fetches advertisement records from the collection named by advertisementType. last_update is
     * a primitive long, so it is always sent, even as 0. Queries go out in parameter order; for
     * example, type "x", language "y", page 0 and rpp 1000 give
     * /x?last_update=0&language=y&source=android&page=0&rpp=1000.
     */
    @GET("/{advertisement_type}")
    public void responseAdvertisement(@Path("advertisement_type") String advertisementType,
                                      @Query("last_update") long updateTime,
                                      @Query("language") String language,
                                      @Query("source") String source,
                                      @Query("page") int page, @Query("rpp") int rpp,
                                      Callback<RequestJson<RawAdvertisement>> callback);

    /**
     * Same request as the paged overload, but without page and rpp, so neither key appears in the
     * URL and paging is left to whatever the server does by default.
     */
    @GET("/{advertisement_type}")
    public void responseAdvertisement(@Path("advertisement_type") String advertisementType,
                                      @Query("last_update") long updateTime,
                                      @Query("language") String language,
                                      @Query("source") String source,
                                      Callback<RequestJson<RawAdvertisement>> callback);

    /**
     * Paged category fetch. It has the same shape as the advertisement request; only the path
     * value and the RawCategory element type differ.
     */
    @GET("/{category_type}")
    public void responseCategory(@Path("category_type") String categoryType,
                                 @Query("last_update") long updateTime,
                                 @Query("language") String language,
                                 @Query("source") String source,
                                 @Query("page") int page, @Query("rpp") int rpp,
                                 Callback<RequestJson<RawCategory>> callback);

    /**
     * Unpaged category fetch; page and rpp are left out of the URL.
     */
    @GET("/{category_type}")
    public void responseCategory(@Path("category_type") String categoryType,
                                 @Query("last_update") long updateTime,
                                 @Query("language") String language,
                                 @Query("source") String source,
                                 Callback<RequestJson<RawCategory>> callback);

    /**
     * Paged company fetch with an extra filter query that the other content lists do not send.
     * Retrofit appends queries in parameter order, so filter comes before page and rpp in the URL.
     */
    @GET("/{company_type}")
    public void responseCompany(@Path("company_type") String companyType,
                                @Query("last_update") long updateTime,
                                @Query("language") String language,
                                @Query("source") String source,
                                @Query("filter") String filter,
                                @Query("page") int page, @Query("rpp") int rpp,
                                Callback<RequestJson<RawCompany>> callback);

    /**
     * Unpaged company fetch that still sends filter alongside last_update, language and source.
     */
    @GET("/{company_type}")
    public void responseCompany(@Path("company_type") String companyType,
                                @Query("last_update") long updateTime,
                                @Query("language") String language,
                                @Query("source") String source,
                                @Query("filter") String filter,
                                Callback<RequestJson<RawCompany>> callback);

    /**
     * Paged entry fetch, parsed as RawEntry records inside RequestJson.
     */
    @GET("/{entry_type}")
    public void responseEntry(@Path("entry_type") String entryType,
                              @Query("last_update") long updateTime,
                              @Query("language") String language,
                              @Query("source") String source,
                              @Query("page") int page, @Query("rpp") int rpp,
                              Callback<RequestJson<RawEntry>> callback);

    /**
     * Unpaged entry fetch; page and rpp are omitted.
     */
    @GET("/{entry_type}")
    public void responseEntry(@Path("entry_type") String entryType,
                              @Query("last_update") long updateTime,
                              @Query("language") String language,
                              @Query("source") String source,
                              Callback<RequestJson<RawEntry>> callback);

    /**
     * Paged hyperlink fetch, parsed as RawHyperlink records.
     */
    @GET("/{hyperlink_type}")
    public void responseHyperlink(@Path("hyperlink_type") String hyperlinkType,
                                  @Query("last_update") long updateTime,
                                  @Query("language") String language,
                                  @Query("source") String source,
                                  @Query("page") int page, @Query("rpp") int rpp,
                                  Callback<RequestJson<RawHyperlink>> callback);


    /**
     * Unpaged hyperlink fetch; page and rpp are omitted.
     */
    @GET("/{hyperlink_type}")
    public void responseHyperlink(@Path("hyperlink_type") String hyperlinkType,
                                  @Query("last_update") long updateTime,
                                  @Query("language") String language,
                                  @Query("source") String source,
                                  Callback<RequestJson<RawHyperlink>> callback);


    /**
     * Paged menu fetch, parsed as RawMenu records.
     */
    @GET("/{menu_type}")
    public void responseMenu(@Path("menu_type") String menuType,
                             @Query("last_update") long updateTime,
                             @Query("language") String language,
                             @Query("source") String source,
                             @Query("page") int page, @Query("rpp") int rpp,
                             Callback<RequestJson<RawMenu>> callback);

    /**
     * Unpaged menu fetch; page and rpp are omitted.
     */
    @GET("/{menu_type}")
    public void responseMenu(@Path("menu_type") String menuType,
                             @Query("last_update") long updateTime,
                             @Query("language") String language,
                             @Query("source") String source,
                             Callback<RequestJson<RawMenu>> callback);

    /**
     * Paged fetch of ongoing items, parsed as RawOnGoing records.
     */
    @GET("/{ongoing_type}")
    public void responseOnGoing(@Path("ongoing_type") String ongoingType,
                                @Query("last_update") long updateTime,
                                @Query("language") String language,
                                @Query("source") String source,
                                @Query("page") int page, @Query("rpp") int rpp,
                                Callback<RequestJson<RawOnGoing>> callback);

    /**
     * Unpaged ongoing fetch; page and rpp are omitted.
     */
    @GET("/{ongoing_type}")
    public void responseOnGoing(@Path("ongoing_type") String ongoingType,
                                @Query("last_update") long updateTime,
                                @Query("language") String language,
                                @Query("source") String source,
                                Callback<RequestJson<RawOnGoing>> callback);

    /**
     * Paged fetch whose response elements are read as RawConfig, even though the path value is
     * named meta_type.
     */
    @GET("/{meta_type}")
    public void responseMeta(@Path("meta_type") String metaType,
                             @Query("last_update") long updateTime,
                             @Query("language") String language,
                             @Query("source") String source,
                             @Query("page") int page, @Query("rpp") int rpp,
                             Callback<RequestJson<RawConfig>> callback);

    /**
     * Unpaged RawConfig fetch; page and rpp are omitted.
     */
    @GET("/{meta_type}")
    public void responseMeta(@Path("meta_type") String metaType,
                             @Query("last_update") long updateTime,
                             @Query("language") String language,
                             @Query("source") String source,
                             Callback<RequestJson<RawConfig>> callback);

    /**
     * Paged person fetch, parsed as RawPerson records.
     */
    @GET("/{person_type}")
    public void responsePerson(@Path("person_type") String personType,
                               @Query("last_update") long updateTime,
                               @Query("language") String language,
                               @Query("source") String source,
                               @Query("page") int page, @Query("rpp") int rpp,
                               Callback<RequestJson<RawPerson>> callback);

    /**
     * Unpaged person fetch; page and rpp are omitted.
     */
    @GET("/{person_type}")
    public void responsePerson(@Path("person_type") String personType,
                               @Query("last_update") long updateTime,
                               @Query("language") String language,
                               @Query("source") String source,
                               Callback<RequestJson<RawPerson>> callback);

    /**
     * Paged place fetch, parsed as RawPlace records.
     */
    @GET("/{place_type}")
    public void responsePlace(@Path("place_type") String placeType,
                              @Query("last_update") long updateTime,
                              @Query("language") String language,
                              @Query("source") String source,
                              @Query("page") int page, @Query("rpp") int rpp,
                              Callback<RequestJson<RawPlace>> callback);

    /**
     * Unpaged place fetch; page and rpp are omitted.
     */
    @GET("/{place_type}")
    public void responsePlace(@Path("place_type") String placeType,
                              @Query("last_update") long updateTime,
                              @Query("language") String language,
                              @Query("source") String source,
                              Callback<RequestJson<RawPlace>> callback);

    /**
     * Paged product fetch, parsed as RawProduct records.
     */
    @GET("/{product_type}")
    public void responseProduct(@Path("product_type") String productType,
                                @Query("last_update") long updateTime,
                                @Query("language") String language,
                                @Query("source") String source,
                                @Query("page") int page, @Query("rpp") int rpp,
                                Callback<RequestJson<RawProduct>> callback);

    /**
     * Unpaged product fetch; page and rpp are omitted.
     */
    @GET("/{product_type}")
    public void responseProduct(@Path("product_type") String productType,
                                @Query("last_update") long updateTime,
                                @Query("language") String language,
                                @Query("source") String source,
                                Callback<RequestJson<RawProduct>> callback);

    /**
     * Fetches a user's bookmarks. Unlike the content lists, the user identifier is a path segment
     * and no language is sent. A where query comes first and is followed by last_update, so the
     * URL reads ?where=...&last_update=...&source=...&page=...&rpp=....
     */
    @GET("/user/{user_identifier}/bookmark")
    public void responseBookmark(@Path("user_identifier") String userIdentifier,
                                 @Query("where") String where,
                                 @Query("last_update") long lastUpdate,
                                 @Query("source") String source,
                                 @Query("page") int page, @Query("rpp") int rpp,
                                 Callback<RequestJson<RawBookmark>> callback);

    /**
     * Unpaged bookmark fetch with the same where, last_update and source queries.
     */
    @GET("/user/{user_identifier}/bookmark")
    public void responseBookmark(@Path("user_identifier") String userIdentifier,
                                 @Query("where") String where,
                                 @Query("last_update") long lastUpdate,
                                 @Query("source") String source,
                                 Callback<RequestJson<RawBookmark>> callback);

    /**
     * Lists the bookmarks attached to one record: entity and the numeric id fill two path
     * segments. Only source is queried, so no last_update or paging is requested.
     */
    @GET("/{entity}/{id}/bookmark")
    public void responseEntityBookmark(@Path("entity") String entity,
                                       @Path("id") long id,
                                       @Query("source") String source,
                                       Callback<RequestJson<RawBookmark>> callback);

    /**
     * A HEAD response carries no body, so anything BookmarkCountCallback receives must come from
     * the status line and headers. The where query narrows which bookmarks are counted.
     */
    @HEAD("/{entity}/{id}/bookmark")
    public void responseEntityBookmarkCount(@Path("entity") String entity,
                                            @Path("id") long id,
                                            @Query("where") String where,
                                            BookmarkCountCallback callback);

    /**
     * Creates several bookmarks in one request by serializing the whole list as the body. The
     * callback is typed to receive a List of Long from the response.
     */
    @POST("/user/{user_identifier}/bookmark")
    public void createBookmark(@Path("user_identifier") String userId,
                               @Body List<Bookmark> bookmarks,
                               @Query("filter") String filter,
                               @Query("source") String source,
                               Callback<List<Long>> callback);

    /**
     * Deletes a single bookmark whose id is placed in the path. It uses the same List of Long
     * callback type as createBookmark.
     */
    @DELETE("/user/{user_identifier}/bookmark/{bookmark_id}")
    public void deleteBookmark(@Path("user_identifier") String userId,
                               @Path("bookmark_id") long id,
                               @Query("filter") String filter,
                               @Query("source") String source,
                               Callback<List<Long>> callback);

    @DELETEBODY("/user/{user_identifier}/bookmark")
    public void deleteAllBookmark(@Path("user_identifier") String userId,
                                  @Body List<Long> ids,
                                  @Query("filter") String filter,
                                  @Query("source") String source,
                                  DeleteBookmarkCallback callback);

    /**
     * Paged fetch of a user's notes. No language query is sent, only last_update, source, page and
     * rpp.
     */
    @GET("/user/{user_identifier}/note")
    public void responseNote(@Path("user_identifier") String userIdentifier,
                             @Query("last_update") long lastUpdate,
                             @Query("source") String source,
                             @Query("page") int page, @Query("rpp") int rpp,
                             Callback<RequestJson<RawNote>> callback);

    /**
     * Unpaged note fetch; page and rpp are omitted.
     */
    @GET("/user/{user_identifier}/note")
    public void responseNote(@Path("user_identifier") String userIdentifier,
                             @Query("last_update") long lastUpdate,
                             @Query("source") String source,
                             Callback<RequestJson<RawNote>> callback);

    /**
     * Deletes one note by path id. It shares DeleteNoteCallback with deleteNoteList, so that
     * callback handles both the single and the bulk response.
     */
    @DELETE("/user/{user_identifier}/note/{note_id}")
    public void deleteNote(@Path("user_identifier") String userIdentifier,
                           @Path("note_id") long noteId,
                           @Query("filter") String filter,
                           @Query("source") String source,
                           DeleteNoteCallback callback);

    /**
     * Bulk note delete with the ids in the body, which needs DELETEBODY for the same reason as
     * deleteAllBookmark.
     */
    @DELETEBODY("/user/{user_identifier}/note")
    public void deleteNoteList(@Path("user_identifier") String userIdentifier,
                               @Body List<Long> noteIds,
                               @Query("filter") String filter,
                               @Query("source") String source,
                               DeleteNoteCallback callback);

    /**
     * Creates notes from a serialized list of CreateNote.
     */
    @POST("/user/{user_identifier}/note")
    public void createNote(@Path("user_identifier") String userIdentifier,
                           @Body List<CreateNote> createNote,
                           @Query("filter") String filter,
                           @Query("source") String source,
                           CreateNoteCallback callback);

    /**
     * Same path, body type and callback as createNote; only the HTTP method (PUT instead of POST)
     * distinguishes an update.
     */
    @PUT("/user/{user_identifier}/note")
    public void updateNote(@Path("user_identifier") String userIdentifier,
                           @Body List<CreateNote> createNote,
                           @Query("filter") String filter,
                           @Query("source") String source,
                           CreateNoteCallback callback);

    /**
     * Multipart upload: the file goes in the "arquivo" part. The language and size Strings become
     * plain text parts, and the UploadImageBody part is serialized by the converter. The entity
     * name and id select the target in the path, and the token travels as a query rather than a
     * part.
     */
    @Multipart
    @POST("/content/{entity}/uploadImage/{entity_id}")
    public void noteImage(@Part("arquivo") TypedFile imageFile,
                          @Part("language") String language,
                          @Part("imageSizeToReturn") String imageSize,
                          @Part("types") UploadImageBody imageType,
                          @Path("entity") String entity,
                          @Path("entity_id") Long entityId,
                          @Query("token") String token,
                          NoteImageCallback callback);

    /**
     * Interface methods are implicitly public, so the methods below without the modifier are
     * callable just like the others. This one is the paged question fetch, parsed as RawQuestion.
     */
    @GET("/{question_type}")
    void responseQuestion(@Path("question_type") String questionType,
                          @Query("last_update") long updateTime,
                          @Query("language") String language,
                          @Query("source") String source,
                          @Query("page") int page, @Query("rpp") int rpp,
                          Callback<RequestJson<RawQuestion>> callback);

    /**
     * Unpaged question fetch; page and rpp are omitted.
     */
    @GET("/{question_type}")
    void responseQuestion(@Path("question_type") String questionType,
                          @Query("last_update") long updateTime,
                          @Query("language") String language,
                          @Query("source") String source,
                          Callback<RequestJson<RawQuestion>> callback);

    /**
     * Posts new questions for the user as a serialized list of CreateQuestion.
     */
    @POST("/user/{user_identifier}/question")
    void createQuestion(@Path("user_identifier") String userIdentifier,
                        @Body List<CreateQuestion> question,
                        @Query("filter") String filter,
                        @Query("source") String source,
                        CreateQuestionCallback callback);

    /**
     * Bulk question delete: the id list is the body, hence DELETEBODY.
     */
    @DELETEBODY("/user/{user_identifier}/question")
    void deleteQuestion(@Path("user_identifier") String userIdentifier,
                        @Body List<Long> questionIds,
                        @Query("filter") String filter,
                        @Query("source") String source,
                        DeleteQuestionCallback callback);

    /**
     * Paged web view fetch, parsed as RawWebView records.
     */
    @GET("/{webview_type}")
    void responseWebView(@Path("webview_type") String webviewType,
                         @Query("last_update") long updateTime,
                         @Query("language") String language,
                         @Query("source") String source,
                         @Query("page") int page, @Query("rpp") int rpp,
                         Callback<RequestJson<RawWebView>> callback);

    /**
     * Unpaged web view fetch; page and rpp are omitted.
     */
    @GET("/{webview_type}")
    void responseWebView(@Path("webview_type") String webviewType,
                         @Query("last_update") long updateTime,
                         @Query("language") String language,
                         @Query("source") String source,
                         Callback<RequestJson<RawWebView>> callback);

    /**
     * Paged mail fetch. filter is placed before last_update in the query string, unlike the
     * bookmark fetch, which leads with where.
     */
    @GET("/user/{user_identifier}/mail")
    void responseMail(@Path("user_identifier") String userIdentifier,
                      @Query("filter") String filter,
                      @Query("last_update") long lastUpdate,
                      @Query("source") String source,
                      @Query("page") int page, @Query("rpp") int rpp,
                      Callback<RequestJson<RawMail>> callback);

    /**
     * Unpaged mail fetch; page and rpp are omitted.
     */
    @GET("/user/{user_identifier}/mail")
    void responseMail(@Path("user_identifier") String userIdentifier,
                      @Query("filter") String filter,
                      @Query("last_update") long lastUpdate,
                      @Query("source") String source,
                      Callback<RequestJson<RawMail>> callback);

    /**
     * Marks one message read or unread. The bare boolean is serialized by the converter as the
     * entire body, and the declared header labels that body text/plain instead of the converter's
     * own content type.
     */
    @PUT("/user/{user_identifier}/mail/{message_id}")
    @Headers("Content-Type: text/plain")
    void readMessage(@Path("user_identifier") String userId,
                     @Path("message_id") long messageId,
                     @Body() boolean read,
                     @Query("filter") String filter,
                     @Query("source") String source,
                     Callback<RequestJson<RawMail>> callback);

    /**
     * Sends meeting replies as a serialized MeetingResponse list, labelled text/plain by the
     * header.
     */
    @POST("/user/{user_identifier}/meeting_response")
    @Headers("Content-Type: text/plain")
    void replyMeeting(@Path("user_identifier") String userId,
                      @Body List<MeetingResponse> meeting,
                      @Query("filter") String filter,
                      @Query("source") String source,
                      ReplyMeetingCallback callback);

    /**
     * Posts new messages. It carries no Content-Type override, so the body goes out with the
     * converter's own content type.
     */
    @POST("/user/{user_identifier}/message")
    void createMessage(@Path("user_identifier") String userId,
                       @Body List<CreateMail> mail,
                       @Query("filter") String filter,
                       @Query("source") String source,
                       CreateMailCallback callback);

    /**
     * Same body and callback types as createMessage, sent to the meeting path with a text/plain
     * Content-Type.
     */
    @POST("/user/{user_identifier}/meeting")
    @Headers("Content-Type: text/plain")
    void createMeeting(@Path("user_identifier") String userId,
                       @Body List<CreateMail> mail,
                       @Query("filter") String filter,
                       @Query("source") String source,
                       CreateMailCallback callback);

    /**
     * Same body and callback types as createMessage, sent to the appointment path with a
     * text/plain Content-Type.
     */
    @POST("/user/{user_identifier}/appointment")
    @Headers("Content-Type: text/plain")
    void createAppointment(@Path("user_identifier") String userId,
                           @Body List<CreateMail> mail,
                           @Query("filter") String filter,
                           @Query("source") String source,
                           CreateMailCallback callback);

    /**
     * Deletes one appointment identified by its path id.
     */
    @DELETE("/user/{user_identifier}/appointment/{appointment_id}")
    public void deleteAppointment(@Path("user_identifier") String userIdentifier,
                                  @Path("appointment_id") long appointmentId,
                                  @Query("filter") String filter,
                                  @Query("source") String source,
                                  DeleteAppointmentCallback callback);

    /**
     * Creates entries for the user from a serialized CreateEntry list.
     */
    @POST("/user/{user_identifier}/entry")
    void createEntry(@Path("user_identifier") String userId,
                     @Body List<CreateEntry> entries,
                     @Query("filter") String filter,
                     @Query("source") String source,
                     CreateEntryCallback callback);

    /**
     * Bulk entry delete: the id list is the body, hence DELETEBODY.
     */
    @DELETEBODY("/user/{user_identifier}/entry")
    void deleteEntry(@Path("user_identifier") String userId,
                     @Body List<Long> ids,
                     @Query("filter") String filter,
                     @Query("source") String source,
                     DeleteEntryCallback callback);

    /**
     * Feedback is not scoped to a user: the path has no user segment, and only filter and source
     * are queried.
     */
    @POST("/feedback")
    public void createFeedback(@Body List<CreateFeedback> feedback,
                               @Query("filter") String filter,
                               @Query("source") String source,
                               CreateFeedbackCallback callback);

    /**
     * Posts the user object as a text/plain body. skip_creation is a primitive boolean, so it is
     * always sent, as true or false.
     */
    @POST("/attendee")
    @Headers("Content-Type: text/plain")
    void createAttendee(@Body User user,
                        @Query("skip_creation") boolean skipCreation,
                        @Query("source") String source,
                        UserAttendeeCallback callback);

    /**
     * Fetches the schedule for a numeric participant id with only source as a query. The response
     * is handled by a dedicated callback rather than RequestJson.
     */
    @GET("/participant/{participant_id}/mail")
    void getParticipantSchedule(@Path("participant_id") long participantId,
                                @Query("source") String source,
                                ParticipantScheduleCallback callback);

    /**
     * Generic image upload with the same four parts as noteImage, but the path has no entity or
     * id.
     */
    @Multipart
    @POST("/upload/image")
    public void uploadImage(@Part("arquivo") TypedFile imageFile,
                            @Part("language") String language,
                            @Part("imageSizeToReturn") String imageSize,
                            @Part("types") UploadImageBody imageType,
                            @Query("token") String token,
                            UploadImageCallback callback);

    /**
     * Identical URL and parts to noteImage; only the callback type differs, so the entity path
     * value decides which record receives the image.
     */
    @Multipart
    @POST("/content/{entity}/uploadImage/{entity_id}")
    public void personImage(@Part("arquivo") TypedFile imageFile,
                            @Part("language") String language,
                            @Part("imageSizeToReturn") String imageSize,
                            @Part("types") UploadImageBody imageType,
                            @Path("entity") String entity,
                            @Path("entity_id") Long entityId,
                            @Query("token") String token,
                            PersonImageCallback callback);

    /**
     * Form-encoded POST: user_email is sent as a form field in the body, while token stays in the
     * query string.
     */
    @FormUrlEncoded
    @POST("/content/user/recoverPassword")
    public void sendRecovery(@Field("user_email") String userEmail,
                             @Query("token") String token,
                             SendPasswordRecoveryCallback callback);

    /**
     * Fetches one person by id. It is the only request here with no query parameters at all.
     */
    @GET("/person/{id}")
    public void getSinglePerson(@Path("id") Long id,
                                SinglePersonCallback callback);

    /**
     * PUT of a PersonBody list to the collection named by type. The header marks the serialized
     * body as text/plain.
     */
    @Headers("Content-Type: text/plain")
    @PUT("/{type}")
    public void edit(@Path("type") String type,
                     @Body List<PersonBody> persons,
                     @Query("source") String source,
                     EditPersonCallback callback);

    /**
     * PUT to the same path that createQuestion POSTs to, carrying UpdateQuestion items to change
     * question status.
     */
    @PUT("/user/{user_identifier}/question")
    void updateStatusQuestion(@Path("user_identifier") String userIdentifier,
                              @Body List<UpdateQuestion> question,
                              @Query("filter") String filter,
                              @Query("source") String source,
                              UpdateStatusQuestionCallback callback);

    /**
     * Paged subevent fetch, parsed as RawSubevent records.
     */
    @GET("/{subevent_type}")
    public void responseSubevent(@Path("subevent_type") String subeventType,
                                 @Query("last_update") long updateTime,
                                 @Query("language") String language,
                                 @Query("source") String source,
                                 @Query("page") int page,
                                 @Query("rpp") int rpp,
                                 Callback<RequestJson<RawSubevent>> callback);


    /**
     * Unpaged subevent fetch; page and rpp are omitted.
     */
    @GET("/{subevent_type}")
    public void responseSubevent(@Path("subevent_type") String subeventType,
                                 @Query("last_update") long updateTime,
                                 @Query("language") String language,
                                 @Query("source") String source,
                                 Callback<RequestJson<RawSubevent>> callback);
}
