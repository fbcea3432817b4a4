/*
 * One conference entry: its display name, object ids, and start and end kept as raw strings.
 */
package net.lanranor.novadirectories.json.conference.data;

public class ConferenceDataJson {
	public String DisplayName;
	public String End;
	public int NovaObjectId;
	public int NovaObjectTypeId;
	public String Start;
}
