/*
 * Holds one timeline entry parsed from a content answer: its texts, the target named by mode and
 * link, the from_person number, and the pub, pin and premium numbers. It has only getters, and
 * EntryQuery binds each of them, along with the shared id and type, to the entry column of the
 * same name.
 */
package net.lanranor.database.model.ralf;

/**
 * Timeline entry (news, posts, social items). pub_date and pin_date are seconds.
 */
public class RawEntry extends RawEntity {

    private String name;
    private String info;
    private String mode;
    private String link;
    private String language;
    private String image;
    private long from_person;
    private long pub_date;
    private long pin_date;
    private int premium;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

    public String getLanguage() {
        return language;
    }

    public String getImage() {
        return image;
    }

    public long getFromPerson() {
        return from_person;
    }

    public long getPubDate() {
        return pub_date;
    }

    public long getPinDate() {
        return pin_date;
    }

    public int getPremium() {
        return premium;
    }

}
