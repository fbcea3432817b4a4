/*
 * Parses a response listing photosets into FlickrPhotoSet objects with a pull reader. Parsing
 * descends from the top-level object through its photosets object to the photoset array. Each
 * array element becomes one FlickrPhotoSet built from its id, primary, secret, server and title.
 * The title is itself an object whose text sits under _content. Unrecognised keys are skipped
 * whole at every level. Unlike the single-set parser, the stream method returns null instead of
 * throwing when the input stream is null.
 */
package net.lanranor.appgrade.obsolete.photo.flickr.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.lanranor.appgrade.obsolete.photo.flickr.json.JsonReader;
import net.lanranor.appgrade.obsolete.photo.flickr.model.FlickrPhotoSet;

public class FlickrPhotoSetsJsonParser {

    public static final String tag_photosets = "photosets";
    public static final String tag_photoset = "photoset";

    public static final String tag_id = "id";
    public static final String tag_primary = "primary";
    public static final String tag_secret = "secret";
    public static final String tag_server = "server";
    public static final String tag_title = "title";
    public static final String tag__content = "_content";

    public List<FlickrPhotoSet> readJsonStream(InputStream in) throws IOException {
        List<FlickrPhotoSet> response = null;
        try {
            JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
            try {
                response = readJsonObject(reader);
            } finally {
                reader.close();
            }
        } catch (NullPointerException e) {
            // happens when there is no input stream, e.g. the download failed
            return null;
        }
        return response;
    }

    /**
     * Returns null when there is no photosets key, and readJsonStream passes that on unchanged; a
     * repeated key keeps the last value.
     */
    public List<FlickrPhotoSet> readJsonObject(JsonReader reader) throws IOException {
        List<FlickrPhotoSet> photoSets = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals(tag_photosets)) {
                photoSets = readPhotoSets(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return photoSets;
    }

    private List<FlickrPhotoSet> readPhotoSets(JsonReader reader) throws IOException {
        List<FlickrPhotoSet> photoSets = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals(tag_photoset)) {
                photoSets = readPhotoSet(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return photoSets;
    }

    /**
     * Each element yields one FlickrPhotoSet even when fields are missing. Absent fields are
     * passed as null, so an element {} produces a set with all five values null.
     */
    private List<FlickrPhotoSet> readPhotoSet(JsonReader reader) throws IOException {
        List<FlickrPhotoSet> photoSets = new ArrayList<>();

        reader.beginArray();
        // Fresh locals for each element keep the values of one set from leaking into the next.
        while (reader.hasNext()) {
            String id = null;
            String primary = null;
            String secret = null;
            String server = null;
            String title = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case tag_id:
                        id = reader.nextString();
                        break;
                    case tag_primary:
                        primary = reader.nextString();
                        break;
                    case tag_secret:
                        secret = reader.nextString();
                        break;
                    case tag_server:
                        server = reader.nextString();
                        break;
                    case tag_title:
                        // The title is read through readTitle rather than nextString because it is
                        // an object, e.g. {"_content":"Holidays"} gives Holidays.
                        title = readTitle(reader);
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
            photoSets.add(new FlickrPhotoSet(id, primary, secret, server, title));
        }
        reader.endArray();
        return photoSets;
    }

    /**
     * Returns null when the title object has no _content key, or the last _content value when that
     * key repeats.
     */
    private String readTitle(JsonReader reader) throws IOException {
        String title = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals(tag__content)) {
                title = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return title;
    }
}
