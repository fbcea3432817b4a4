/*
 * Holds the four strings of one Instagram picture as ImageGridFragment builds them: url for the
 * detail screen, thumbnail for the grid, the author's username, and a caption that is "" when the
 * post has none.
 */
package net.lanranor.appgrade.obsolete.social.instagram.util;

/**
 * One Instagram picture: full-size url, grid thumbnail, author and caption.
 */
public class Image {

    private String mUrl;
    private String mThumbnail;
    private String mUsername;
    private String mCaption;

    public Image(String url, String thumbnail, String username, String caption) {
        mUrl = url;
        mThumbnail = thumbnail;
        mUsername = username;
        mCaption = caption;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getCaption() {
        return mCaption;
    }
}
