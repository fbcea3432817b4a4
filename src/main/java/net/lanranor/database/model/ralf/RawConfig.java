package net.lanranor.database.model.ralf;

/**
 * Meta row of the config endpoint, type "config" or "entity_meta". A row is identified by
 * mode, link and name; the app's own settings are the rows with mode "app" and link "0".
 */
public class RawConfig extends RawEntity {

    private String name;
    private String info;
    private long sort;
    private String mode;
    private String link;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public long getSort() {
        return sort;
    }

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

}
