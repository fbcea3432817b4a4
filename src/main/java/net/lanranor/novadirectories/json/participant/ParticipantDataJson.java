/*
 * A participant record read from JSON, which ParticipantRetrieverCallback copies into a RawPerson
 * and its meta map.
 */
package net.lanranor.novadirectories.json.participant;

import net.lanranor.novadirectories.json.IdJson;
import net.lanranor.novadirectories.json.MultiLanguageJson;
import net.lanranor.novadirectories.json.MultiLanguagePlainHtmlJson;

public class ParticipantDataJson {
	/**
	 * Both attending dates stay raw strings; NovaObjectType.getDate converts them when the
	 * RawPerson is built.
	 */
	public String AttendingEndDate;
	public String AttendingStartDate;
	public MultiLanguageJson Company;
	public MultiLanguagePlainHtmlJson Description;
	/**
	 * ParticipantRetrieverCallback uses DisplayName only when Name is null or empty.
	 */
	public String DisplayName;
	public long EventEditionId;
	public MultiLanguageJson Headline;
	public IdJson Id;
	public boolean IsAvailableForMeetings;
	public MultiLanguageJson JobTitle;
	public MultiLanguageJson MobilePhone;
	public String Name;
	public long UserId;
}
