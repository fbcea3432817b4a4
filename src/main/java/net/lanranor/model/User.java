/*
 * Holds a user's name, password and person body, and offers static helpers for login state kept in
 * SharedPreferences. Every helper opens the preference file named after the current event slug or
 * a given event id, so login flag, participant id, user id and sync time are stored per event.
 * Person.retrieveMyData reads the participant id from here, and hasSuperUserAccess and getPremium
 * read back through it to the database row. logout clears mails and bookmark ownership in the
 * database before resetting the stored preferences.
 */
package net.lanranor.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.notification.NotificationManager;

public class User {
	private String id;
	private String name;
	private String password;
	private PersonBody person;
	
	/**
	 * Key strings in the per-event preference file; several differ from the constant names, so
	 * stored data must be looked up by the string values.
	 */
	public static final String USER_LOGGED_IN = "userLoggedIn";
	public static final String USER_ACCREDITED = "userAccredited";
	public static final String USER_AUTHORIZATION = "userAuthorization";
	public static final String USER_USERNAME = "userUsername";
	public static final String USER_PASSWORD = "userPassword";
	public static final String USER_ID = "userId";
	public static final String USER_SESSION = "userApiKey";
	public static final String USER_PERSON_ID = "userParticipantId";
	public static final String USER_TYPE = "userType";
	
	public User() {
		
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public PersonBody getPerson() {
		return person;
	}

	public void setPerson(PersonBody person) {
		this.person = person;
	}
	
	public static void logout() {
		AppgradeDatabase database = AppgradeDatabase.getInstance();
		database.deleteAllMails();
		database.removeUserIdFromBookmarks();
		// Resets the last-update times of the mail and bookmark tables to 0 after their local rows
		// are cleared.
		AppgradeDatabase.updateLastUpdateForTable("mail",0);
		AppgradeDatabase.updateLastUpdateForTable("bookmark", 0);
		
		clearSharedPreferences();
	}
	
	public static void clearSharedPreferences() {
		// Runs before the editor writes 0 to USER_PERSON_ID, so NotificationManager still receives
		// the logged-in participant id.
		NotificationManager.logout(AppgradeApplication.getCurrentEventSlug(), User.getParticipantId());
		SharedPreferences sharedPreferences = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(USER_LOGGED_IN, false);
		editor.putBoolean(USER_ACCREDITED, false);
		editor.putString(USER_AUTHORIZATION, "");
		editor.putString(USER_USERNAME, "");
		// USER_ID is written as a String here, which getUserId then reads through its catch
		// branch.
		editor.putString(USER_ID, "");
		editor.putString(USER_SESSION, "");
		editor.putLong(USER_TYPE, 0);
		editor.putLong(USER_PERSON_ID, 0);
		editor.putBoolean("feedback_saved", false);
		editor.putString("feedback_user_name", "");
		editor.putString("feedback_user_mail", "");
		editor.putString("feedback_name", "");
		editor.putString("feedback_info", "");
		editor.putString("userFirstName", "");
		editor.putString("userLastName", "");
		
		// commit writes synchronously, so the logged-out state is on disk when this method
		// returns.
		editor.commit();
	}
	
	/**
	 * Queries the database on every call. Premium is compared for equality, not as bits: 512 or
	 * 1024 grants access, 513 does not, and a logged-out user never has access.
	 */
	public static boolean hasSuperUserAccess() {
		boolean has_access = false;
		Person current = Person.retrieveMyData();

		if (current.getId() != 0) {
			long premium = current.getPremium();
			if (User.isLoggedIn() && (premium == Person.PARTICIPANT_SUBTYPE_SUPER_USER || premium == Person.PARTICIPANT_SUBTYPE_LANRANOR_USER))
				has_access = true;
		}

		return has_access;
	}
	
	public static long getPremium() {
		// Returns 0 for a logged-out user without querying the database.
		if (!isLoggedIn()) {
			return 0;
		} else {
			Person current = Person.retrieveMyData();
			return current.getPremium();
		}
	}
	
	/**
	 * Example: logged in with stored id 57, isUserOwner(57) is true and isUserOwner(58) is false;
	 * when logged out the result is false even if the ids match.
	 */
	public static boolean isUserOwner(long participantId) {
		SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);
		boolean userLoggedIn = settings.getBoolean(USER_LOGGED_IN, false);
		long authParticipantId = settings.getLong(USER_PERSON_ID, 0);
		
		return userLoggedIn && authParticipantId == participantId;
	}
	// IsLoggedIn method
	public static boolean isLoggedIn() {
		return AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE).getBoolean(USER_LOGGED_IN, false);
	}
	
	// IsAccredited method
	public static boolean isAccredited() {
		return AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE).getBoolean(USER_ACCREDITED, false);
	}
	
	// IsLoggedIn by EventId method
	public static boolean isLoggedIn(String eventId) {
		return AppgradeApplication.getContext().getSharedPreferences(eventId, Context.MODE_PRIVATE).getBoolean(USER_LOGGED_IN, false);
	}
	
	public static long getParticipantId() {
		return getParticipantId(AppgradeApplication.getCurrentEventSlug());
	}
	
	public static long getParticipantId(String eventId) {
		// Returns 0 when no participant id has been stored for that event.
		return AppgradeApplication.getContext().getSharedPreferences(eventId, Context.MODE_PRIVATE).getLong(USER_PERSON_ID, 0);
	}
	
	public static void saveSyncDate() {
		SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Milliseconds since the epoch; getLastSyncDate returns 0 until this has run once.
		editor.putLong("userLastSync", Calendar.getInstance().getTimeInMillis());
		editor.commit();
	}
	
	public static long getLastSyncDate() {
		return AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE).getLong("userLastSync", 0);
	}
	
	public static String getUserId() {
		return getUserId(AppgradeApplication.getCurrentEventSlug());
	}
	
	/**
	 * If USER_ID holds a long, it is converted and rewritten as a String (0 becomes ""). Once it
	 * holds a String, getLong throws ClassCastException and the catch reads the String instead.
	 */
	public static String getUserId(String eventId) {
		SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(eventId, Context.MODE_PRIVATE);
		String userId = "";
		try {
			long storedUserId = settings.getLong(USER_ID, 0);
			userId = (storedUserId != 0) ? String.valueOf(storedUserId) : "";
			SharedPreferences.Editor editor = settings.edit();
		    editor.putString(USER_ID, userId);
		    editor.commit();
		} catch (Exception e) {
			userId = settings.getString(USER_ID, "");
		}
		// A stored String "0" is also treated as no user id.
		if(userId.equals("0"))
			userId = "";
		return userId;
	}
}
