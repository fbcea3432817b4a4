package net.lanranor.appgrade.obsolete.photo.flickr.json;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * Streaming JSON reader used by the Flickr parsers; it delegates to Gson's reader.
 */
public class JsonReader implements Closeable {

    private final com.google.gson.stream.JsonReader mReader;

    public JsonReader(Reader in) {
        mReader = new com.google.gson.stream.JsonReader(in);
    }

    public void beginArray() throws IOException {
        mReader.beginArray();
    }

    public void endArray() throws IOException {
        mReader.endArray();
    }

    public void beginObject() throws IOException {
        mReader.beginObject();
    }

    public void endObject() throws IOException {
        mReader.endObject();
    }

    public boolean hasNext() throws IOException {
        return mReader.hasNext();
    }

    public String nextName() throws IOException {
        return mReader.nextName();
    }

    /**
     * Numbers are returned as their text, as Flickr sends some ids as numbers.
     */
    public String nextString() throws IOException {
        return mReader.nextString();
    }

    public void skipValue() throws IOException {
        mReader.skipValue();
    }

    @Override
    public void close() throws IOException {
        mReader.close();
    }
}
