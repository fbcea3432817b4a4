package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * Fields every content item shares. JSON keys are the field names. active defaults to 1 so an
 * item that leaves it out is kept; active 0 means the item was deleted.
 */
public class RawEntity {

    private long id;
    private int active = 1;
    private String ext_id;
    private String type;
    private List<Long> category;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getExtId() {
        return ext_id;
    }

    public void setExtId(String ext_id) {
        this.ext_id = ext_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Long> getCategory() {
        return category;
    }

}
