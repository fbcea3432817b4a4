package net.lanranor.database.model.ralf;

/**
 * Advertisement image (photo); type "skin" marks header and banner images. mode and link
 * say what a tap opens.
 */
public class RawAdvertisement extends RawEntity {

    private String mode;
    private String link;
    private String photo;

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

    public String getPhoto() {
        return photo;
    }

}
