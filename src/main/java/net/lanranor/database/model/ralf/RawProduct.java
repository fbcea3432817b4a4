/*
 * Holds one product item parsed from a content answer, read-only once parsed. Its links to an
 * ongoing item, a place, a company and a person are each a single id, unlike the list of company
 * ids a note carries. Its pictures come in attachment and its stand name in meta.
 */
package net.lanranor.database.model.ralf;

import java.util.HashMap;

/**
 * Product item. ongoing, place, company and person are ids; attachment holds thumbnails and
 * images, meta the String value place_name.
 */
public class RawProduct extends RawEntity {

    private String name;
    private String info;
    private String cod;
    private String brand;
    /**
     * Unlike the numeric sort of menu and webview items, sort here is a String, so its value is
     * kept as text.
     */
    private String sort;
    private int premium;
    private long ongoing;
    private long place;
    private long company;
    private long person;
    private RawAttachment attachment;
    private HashMap<String, String> meta;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getCod() {
        return cod;
    }

    public String getBrand() {
        return brand;
    }

    public String getSort() {
        return sort;
    }

    public int getPremium() {
        return premium;
    }

    public long getOngoing() {
        return ongoing;
    }

    public long getPlace() {
        return place;
    }

    public long getCompany() {
        return company;
    }

    public long getPerson() {
        return person;
    }

    public RawAttachment getAttachment() {
        return attachment;
    }

    public HashMap<String, String> getMeta() {
        return meta;
    }

}
