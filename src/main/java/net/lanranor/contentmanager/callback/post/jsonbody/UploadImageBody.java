package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * The "types" part of an image upload: the sizes to make.
 */
public class UploadImageBody {
    public Image image;
    public Image thumbnail;
}
