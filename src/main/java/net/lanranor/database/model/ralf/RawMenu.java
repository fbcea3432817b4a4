package net.lanranor.database.model.ralf;

/**
 * Menu item, type "main_menu" or "home_menu"; mode and link say what it opens.
 */
public class RawMenu extends RawEntity {

    private String name;
    private String info;
    private String mode;
    private String link;
    private String icon;
    private long sort;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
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

    public long getSort() {
        return sort;
    }

}
