package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * The user's note. Its id is the server id (the note table keeps it in ralf_id); company
 * holds the ids of the companies it is about and attachment.image its pictures.
 */
public class RawNote extends RawEntity {

    private String name;
    private String info;
    private long pub_date;
    private List<Long> company;
    private RawAttachment attachment;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public long getPubDate() {
        return pub_date;
    }

    public List<Long> getCompany() {
        return company;
    }

    public RawAttachment getAttachment() {
        return attachment;
    }

}
