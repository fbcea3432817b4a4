/*
 * Holds the five strings of one Flickr photo set exactly as the constructor receives them, and
 * returns them through getters with no other logic.
 */
package net.lanranor.appgrade.obsolete.photo.flickr.model;

/**
 * One Flickr photo set (album); primary is the id of its cover photo.
 */
public class FlickrPhotoSet {

    private String mId;
    private String mPrimary;
    private String mSecret;
    private String mServer;
    private String mTitle;

    /**
     * All parameters are Strings, so swapping two arguments still compiles but stores values in
     * the wrong fields.
     */
    public FlickrPhotoSet(String id, String primary, String secret, String server, String title) {
        mId = id;
        mPrimary = primary;
        mSecret = secret;
        mServer = server;
        mTitle = title;
    }

    public String getId() {
        return mId;
    }

    public String getPrimary() {
        return mPrimary;
    }

    public String getSecret() {
        return mSecret;
    }

    public String getServer() {
        return mServer;
    }

    public String getTitle() {
        return mTitle;
    }
}
