/*
 * Reads one mail row into a Mail. Start and end are converted from seconds to milliseconds, and
 * the alarm is turned from an int into a boolean. The created and read dates keep their stored
 * seconds, so code that compares them with start or end must convert one side first. The person is
 * not loaded here; it stays null until setPerson is called.
 */
package net.lanranor.model;

import android.database.Cursor;

import net.lanranor.database.AppgradeDatabase;

/**
 * Mail (message, meeting, meeting_response, appointment) read from the local database. Start and
 * end are in milliseconds (ScheduleEntity); the created date stays in seconds.
 */
public class Mail extends ScheduleEntity {

    public static final String ENTITY = "mail";

    /**
     * Values of the to_person and from_person columns, copied as stored.
     */
    private long to;
    private long from;
    private int status;
    private String local;
    private long createdDate;
    private long readDate;
    /**
     * Not filled by retrieveData.
     */
    private Person person;

    public Mail() {
        super(ENTITY);
    }

    /**
     * Returns an empty Mail when no row matches.
     */
    public static Mail retrieveData(long mailId) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveMailById(mailId);
        Mail mail = new Mail();

        // With no matching row, every field keeps its default: id 0, strings null, dates 0 and
        // alarm false.
        if (cursor.moveToFirst()) {
            mail.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            mail.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
            mail.setType(cursor.getString(cursor.getColumnIndex("type")));
            mail.setName(cursor.getString(cursor.getColumnIndex("name")));
            mail.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            // The stored value is in seconds. For example, 3600 becomes 3600000 milliseconds.
            mail.setStartDate(cursor.getLong(cursor.getColumnIndex("startdate")) * 1000L);
            mail.setEndDate(cursor.getLong(cursor.getColumnIndex("enddate")) * 1000L);
            // Only a stored 1 sets the alarm; any other value, including 2, clears it.
            mail.setAlarm(cursor.getInt(cursor.getColumnIndex("alarm")) == 1);
            mail.setTo(cursor.getLong(cursor.getColumnIndex("to_person")));
            mail.setFrom(cursor.getLong(cursor.getColumnIndex("from_person")));
            mail.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            mail.setLocal(cursor.getString(cursor.getColumnIndex("local")));
            // Copied without the multiplication used for start and end, so it stays in seconds.
            mail.setCreatedDate(cursor.getLong(cursor.getColumnIndex("createddate")));
            mail.setReadDate(cursor.getLong(cursor.getColumnIndex("readdate")));
        }
        // Closed whether or not a row was found.
        cursor.close();

        return mail;
    }

    public long getTo() {
        return to;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public long getFrom() {
        return from;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    /**
     * In seconds.
     */
    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * In seconds; 0 while unread.
     */
    public long getReadDate() {
        return readDate;
    }

    public void setReadDate(long readDate) {
        this.readDate = readDate;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

}
