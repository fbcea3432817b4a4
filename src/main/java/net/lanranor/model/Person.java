/*
 * Models a person row (participant, speaker or author) and loads it from AppgradeDatabase at three
 * depths. retrieveData maps the row returned by retrievePersonById, skips the fields named in the
 * type's hidden-field config list, then runs further queries to attach the company, bookmarks,
 * categories, on-goings, hyperlinks and social network strings. retrieveSimpleData does the same
 * row mapping and filtering but attaches none of those lists apart from the company.
 * retrieveMyData loads the participant whose id User keeps in preferences and applies no
 * hidden-field filter. Each helper closes its own cursor, and retrieveData keeps the row cursor
 * open until every follow-up query has run.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

public class Person extends Entity {

	/**
	 * Passed to the Entity constructor and used as the entity name in the category and hyperlink
	 * lookups below.
	 */
	public static final String ENTITY = "person";
	
	/**
	 * These match the row's type column, which is also used to build the config key for hidden
	 * fields, so type "speaker" reads the list "speaker_hidden_fields".
	 */
	public static final String TYPE_PARTICIPANT = "participant";
	public static final String TYPE_SPEAKER = "speaker";
	public static final String TYPE_AUTHOR = "author";
	
	/**
	 * Values held in the premium column; User.hasSuperUserAccess compares premium for exact
	 * equality with SUPER_USER or LANRANOR_USER.
	 */
	public static final int PARTICIPANT_SUBTYPE_ACCREDITED = 1;
	public static final int PARTICIPANT_SUBTYPE_DELEGATE = 2;
	public static final int PARTICIPANT_SUBTYPE_PREMIUM = 4;
	public static final int PARTICIPANT_SUBTYPE_SUPER_USER = 512;
	public static final int PARTICIPANT_SUBTYPE_LANRANOR_USER = 1024;
	
	/**
	 * Meta keeps its own headline and company name, separate from the outer fields of the same
	 * names, so writing through getMeta() does not change getHeadline() or getCompanyName().
	 */
	private Meta meta;
	private String headline;
	private String phone;
	private String company_name;
	private int premium;
	private String email;
	private long attending_start_time;
	private long attending_end_time;
	private int is_available_for_meeting;
	
	private String job_title;
	private Company company;
	
	private List<String> socialNetworks;

	/**
	 * Filled only by retrieveData through getOnGoingHashMap; persons built by the other loaders
	 * leave it null.
	 */
	private HashMap<String, List<Entity>> onGoing;

	public Person() {
		super(ENTITY);
		// A fresh Meta is created here, so getMeta() is non-null until setMeta(null) is called.
		meta = new Meta();
	}

	public long getAttendingStartTime() {
		return attending_start_time;
	}

	public void setAttendingStartTime(long attending_start_time) {
		this.attending_start_time = attending_start_time;
	}

	public long getAttendingEndTime() {
		return attending_end_time;
	}

	public void setAttendingEndTime(long attending_end_time) {
		this.attending_end_time = attending_end_time;
	}

	/**
	 * Returns the raw integer column value, not a boolean, so callers compare it themselves.
	 */
	public int isAvailableForMeeting() {
		return is_available_for_meeting;
	}

	public void setIsAvailableForMeeting(int is_available_for_meeting) {
		this.is_available_for_meeting = is_available_for_meeting;
	}

	public String getJobTitle() {
		return job_title;
	}

	public void setJobTitle(String job_title) {
		this.job_title = job_title;
	}
	
	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * The field is email, but the database column read into it is "mail" and the hidden-field key
	 * that guards it is "email".
	 */
	public String getMail() {
		return email;
	}

	public void setMail(String mail) {
		this.email = mail;
	}

	public int getPremium() {
		return premium;
	}

	public void setPremium(int premium) {
		this.premium = premium;
	}
	/**
	 * Replaces the current Meta with an empty one, dropping any headline or company name it held.
	 */
	public void createMeta() {
		this.setMeta(new Meta());
	}

	public class Meta {
		private String headline;
		private String company_name;
		
		public Meta() {
		}
		
		public String getHeadline() {
			return headline;
		}

		public void setHeadline(String headline) {
			this.headline = headline;
		}

		public String getCompanyName() {
			return company_name;
		}

		public void setCompanyName(String company_name) {
			this.company_name = company_name;
		}

	}

	public String getCompanyName() {
		return company_name;
	}

	public void setCompanyName(String company_name) {
		this.company_name = company_name;
	}

	public List<String> getSocialNetworks() {
		return socialNetworks;
	}

	public void setSocialNetworks(List<String> socialNetworks) {
		this.socialNetworks = socialNetworks;
	}

	public String getHeadline() {
		return this.headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	// Getter for onGoing
	public HashMap<String, List<Entity>> getOnGoings() {
		return onGoing;
	}

	// Setter for onGoing
	public void setOnGoings(HashMap<String, List<Entity>> onGoing) {
		this.onGoing = onGoing;
	}
	//This method will query database
	public static Person retrieveData(long personId) {
		AppgradeDatabase database = AppgradeDatabase.getInstance();

		Cursor cursor = database.retrievePersonById(personId);
		cursor.moveToFirst();

		Person person = new Person();
		person.setId(personId);
		// The _id column value replaces the id set on the line above, so the returned person
		// carries the row's id and the follow-up lookups below use it.
		person.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		person.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
		person.setName(cursor.getString(cursor.getColumnIndex("name")));
		person.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
		person.setType(cursor.getString(cursor.getColumnIndex("type")));
		person.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
		person.setAttendingEndTime(cursor.getLong(cursor.getColumnIndex("attending_end_time")));
		person.setAttendingStartTime(cursor.getLong(cursor.getColumnIndex("attending_start_time")));
		person.setIsAvailableForMeeting(cursor.getInt(cursor.getColumnIndex("is_available_for_meeting")));
		
		// For a row of type "author" this fetches the "author_hidden_fields" list; each entry
		// found there leaves the matching field null instead of reading its column.
		List<String> hiddenInformation = ResourceManager.getConfigList(person.getType()+"_hidden_fields");
		
		if (!hiddenInformation.contains("info"))
			person.setInfo(cursor.getString(cursor.getColumnIndex("info")));
		if (!hiddenInformation.contains("phone"))
			person.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
		if (!hiddenInformation.contains("email"))
			person.setMail(cursor.getString(cursor.getColumnIndex("mail")));
		if (!hiddenInformation.contains("job_title")) 
			person.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));
		// Hiding company_name also skips the company query, so getCompany() stays null as well.
		if (!hiddenInformation.contains("company_name")) { 
			person.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
			person.setCompany(retrieveCompany(database, cursor.getLong(cursor.getColumnIndex("company"))));
		}
		
		// These follow-up lookups each run their own query keyed on the person's id and ENTITY.
		person.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(person));
		person.setCategory(retrieveAllCategoriesByEntity(ENTITY, person.getId()));
		person.setOnGoings(retrieveAllOnGoings(person.getId()));
		person.setHyperlinks(retrieveHyperlinksByEntityId(ENTITY, person.getId()));
		person.setSocialNetworks(retrieveSocialNetworks(database, person.getId()));
		// Closed only after all reads and follow-up queries have run.
		cursor.close();

		return person;
	}

	private static HashMap<String, List<Entity>> retrieveAllOnGoings(long personId) {
		Cursor cursor = AppgradeDatabase.getInstance().retrieveOnGoingsByPersonId(personId);
		return getOnGoingHashMap(cursor);
	}
	
	/**
	 * Collects the info column of every row in cursor order; no rows give an empty list, never
	 * null.
	 */
	private static ArrayList<String> retrieveSocialNetworks(AppgradeDatabase database, long personId) {
		Cursor cursor = database.retrieveAllSocialNetworkByPersonId(personId);
		ArrayList<String> socialNetworks = new ArrayList<String>();
		while (cursor.moveToNext()) {
			socialNetworks.add(cursor.getString(cursor.getColumnIndex("info")));
		}
		cursor.close();
		return socialNetworks;
	}
	
	/**
	 * A companyId of 0 skips the query; the result is null for 0 or for an id with no row,
	 * otherwise a Company with only id and name filled.
	 */
	private static Company retrieveCompany(AppgradeDatabase database, long companyId) {
		Company company = null;
		if (companyId != 0) {
			Cursor cursorCompany = database.retrieveCompanyById(companyId);
			if (cursorCompany.moveToFirst()) {
				company = new Company();
				company.setId(cursorCompany.getLong(cursorCompany.getColumnIndex("_id")));
				company.setName(cursorCompany.getString(cursorCompany.getColumnIndex("name")));
			}
			cursorCompany.close();
		}
		return company;
	}
		
	//This method will query database
	public static Person retrieveSimpleData(long personId) {
		AppgradeDatabase database = AppgradeDatabase.getInstance();

		Cursor cursor = database.retrievePersonById(personId);
		Person person = null;
		// An empty result gives a blank Person instead of reading from a cursor with no row.
		if (cursor.getCount() == 0) {
			person = new Person();
		} else {
			cursor.moveToFirst();

			person = new Person();
			person.setId(personId);
			person.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			person.setType(cursor.getString(cursor.getColumnIndex("type")));
			person.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
			person.setName(cursor.getString(cursor.getColumnIndex("name")));
			person.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
			person.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
			person.setAttendingEndTime(cursor.getLong(cursor.getColumnIndex("attending_end_time")));
			person.setAttendingStartTime(cursor.getLong(cursor.getColumnIndex("attending_start_time")));
			person.setIsAvailableForMeeting(cursor.getInt(cursor.getColumnIndex("is_available_for_meeting")));
			// Same hidden-field filter as retrieveData, so both loaders expose the same fields for
			// a given type.
			List<String> hiddenInformation = ResourceManager.getConfigList(person.getType()+"_hidden_fields");
			if (!hiddenInformation.contains("info"))
				person.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			if (!hiddenInformation.contains("phone"))
				person.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
			if (!hiddenInformation.contains("email"))
				person.setMail(cursor.getString(cursor.getColumnIndex("mail")));
			if (!hiddenInformation.contains("job_title")) 
				person.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));
			if (!hiddenInformation.contains("company_name")) { 
				person.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
				person.setCompany(retrieveCompany(database, cursor.getLong(cursor.getColumnIndex("company"))));
			}
		}
		cursor.close();

		return person;
	}
	
	public static Person retrieveMyData() {
		long personId = User.getParticipantId();
		// A stored id of 0 means no participant is linked to the current event, so a blank Person
		// is returned without touching the database.
		if (User.getParticipantId() == 0) {
			return new Person();
		}
		
		AppgradeDatabase database = AppgradeDatabase.getInstance();

		Cursor cursor = database.retrievePersonById(personId);
		Person person = null;
		if (cursor.getCount() == 0) {
			person = new Person();
		} else {
			cursor.moveToFirst();

			person = new Person();
			person.setId(personId);
			person.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			person.setType(cursor.getString(cursor.getColumnIndex("type")));
			person.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
			person.setName(cursor.getString(cursor.getColumnIndex("name")));
			person.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
			person.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
			person.setAttendingEndTime(cursor.getLong(cursor.getColumnIndex("attending_end_time")));
			person.setAttendingStartTime(cursor.getLong(cursor.getColumnIndex("attending_start_time")));
			person.setIsAvailableForMeeting(cursor.getInt(cursor.getColumnIndex("is_available_for_meeting")));
			// No hidden-field filter here: the logged-in participant's own contact fields are
			// always read from the row.
			person.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			person.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
			person.setMail(cursor.getString(cursor.getColumnIndex("mail")));
			person.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));
			person.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
			person.setCompany(retrieveCompany(database, cursor.getLong(cursor.getColumnIndex("company"))));
		}
		cursor.close();

		return person;
	}
}
