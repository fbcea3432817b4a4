package net.lanranor.database.model.ralf;

/**
 * Question asked about the item given by mode and link. status: 0 pending, 1 declined,
 * 2 approved, 3 answered.
 */
public class RawQuestion extends RawEntity {

    private String mode;
    private String link;
    private String info;
    private long pub_date;
    private int status;
    private int premium;
    private long from_person;

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

    public String getInfo() {
        return info;
    }

    public long getPubDate() {
        return pub_date;
    }

    public int getStatus() {
        return status;
    }

    public int getPremium() {
        return premium;
    }

    public long getFromPerson() {
        return from_person;
    }

}
