package net.lanranor.database.model.ralf;

/**
 * Webview item: a page (info) shown inside the app, listed by type and sort.
 */
public class RawWebView extends RawEntity {

    private String name;
    private String info;
    private String icon;
    private long sort;
    private String mode;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getIcon() {
        return icon;
    }

    public long getSort() {
        return sort;
    }

    public String getMode() {
        return mode;
    }

}
