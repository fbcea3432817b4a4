/*
 * Holds one person item parsed from a content answer. Unlike most item classes it has setters, for
 * name, info, premium, phone, job title, the two attending times, the meeting flag and meta, so
 * these can be changed after parsing. Company, email and attachment have only getters.
 */
package net.lanranor.database.model.ralf;

import java.util.HashMap;

/**
 * Person item (speaker, participant...). The e-mail goes in the mail column; meta carries the
 * String values company_name, headline and nova_user_id.
 */
public class RawPerson extends RawEntity {

    private String name;
    private String info;
    private int premium;
    private long company;
    private String email;
    private String phone;
    private String job_title;
    /**
     * The attending window is two plain numbers, and the setters write each end on its own, so
     * nothing here keeps start at or before end.
     */
    private long attending_start_time;
    private long attending_end_time;
    /**
     * This flag is an int rather than a boolean, and isAvailableForMeeting returns the parsed
     * number unchanged.
     */
    private int is_available_for_meeting;
    private RawAttachment attachment;
    private HashMap<String, String> meta;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getPremium() {
        return premium;
    }

    public void setPremium(int premium) {
        this.premium = premium;
    }

    public long getCompany() {
        return company;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getJobTitle() {
        return job_title;
    }

    public void setJobTitle(String job_title) {
        this.job_title = job_title;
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

    public int isAvailableForMeeting() {
        return is_available_for_meeting;
    }

    public void setIsAvailableForMeeting(int is_available_for_meeting) {
        this.is_available_for_meeting = is_available_for_meeting;
    }

    public RawAttachment getAttachment() {
        return attachment;
    }

    public HashMap<String, String> getMeta() {
        return meta;
    }

    /**
     * Stores the given map itself, not a copy, so later changes to that map show through getMeta;
     * passing null leaves meta null.
     */
    public void setMeta(HashMap<String, String> meta) {
        this.meta = meta;
    }

}
