/*
 * Constants for calling the Flickr REST endpoint: the two photoset method names, the credentials,
 * the response format, and the query-parameter names that callers pair with these values when
 * building a request.
 */
package net.lanranor.appgrade.obsolete.photo.flickr;

public class Config {

    public static final String FLICKR_URL = "https://www.flickr.com/services/rest/";
    public static final String FLICKR_GET_LIST = "flickr.photosets.getList";
    public static final String FLICKR_GET_PHOTOS = "flickr.photosets.getPhotos";

    public static final String FLICKR_API_KEY = "YOUR_FLICKR_API_KEY";
    public static final String FLICKR_API_SEC = "YOUR_FLICKR_API_SECRET";

    public static final String FLICKR_FORMAT_JSON = "json";

    public static final String FLICKR_PARAM_METHOD			= "method";
    public static final String FLICKR_PARAM_USER_ID			= "user_id";
    public static final String FLICKR_PARAM_API_KEY			= "api_key";
    public static final String FLICKR_PARAM_FORMAT			= "format";
    /**
     * Flickr wraps a JSON response in a callback function unless this parameter is set, so the
     * parsers need it to receive plain JSON.
     */
    public static final String FLICKR_PARAM_NO_JSON_CALLBACK = "nojsoncallback";
    public static final String FLICKR_PARAM_PHOTOSET_ID      = "photoset_id";
}
