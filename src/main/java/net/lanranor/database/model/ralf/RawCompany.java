/*
 * Holds one company as read from the server, only through getters. Besides plain text fields it
 * carries nested data: a list of place ids, a RawAttachment and a String map. Any of these is null
 * when the answer leaves it out.
 */
package net.lanranor.database.model.ralf;

import java.util.HashMap;
import java.util.List;

/**
 * Company item (exhibitor...). place holds the ids of its stands, attachment its logo
 * (first thumbnail, else first image) and meta the String value place_name.
 */
public class RawCompany extends RawEntity {

    private String name;
    private String info;
    private String address;
    private String phone;
    private String email;
    private String site;
    /**
     * premium and product_count are ints, so they read as 0 when the answer omits them.
     */
    private int premium;
    private int product_count;
    private List<Long> place;
    private RawAttachment attachment;
    /**
     * Being a HashMap rather than a typed object, it keeps keys other than place_name too.
     */
    private HashMap<String, String> meta;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getSite() {
        return site;
    }

    public int getPremium() {
        return premium;
    }

    public int getProductCount() {
        return product_count;
    }

    public List<Long> getPlace() {
        return place;
    }

    public RawAttachment getAttachment() {
        return attachment;
    }

    public HashMap<String, String> getMeta() {
        return meta;
    }

}
