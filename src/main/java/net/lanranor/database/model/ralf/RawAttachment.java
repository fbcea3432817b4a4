package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * Image URLs of one item, {"thumbnail":[...],"image":[...]}. A list the server leaves out stays
 * null.
 */
public class RawAttachment {

    private List<String> thumbnail;
    private List<String> image;

    public List<String> getThumbnail() {
        return thumbnail;
    }

    public List<String> getImage() {
        return image;
    }

}
