/*
 * Issues the app's content requests as static calls. Each request builds a fresh client, packs the
 * per-call values into a RequestParams, and passes them with a callback object that handles the
 * reply. Calls made on behalf of the signed-in user first go through getRequestParamsForUser,
 * which returns null when no user id is stored. hasAuthorization turns that null into a silent
 * skip, except in getMails(String), which broadcasts a failure. Content requests target a base
 * path ending in the event slug, while image uploads and password recovery go to separate passport
 * hosts. Single objects to be written are wrapped in one-element lists.
 */
package net.lanranor.contentmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.delete.DeleteAppointmentCallback;
import net.lanranor.contentmanager.callback.delete.DeleteBookmarkCallback;
import net.lanranor.contentmanager.callback.delete.DeleteBookmarkSyncCallback;
import net.lanranor.contentmanager.callback.delete.DeleteEntryCallback;
import net.lanranor.contentmanager.callback.delete.DeleteNoteCallback;
import net.lanranor.contentmanager.callback.delete.DeleteQuestionCallback;
import net.lanranor.contentmanager.callback.get.BookmarkCallback;
import net.lanranor.contentmanager.callback.get.MailCallback;
import net.lanranor.contentmanager.callback.get.ParticipantScheduleCallback;
import net.lanranor.contentmanager.callback.get.PersonCallback;
import net.lanranor.contentmanager.callback.get.QuestionCallback;
import net.lanranor.contentmanager.callback.get.SinglePersonCallback;
import net.lanranor.contentmanager.callback.head.BookmarkCountCallback;
import net.lanranor.contentmanager.callback.post.CreateBookmarkCallback;
import net.lanranor.contentmanager.callback.post.CreateBookmarkSyncCallback;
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
import net.lanranor.contentmanager.callback.post.jsonbody.CreateAttachment;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateEntry;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateFeedback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateNote;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateQuestion;
import net.lanranor.contentmanager.callback.post.jsonbody.Image;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.contentmanager.callback.post.jsonbody.UploadImageBody;
import net.lanranor.contentmanager.callback.put.ReadMailCallback;
import net.lanranor.contentmanager.callback.put.UpdateStatusQuestionCallback;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Note;
import net.lanranor.model.User;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.ExternalAPI;
import net.lanranor.util.PassportToken;

import retrofit.mime.TypedFile;

//TODO classes q usam static, usar singleton
public class RequestsManager {

	/**
	 * Fetches the current event's questions and then always starts a persons fetch as well, so
	 * callers refreshing questions also refresh persons.
	 */
	public static void getQuestions() {
		RequestParams params = new RequestParams(createRequest(), "question", false);
		params.request.responseQuestion(params.type, params.lastUpdate, params.language,
                params.source, new QuestionCallback(params));
		getPersons();
	}

	public static void getPersons() {
        RequestParams params;
        // With the external API the type is "participant" and the page size is raised to 500.
        // Otherwise the "person" type keeps whatever page size RequestParams starts with.
        if (ExternalAPI.isExternalAPI()) {
            params = new RequestParams(createRequest(), "participant", true);
            params.rpp = 500;
        } else {
            params = new RequestParams(createRequest(), "person", true);
        }
        params.request.responsePerson(params.type, params.lastUpdate, params.language,
                params.source, params.page, params.rpp, new PersonCallback(params));
	}

	public static void getMails() {
        getMails(AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Sends nothing when no user is signed into that event; then "MESSAGE_REQUEST_DONE" reports
     * failure at once.
     */
    public static void getMails(String eventSlug) {
        // Uses the two-argument overload, so the client, the stored authorization and the user id
        // all come from this event slug rather than the current one.
        RequestParams params = getRequestParamsForUser("mail", eventSlug);
        if (hasAuthorization(params)) {
            params.request.responseMail(params.userId, params.filter, params.lastUpdate,
                    params.source, new MailCallback(params));
        } else {
            // Broadcasts locally with success=false so a receiver waiting for mail gets an answer
            // even though no request was made.
            LocalBroadcastManager.getInstance(AppgradeApplication.getContext())
                    .sendBroadcast(new Intent("MESSAGE_REQUEST_DONE").putExtra("success", false));
        }
	}

	public static void getSinglePerson(long id, String eventSlug) {
        // Not user scoped: the person is read from the given event without checking for a
        // signed-in user.
        RequestParams params = new RequestParams(createRequest(eventSlug), eventSlug, "person", false);
        params.request.getSinglePerson(id, new SinglePersonCallback(params));
	}

	public static void markMailAsRead(long messageId) {
		// The reply goes to a ReadMailCallback that receives no params. With no user, the call
		// does nothing and reports nothing.
		RequestParams params = getRequestParamsForUser();
		if(hasAuthorization(params)) {
			params.request.readMessage(params.userId, messageId, true, params.filter,
                    params.source, new ReadMailCallback());
		}
	}

	/**
	 * The single response is sent inside a list, and the callback receives both the params and the
	 * original response object.
	 */
	public static void replyMeeting(MeetingResponse meeting){
		RequestParams params = getRequestParamsForUser();
		if(hasAuthorization(params)){
			ArrayList<MeetingResponse> arrayMeeting = new ArrayList<>();
			arrayMeeting.add(meeting);
			params.request.replyMeeting(
                    params.userId, arrayMeeting, params.filter, params.source,
                    new ReplyMeetingCallback(params, meeting));
		}
	}

	/**
	 * Uses the same delete endpoint as deleteBookmark. Only the callback differs: it gets the
	 * bookmark itself instead of a one-element list.
	 */
	public static void deleteBookmarkSync(Bookmark bookmark) {
        RequestParams params = getRequestParamsForUser();
		if(hasAuthorization(params)){
			params.request.deleteBookmark(
                    params.userId, bookmark.getId(), params.filter, params.source,
                    new DeleteBookmarkSyncCallback(params, bookmark));
		}
	}

	public static void deleteBookmark(Bookmark bookmark) {
        RequestParams params = getRequestParamsForUser();
		if(hasAuthorization(params)) {
            List<Bookmark> bookmarkList = new ArrayList<>();
            bookmarkList.add(bookmark);
            params.request.deleteBookmark(
                    params.userId, bookmark.getId(), params.filter, params.source,
                    new DeleteBookmarkCallback(params, bookmarkList));
        }
	}

	/**
	 * Uses the same create endpoint as createBookmarkSync. This one hands the callback the very
	 * list that was sent, while the sync variant hands it the single bookmark.
	 */
	public static void createBookmark(Bookmark bookmark) {
        RequestParams params = getRequestParamsForUser();
		if(hasAuthorization(params)) {
            ArrayList<Bookmark> bookmarkList = new ArrayList<>();
            bookmarkList.add(bookmark);
            params.request.createBookmark(
                    params.userId, bookmarkList, params.filter, params.source,
                    new CreateBookmarkCallback(params, bookmarkList));
        }
	}

	public static void createBookmarkSync(Bookmark bookmark) {
        RequestParams params = getRequestParamsForUser();
		if(hasAuthorization(params)) {
            ArrayList<Bookmark> arrayBookmark = new ArrayList<>();
            arrayBookmark.add(bookmark);
            params.request.createBookmark(
                    params.userId, arrayBookmark, params.filter, params.source,
                    new CreateBookmarkSyncCallback(params, bookmark));
        }
	}

	/**
	 * sendMeeting, createAppointment and sendMessage differ only in the endpoint they call. All
	 * three reuse CreateMailCallback with the original message.
	 */
	public static void sendMeeting(CreateMail message){
		RequestParams params = getRequestParamsForUser();
		if(hasAuthorization(params)) {
            ArrayList<CreateMail> arrayMail = new ArrayList<>();
            arrayMail.add(message);
            params.request.createMeeting(
                    params.userId, arrayMail, params.filter, params.source,
                    new CreateMailCallback(params, message));
        }
	}

	public static void createAppointment(CreateMail message) {
		RequestParams params = getRequestParamsForUser();
		if(hasAuthorization(params)) {
			ArrayList<CreateMail> arrayMail = new ArrayList<>();
			arrayMail.add(message);
			params.request.createAppointment(
                    params.userId, arrayMail, params.filter, params.source,
                    new CreateMailCallback(params, message));
		}
	}

	/**
	 * Deletes by id only, and the same id is passed to the callback.
	 */
	public static void deleteAppointment(long appointmentId){
		RequestParams params = getRequestParamsForUser();
		if(hasAuthorization(params)) {
			params.request.deleteAppointment(
                    params.userId, appointmentId, params.filter, params.source,
                    new DeleteAppointmentCallback(params, appointmentId));
		}
	}

    public static void sendMessage(CreateMail message) {
        RequestParams params = getRequestParamsForUser();
        if(hasAuthorization(params)) {
            ArrayList<CreateMail> arrayMail = new ArrayList<>();
            arrayMail.add(message);
            params.request.createMessage(
                    params.userId, arrayMail, params.filter, params.source,
                    new CreateMailCallback(params, message));
        }
    }

	/**
	 * Needs no signed-in user. The type is set after construction to the entity name, and position
	 * is passed through to the callback untouched. The filter "active>0" is sent as a literal
	 * string.
	 */
	public static void getBookmarkCount(String entityName, long entityId, int position) {
		RequestParams params = new RequestParams(createRequest(), false);
        params.type = entityName;
		params.request.responseEntityBookmarkCount(entityName, entityId, "active>0",
				new BookmarkCountCallback(params, entityId, position));
	}

    public static RequestParams getRequestParamsForUser(String type, String eventSlug) {
        RequestParams params = null;
        // User.getUserId(eventSlug) decides the outcome: a null or empty id returns null, which
        // callers treat as not signed in.
        if (!TextUtils.isEmpty(User.getUserId(eventSlug))) {

            // Create User Request
			RalfRequest userRequest;
			String apiEndPoint = "https://content.service.example/api/v1_1/event/" + eventSlug;
			// Builds the same client as createRequest(eventSlug), with the same timeout of 100.
			userRequest = (RalfRequest) RestManager.createClient( apiEndPoint,RalfRequest.class, 100);

            // Create Params for User Request
            params = new RequestParams(userRequest, eventSlug, type, false);

			//Get User Authorization
			SharedPreferences sp =AppgradeApplication.getContext().getSharedPreferences(eventSlug, Context.MODE_PRIVATE);
			// Each event has its own preferences file, named after the slug. A missing key yields
			// "", which getAuth turns into a null filter.
			String userAuth = sp.getString("userAuthorization", "");
			params.filter = getAuth(userAuth);

            // Get User Id
            params.userId = User.getUserId(eventSlug);
            params.eventSlug = eventSlug;

        }
        return params;
    }

	/**
	 * Resolves to the private one-argument overload, so the type is empty and the current event
	 * supplies the client, the preferences file and the user id.
	 */
	public static RequestParams getRequestParamsForUser() {
        return getRequestParamsForUser("");
	}

    private static RequestParams getRequestParamsForUser(String type) {
        RequestParams params = null;
        // Unlike the two-argument overload, both the user id and the preferences file come from
        // the current event.
        if (!TextUtils.isEmpty(User.getUserId())) {
            params = new RequestParams(createRequest(), type, false);
            //Get User Authorization
            SharedPreferences sp =AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);
            String userAuth = sp.getString("userAuthorization", "");
            params.filter = getAuth(userAuth);
            // Get User Id
            params.userId = User.getUserId();
        }
        return params;
    }

	/**
	 * Performs the same user check and authorization lookup as the current-event overload. The
	 * client, however, points at the passport host with timeout 40, and no type is set.
	 */
	private static RequestParams getPassportRequestParamsForUser() {
		RequestParams params = null;
		if (!TextUtils.isEmpty(User.getUserId())) {
            params = new RequestParams(createPassportRequest(40), false);
            //Get User Authorization
			SharedPreferences sp =AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);
			String userAuth = sp.getString("userAuthorization", "");
            params.filter = getAuth(userAuth);
            // Get User Id
            params.userId = User.getUserId();
        }
		return params;
	}

	/**
	 * True whenever a user id was found. It does not look at params.filter, which is null when no
	 * authorization string is stored.
	 */
	private static boolean hasAuthorization(RequestParams params){
		return params != null;
	}

	/**
	 * Only sendPasswordRecovery uses this beta host.
	 */
	private static RalfRequest createBetaPassportRequest(int timeout){
		return (RalfRequest) RestManager.createClient("https://beta-auth.service.example/",RalfRequest.class, timeout);
	}

	private static RalfRequest createPassportRequest(int timeout){
		return (RalfRequest) RestManager.createClient("https://auth.service.example/",RalfRequest.class,timeout);
	}

	private static RalfRequest createRequest() {
		return createRequest(AppgradeApplication.getCurrentEventSlug());
	}

    private static RalfRequest createRequest(String eventSlug) {
        String apiEndPoint = "https://content.service.example/api/v1_1/event/" + eventSlug;
        return (RalfRequest) RestManager.createClient( apiEndPoint,RalfRequest.class, 100);
    }

	/**
	 * Strips every newline, carriage return and space, then drops the first five characters.
	 * Example: "abcde fgh\n" becomes "abcdefgh" and then "fgh". Null or "" returns null, and a
	 * stripped value shorter than five characters makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	private static String getAuth(String auth) {
		if (auth == null || auth.equals("")) {
			return null;
		}else{
			auth = auth.replace("\n", "").replace("\r", "").replace(" ", "");
			return auth.substring(5, auth.length());
		}
	}

	/**
	 * Requests the participant's schedule with no user check, and passes the participant id to the
	 * callback.
	 */
	public static void getParticipantMails(long participantId) {
		RequestParams params = new RequestParams(createRequest(), false);
		params.request.getParticipantSchedule(participantId, params.source,
				new ParticipantScheduleCallback(params, participantId));
	}

    public static void postTimeline(String post, String attachmentImage, String attachmentThumbnail) {
        RequestParams params = getRequestParamsForUser();
        if(hasAuthorization(params)) {

            // The entry is always of type "person_post" and authored by the signed-in participant,
            // with name, mode and link sent as empty strings.
            CreateEntry createEntry = new CreateEntry();

            createEntry.type = "person_post";
            createEntry.info = post;
            createEntry.name = "";
            createEntry.mode = "";
            createEntry.link = "";
            createEntry.from_person = User.getParticipantId();

            // An attachment is added only when an image is given. The thumbnail is wrapped exactly
            // as passed, even if it is null or empty, and each value becomes a mutable ArrayList
            // built from a one-element list.
            if (!TextUtils.isEmpty(attachmentImage)) {
                CreateAttachment attachment = new CreateAttachment();
                attachment.image = new ArrayList<>(Collections.singletonList(attachmentImage));
                attachment.thumbnail = new ArrayList<>(Collections.singletonList(attachmentThumbnail));
                createEntry.attachment = attachment;
            }
            ArrayList<CreateEntry> arrayEntry = new ArrayList<>();
            arrayEntry.add(createEntry);
            params.request.createEntry(params.userId, arrayEntry, params.filter,
                    params.source, new CreateEntryCallback(params, createEntry));
        }
    }

    /**
     * The caller's id list is passed both to the request and to the callback, without being copied
     * here.
     */
    public static void deleteEntry(List<Long> entryIds) {
        RequestParams params = getRequestParamsForUser();
        if (hasAuthorization(params)) {
            params.request.deleteEntry(
                    params.userId, entryIds, params.filter, params.source,
                    new DeleteEntryCallback(params, entryIds));
        }
    }

    public static void deleteQuestion(List<Long> questionIds) {
        RequestParams params = getRequestParamsForUser();
        if (hasAuthorization(params)) {
            params.request.deleteQuestion(
                    params.userId, questionIds, params.filter, params.source,
                    new DeleteQuestionCallback(params, questionIds));
        }
    }

    public static void updateStatusQuestion(UpdateQuestion question) {
        // The one-element list is built before the user check, so it is created even when nothing
        // is sent.
        List<UpdateQuestion> questions = new ArrayList<>();
        questions.add(question);
        RequestParams params = getRequestParamsForUser();
        if (hasAuthorization(params)) {
            params.request.updateStatusQuestion(
                    params.userId, questions, params.filter, params.source,
                    new UpdateStatusQuestionCallback(params, questions));
        }
    }

	public static void uploadImage(Bitmap bitmap, String entity, Long entityId){
		// The bitmap is written to a file and the token is fetched before the user check, so both
		// happen even when no request follows.
		File fileImage = BitmapUtils.bitmapToFile(bitmap);
		TypedFile photoTypedFile = new TypedFile("image/png", fileImage);
		String token = PassportToken.getPassportToken("");
		String language = "bb";
		String imageSizeToReturn = "thumbnail";

		Image image = new Image();
		// Asks for a 640x640 cropped image and a 104x104 cropped thumbnail, with "thumbnail" sent
		// as the size to return.
		image.height = 640;
		image.width = 640;
		image.crop = true;

		Image thumbnail = new Image();
		thumbnail.height = 104;
		thumbnail.width = 104;
		thumbnail.crop = true;

		UploadImageBody uploadImageBody = new UploadImageBody();
		uploadImageBody.image = image;
		uploadImageBody.thumbnail = thumbnail;

		RequestParams params = getPassportRequestParamsForUser();
		if(hasAuthorization(params)) {
			// entity must not be null, since a switch on a null String throws
			// NullPointerException. Only "person" and "note" send anything, and any other value
			// ends silently. Only the note callback receives the entity id and the bitmap.
			switch (entity) {
				case "person":
					params.request.personImage(photoTypedFile, language, imageSizeToReturn,
							uploadImageBody, entity, entityId, token, new PersonImageCallback(params));
					break;
				case "note":
					params.request.noteImage(photoTypedFile, language, imageSizeToReturn,
							uploadImageBody, entity, entityId, token, new NoteImageCallback(params, entityId, bitmap));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Sends the same body and sizes as the entity overload, but with no entity or id. The callback
	 * gets just the bitmap, not params.
	 */
	public static void uploadImage(Bitmap bitmap){
		File fileImage = BitmapUtils.bitmapToFile(bitmap);
		TypedFile photoTypedFile = new TypedFile("image/png", fileImage);
		String token = PassportToken.getPassportToken("");
		String language = "bb";
		String imageSizeToReturn = "thumbnail";

		Image image = new Image();
		image.height = 640;
		image.width = 640;
		image.crop = true;

		Image thumbnail = new Image();
		thumbnail.height = 104;
		thumbnail.width = 104;
		thumbnail.crop = true;

		UploadImageBody uploadImageBody = new UploadImageBody();
		uploadImageBody.image = image;
		uploadImageBody.thumbnail = thumbnail;

		RequestParams params = getPassportRequestParamsForUser();
		if(hasAuthorization(params)) {
			params.request.uploadImage(photoTypedFile, language, imageSizeToReturn, uploadImageBody,
					token, new UploadImageCallback(bitmap));
		}
    }

    /**
     * Needs no signed-in user. The token is built for the given event slug, and the client uses a
     * timeout of 20.
     */
    public static void sendPasswordRecovery(String email, String eventSlug) {
        // This request goes to the beta passport server
        RalfRequest passportRequest = createBetaPassportRequest(20);

        String token = PassportToken.getPassportToken("", eventSlug);

        passportRequest.sendRecovery(email, token, new SendPasswordRecoveryCallback());
    }

	/**
	 * Copies one CreateNote field by field from the note, with company falling back to an empty
	 * list. The same CreateNote goes to either the create or the update endpoint.
	 */
	public static void createOrUpdateNote(Note note) {
        RequestParams params = getRequestParamsForUser();
		if(hasAuthorization(params)) {
            ArrayList<Note> arrayNote = new ArrayList<>();
            arrayNote.add(note);
            ArrayList<CreateNote> arrayCreateNote = new ArrayList<>();
			CreateNote createNote = new CreateNote();
			createNote.id = note.getRalfId();
			createNote.name = note.getName();
			createNote.info = note.getInfo();
			createNote.pub_date = note.getPubDate();
			// When "company" is absent an empty list is sent, so this field is never null.
			createNote.company = note.getAssocHashMap().get("company") != null ? note.getAssocHashMap().get("company") : new ArrayList<>();

			arrayCreateNote.add(createNote);
			// The id alone picks the request. Example: a getRalfId() of 0 sends createNote, while
			// 57 sends updateNote carrying id 57. Both paths give CreateNoteCallback the original
			// Note in a list.
			if(note.getRalfId() == 0){
				params.request.createNote(params.userId, arrayCreateNote, params.filter,
                        params.source, new CreateNoteCallback(params, arrayNote));
			}else{
				params.request.updateNote(params.userId, arrayCreateNote, params.filter,
                        params.source, new CreateNoteCallback(params, arrayNote));
			}
		}
	}

	/**
	 * Deletes by the note's id, and the callback gets the Note itself in a one-element list.
	 */
	public static void deleteNote(Note note) {
        RequestParams params = getRequestParamsForUser();
		if(hasAuthorization(params)) {
            ArrayList<Note> arrayNote = new ArrayList<>();
            arrayNote.add(note);
            params.request.deleteNote(
                    params.userId, note.getRalfId(), params.filter, params.source,
                    new DeleteNoteCallback(params, arrayNote));
        }
	}

	/**
	 * Reads the bookmarks of one entity without any user check.
	 */
	public static void getBookmarkByEntityId(String entityName, long entryId) {
        RequestParams params = new RequestParams(createRequest(), false);
        params.request.responseEntityBookmark(entityName, entryId, params.source,
                new BookmarkCallback(params));
    }
	
	//TODO verificar implementacao
	public static void createFeedback(CreateFeedback feedback){
        // No user check is made. filter keeps whatever the RequestParams constructor set, rather
        // than being read from stored authorization, and the callback gets neither params nor the
        // feedback.
        RequestParams params = new RequestParams(createRequest(), false);
		ArrayList<CreateFeedback> arrayFeedback = new ArrayList<>();
		arrayFeedback.add(feedback);
        params.request.createFeedback(arrayFeedback, params.filter, params.source,
				new CreateFeedbackCallback());
		//TODO fazer um listener para o erro
		
	}

    /**
     * The callback gets the params and the original question, not the one-element list that was
     * sent.
     */
    public static void postQuestion(CreateQuestion createQuestion) {
		RequestParams params = getRequestParamsForUser();
		if(hasAuthorization(params)) {
			ArrayList<CreateQuestion> arrayQuestion = new ArrayList<>();
			arrayQuestion.add(createQuestion);
			params.request.createQuestion(params.userId, arrayQuestion, params.filter,
                    params.source, new CreateQuestionCallback(params, createQuestion));
		}
    }

}
