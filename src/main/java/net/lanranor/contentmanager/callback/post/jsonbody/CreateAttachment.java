package net.lanranor.contentmanager.callback.post.jsonbody;

import java.util.List;

/**
 * Image and thumbnail URLs attached to a new entry.
 */
public class CreateAttachment {
    public List<String> image;
    public List<String> thumbnail;
}
