package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * Answer to a meeting: parent is the meeting's mail id; status 1 accepts, 2 declines, 3 cancels.
 */
public class MeetingResponse {
    public long parent;
    public long from_person;
    public long to_person;
    public int status;
    public String info;
}
