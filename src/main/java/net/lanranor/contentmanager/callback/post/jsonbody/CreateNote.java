package net.lanranor.contentmanager.callback.post.jsonbody;

import java.util.List;

/**
 * Body item of POST/PUT /user/{id}/note. id is the server id (0 for a new note); company holds
 * the linked company ids.
 */
public class CreateNote {
    public long id;
    public String name;
    public String info;
    public long pub_date;
    public List<Long> company;
}
