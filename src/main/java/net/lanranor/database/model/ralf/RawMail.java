/*
 * Holds one mail item parsed from a content answer. MailQuery binds every getter, along with the
 * shared type, ext_id and id, to the mail column of the same name. The getter names differ from
 * the keys: getStartTime reads startdate, getEndTime reads enddate and getCreatedDate reads
 * createddate, while the columns keep the key names.
 */
package net.lanranor.database.model.ralf;

/**
 * Mail item: message, meeting, meeting_response or appointment. startdate, enddate and
 * createddate are seconds; readdate is 0 while unread.
 */
public class RawMail extends RawEntity {

    private String name;
    private String info;
    private long createddate;
    private long startdate;
    private long enddate;
    private String local;
    private long from_person;
    private long to_person;
    private int status;
    private long parent;
    private long readdate;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public long getCreatedDate() {
        return createddate;
    }

    public long getStartTime() {
        return startdate;
    }

    public long getEndTime() {
        return enddate;
    }

    public String getLocal() {
        return local;
    }

    public long getFromPerson() {
        return from_person;
    }

    public long getToPerson() {
        return to_person;
    }

    public int getStatus() {
        return status;
    }

    public long getParent() {
        return parent;
    }

    public long getReadDate() {
        return readdate;
    }

}
