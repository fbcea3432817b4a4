/*
 * Holds one sub-event item parsed from a content answer, read-only once parsed: its texts, the
 * slug of the event it opens, its address, its start, end and publish times, its access settings
 * and its pictures.
 */
package net.lanranor.database.model.ralf;

/**
 * Sub-event item; slug names the event it opens. Times are seconds; attachment.image
 * holds its pictures.
 */
public class RawSubevent extends RawEntity {

    private String name;
    private String info;
    private String slug;
    /**
     * The zone is kept as a String next to the times, which are plain numbers of seconds and carry
     * no zone of their own.
     */
    private String timezone;
    private long start_time;
    private long end_time;
    private long pub_time;
    private String address;
    private long user_level;
    /**
     * restricted and register_enable are int flags, returned as parsed with no mapping to boolean.
     */
    private int restricted;
    private int register_enable;
    private RawAttachment attachment;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getSlug() {
        return slug;
    }

    public String getTimezone() {
        return timezone;
    }

    public long getStartTime() {
        return start_time;
    }

    public long getEndTime() {
        return end_time;
    }

    public long getPubTime() {
        return pub_time;
    }

    public String getAddress() {
        return address;
    }

    public long getUserLevel() {
        return user_level;
    }

    public int getRestricted() {
        return restricted;
    }

    public int getRegisterEnable() {
        return register_enable;
    }

    public RawAttachment getAttachment() {
        return attachment;
    }

}
