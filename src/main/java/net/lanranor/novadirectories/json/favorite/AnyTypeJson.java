/*
 * One favorite item: its company name and culture, its display name and its id.
 */
package net.lanranor.novadirectories.json.favorite;

public class AnyTypeJson {
	public String CompanyName;
	public String CompanyNameCulture;
	public String DisplayName;
	public AnyTypeIdJson Id;
}
