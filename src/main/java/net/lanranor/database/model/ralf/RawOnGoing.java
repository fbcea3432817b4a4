package net.lanranor.database.model.ralf;

import java.util.HashMap;
import java.util.List;

/**
 * Ongoing item (talk, session, attraction...). The keys follow the ongoing columns: name, info,
 * startdate and enddate (seconds), company and place ids, person ids, and meta with the String
 * values place_name, slido and question_enable.
 */
public class RawOnGoing extends RawEntity {

    private String name;
    private String info;
    private long startdate;
    private long enddate;
    private long company;
    private long place;
    private List<Long> person;
    private HashMap<String, String> meta;

    public String getTitle() {
        return name;
    }

    public String getDescription() {
        return info;
    }

    public long getStartDate() {
        return startdate;
    }

    public long getEndDate() {
        return enddate;
    }

    public long getCompany() {
        return company;
    }

    public long getPlace() {
        return place;
    }

    public List<Long> getPerson() {
        return person;
    }

    public HashMap<String, String> getMeta() {
        return meta;
    }

}
