/*
 * Loads ongoing items from the local database in two ways. retrieveData builds one full item from
 * a joined row: its own columns, a partial company (id, name, photo) and at most one place.
 * Follow-up queries by id then add bookmarks, categories, hyperlinks, persons and the
 * question_enable meta. retrieveSessions builds a lighter list for session screens, with only id,
 * name, times, category and question counts. Both convert start and end from stored seconds to
 * milliseconds.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

/**
 * Ongoing item (talk, session, attraction...) read from the local database. Start and end are in
 * milliseconds (ScheduleEntity).
 */
public class OnGoing extends ScheduleEntity {

    public static final String ENTITY = "ongoing";

    /**
     * Replaced in retrieveData by a company that has only id, name and photo. Its places, ongoing
     * items and products stay empty.
     */
    private Company company = new Company();
    private String placeName;
    /**
     * retrieveData reads a single row, so it adds at most one place here.
     */
    private ArrayList<Place> place = new ArrayList<>();
    /**
     * Filled from question_count by both loaders.
     */
    private int questionCount;
    private int questionCountPending;
    /**
     * Set only by retrieveData, from meta. Items from retrieveSessions keep false even though
     * their query is for question-enabled sessions.
     */
    private boolean questionEnable;
    private HashMap<String, List<Entity>> persons = new HashMap<>();

    public OnGoing() {
        super(ENTITY);
    }

    /**
     * Full load of one ongoing item. The row must exist, as for Person.retrieveData.
     */
    public static OnGoing retrieveData(long onGoingId) {
        AppgradeDatabase database = AppgradeDatabase.getInstance();

        Cursor cursor = database.retrieveOnGoingById(onGoingId);
        // The result is not checked; the row must exist.
        cursor.moveToFirst();

        OnGoing onGoing = new OnGoing();
        onGoing.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        onGoing.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
        onGoing.setType(cursor.getString(cursor.getColumnIndex("type")));
        onGoing.setName(cursor.getString(cursor.getColumnIndex("name")));
        onGoing.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        // Seconds to milliseconds. For example, 60 becomes 60000.
        onGoing.setStartDate(cursor.getLong(cursor.getColumnIndex("startdate")) * 1000L);
        onGoing.setEndDate(cursor.getLong(cursor.getColumnIndex("enddate")) * 1000L);
        // Only a stored 1 counts as an alarm.
        onGoing.setAlarm(cursor.getInt(cursor.getColumnIndex("alarm")) == 1);
        onGoing.setPlaceName(cursor.getString(cursor.getColumnIndex("ongoing_place_name")));
        onGoing.setQuestionCount(cursor.getInt(cursor.getColumnIndex("question_count")));

        // Built from the joined company columns only; no separate company query is run.
        Company company = new Company();
        company.setId(cursor.getLong(cursor.getColumnIndex("company")));
        company.setName(cursor.getString(cursor.getColumnIndex("company_name")));
        company.setPhoto(cursor.getString(cursor.getColumnIndex("company_photo")));
        onGoing.setCompany(company);

        // The join gives no place when the item has none.
        if (!cursor.isNull(cursor.getColumnIndex("place__id"))) {
            // Only id and name come from the join; the place type is left unset.
            Place place = new Place();
            place.setId(cursor.getLong(cursor.getColumnIndex("place__id")));
            place.setName(cursor.getString(cursor.getColumnIndex("place_name")));
            onGoing.getPlace().add(place);
        }
        // Closed before the follow-up queries, which read by the id set above.
        cursor.close();

        onGoing.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(onGoing));
        onGoing.setCategory(retrieveAllCategoriesByEntity(ENTITY, onGoing.getId()));
        onGoing.setHyperlinks(retrieveHyperlinksByEntityId(ENTITY, onGoing.getId()));
        // The persons linked to this item, grouped by getEntityHashMap under Person.ENTITY.
        onGoing.setPersons(getEntityHashMap(Person.ENTITY, database.retrievePersonByOnGoingId(onGoing.getId())));
        // "1".equals is null-safe. A missing meta, or any value other than the string "1" such as
        // "0", gives false.
        onGoing.setQuestionEnable("1".equals(database.retrieveMeta(ENTITY, onGoing.getId(), "question_enable")));

        return onGoing;
    }

    /**
     * Sessions with questions enabled around a time in seconds: the open ones (open true) or the
     * recently ended ones. Each carries its category name and question counts.
     */
    public static List<OnGoing> retrieveSessions(long currentDate, long endDate, boolean isOnGoingSession) {
        // currentDate and endDate are passed to the query as given, in seconds, while the built
        // items hold milliseconds.
        List<OnGoing> sessions = new ArrayList<>();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveOnGoingSessionsByTime(currentDate, endDate, isOnGoingSession);

        while (cursor.moveToNext()) {
            // Only the fields set below are filled. Type, info, company, place, persons and
            // questionEnable keep their defaults.
            OnGoing onGoing = new OnGoing();
            onGoing.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            onGoing.setName(cursor.getString(cursor.getColumnIndex("name")));
            onGoing.setStartDate(cursor.getLong(cursor.getColumnIndex("startdate")) * 1000L);
            onGoing.setEndDate(cursor.getLong(cursor.getColumnIndex("enddate")) * 1000L);
            // The category column goes through setCategorySession, not setCategory, which
            // retrieveData uses for full category lists.
            onGoing.setCategorySession(cursor.getString(cursor.getColumnIndex("category")));
            onGoing.setQuestionCount(cursor.getInt(cursor.getColumnIndex("question_count")));
            onGoing.setQuestionCountPending(cursor.getInt(cursor.getColumnIndex("question_count_pending")));
            sessions.add(onGoing);
        }
        cursor.close();

        return sessions;
    }

    /**
     * Never null; its fields are empty when the item has no company.
     */
    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    /**
     * The place text sent by the server (ongoing_place_name).
     */
    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    /**
     * Returns the live list. retrieveData adds to it directly, and there is no setter.
     */
    public ArrayList<Place> getPlace() {
        return place;
    }

    /**
     * Approved and answered questions.
     */
    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    /**
     * Questions waiting for moderation (filled by retrieveSessions).
     */
    public int getQuestionCountPending() {
        return questionCountPending;
    }

    public void setQuestionCountPending(int questionCountPending) {
        this.questionCountPending = questionCountPending;
    }

    public boolean isQuestionEnable() {
        return questionEnable;
    }

    public void setQuestionEnable(boolean questionEnable) {
        this.questionEnable = questionEnable;
    }

    /**
     * The item's persons grouped by type.
     */
    public HashMap<String, List<Entity>> getPersons() {
        return persons;
    }

    public void setPersons(HashMap<String, List<Entity>> persons) {
        this.persons = persons;
    }

}
