/*
 * The user's email, id and names. UserInfoCallback uses FirstName and LastName and falls back to
 * the multilingual names when those are null or empty.
 */
package net.lanranor.novadirectories.json.user.data;

import net.lanranor.novadirectories.json.IdJson;
import net.lanranor.novadirectories.json.MultiLanguageJson;

public class UserDataJson {
	public String Email;
	public String FirstName;
	public IdJson Id;
	public String LastName;
	public MultiLanguageJson MultilingualFirstName;
	public MultiLanguageJson MultilingualLastName;
}
