package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * Body item of POST /user/{id}/question; mode "ongoing" and link the session id.
 */
public class CreateQuestion {
    public String type;
    public String mode;
    public String link;
    public String info;
    public long from_person;
}
