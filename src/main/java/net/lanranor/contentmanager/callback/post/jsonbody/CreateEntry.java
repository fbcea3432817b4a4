package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * Body item of POST /user/{id}/entry (a timeline post).
 */
public class CreateEntry {
    public String type;
    public String name;
    public String info;
    public String mode;
    public String link;
    public long from_person;
    public CreateAttachment attachment;
}
