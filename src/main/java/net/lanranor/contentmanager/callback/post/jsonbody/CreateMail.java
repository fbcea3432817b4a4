package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * Body item of the message, meeting and appointment posts; fields follow the mail table. Dates
 * are in seconds.
 */
public class CreateMail {
    public String type;
    public String name;
    public String info;
    public String local;
    public long from_person;
    public long to_person;
    public long parent;
    public long startdate;
    public long enddate;
    public int status;
}
