package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * Envelope of every content answer: {"content":[...],"page":0,"rpp":1000,"total":N,"last_update":s}.
 * content holds the items changed since the last_update that was sent; an item with active 0 was
 * deleted. last_update is the server time (seconds) to send on the next incremental request.
 */
public class RequestJson<T> {

    public List<T> content;
    public int page;
    public int rpp;
    public long total;
    public long last_update;

}
