package net.lanranor.database.model.ralf;

/**
 * Link shown on the detail screen of the item given by mode and link.
 */
public class RawHyperlink extends RawEntity {

    private String name;
    private String url;
    private String mode;
    private String link;
    private String icon;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

    public String getIcon() {
        return icon;
    }

}
