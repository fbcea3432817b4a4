/*
 * Preference key names that match the ones UserInfoCallback writes for the user's names.
 */
package net.lanranor.novadirectories.model;

public class NovaUser {
	public static final String USER_FIRST_NAME = "userFirstName";
	public static final String USER_LAST_NAME = "userLastName";
}
