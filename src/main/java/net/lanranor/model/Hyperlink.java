package net.lanranor.model;

/**
 * Link shown on a detail screen; icon names the drawable "icon_" + icon.
 */
public class Hyperlink extends Entity {

    public static final String ENTITY = "hyperlink";

    private String url;
    private String icon;

    public Hyperlink() {
        super(ENTITY);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

}
