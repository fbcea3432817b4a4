/*
 * Parses a photoset photo-list response into FlickrPhoto objects by walking the JSON with a pull
 * reader. The stream method reads the input as UTF-8 and hands the reader to readJsonObject. That
 * method descends through the top-level object to its photoset object and then to its photo array.
 * Each array element becomes one FlickrPhoto built from its id, secret and server. Keys other than
 * these are skipped whole, so unknown fields do not break parsing.
 */
package net.lanranor.appgrade.obsolete.photo.flickr.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.lanranor.appgrade.obsolete.photo.flickr.json.JsonReader;
import net.lanranor.appgrade.obsolete.photo.flickr.model.FlickrPhoto;

public class FlickrPhotoSetJsonParser {

    public static final String tag_photoset = "photoset";
    public static final String tag_photo = "photo";

    public static final String tag_id = "id";
    public static final String tag_server = "server";
    public static final String tag_secret = "secret";

    /**
     * The reader is closed even when parsing throws.
     */
    public List<FlickrPhoto> readJsonStream(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return readJsonObject(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Returns null when the top-level object has no photoset key; if the key appears more than
     * once, the last value wins.
     */
    public List<FlickrPhoto> readJsonObject(JsonReader reader) throws IOException {
        List<FlickrPhoto> photoSet = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals(tag_photoset)) {
                photoSet = readPhotoSets(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return photoSet;
    }

    private List<FlickrPhoto> readPhotoSets(JsonReader reader) throws IOException {
        List<FlickrPhoto> photoSet = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals(tag_photo)) {
                photoSet = readPhotoSet(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return photoSet;
    }

    /**
     * Each element must be an object. Fields absent from it stay null in the FlickrPhoto, e.g.
     * {"id":"5"} gives id 5 with a null secret and server.
     */
    private List<FlickrPhoto> readPhotoSet(JsonReader reader) throws IOException {
        List<FlickrPhoto> photoSet = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            String id = null;
            String secret = null;
            String server = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case tag_id:
                        id = reader.nextString();
                        break;
                    case tag_secret:
                        secret = reader.nextString();
                        break;
                    case tag_server:
                        server = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
            photoSet.add(new FlickrPhoto(id, secret, server));
        }
        reader.endArray();
        return photoSet;
    }
}
