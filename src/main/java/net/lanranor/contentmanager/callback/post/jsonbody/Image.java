package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * One requested image size of an upload.
 */
public class Image {
    public int height;
    public int width;
    public boolean crop;
}
