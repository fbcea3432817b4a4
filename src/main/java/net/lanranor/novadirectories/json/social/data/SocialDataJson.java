/*
 * One social network link: its id, its name, a numeric network id and a URL.
 */
package net.lanranor.novadirectories.json.social.data;

import net.lanranor.novadirectories.json.IdJson;

public class SocialDataJson {
	public IdJson Id;
	public String Name;
	public int SocialNetworkId;
	public String Url;
}
