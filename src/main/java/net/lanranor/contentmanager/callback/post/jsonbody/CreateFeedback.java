package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * Body item of POST /feedback; type is the kind of feedback asked for.
 */
public class CreateFeedback {
    public String type;
    public String name;
    public String info;
    public String user_name;
    public String user_mail;
}
