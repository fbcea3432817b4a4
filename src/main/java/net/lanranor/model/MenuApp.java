package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

/**
 * Menu entry read from the local database; mode and link say which screen it opens.
 */
public class MenuApp extends Entity {

    public static final String ENTITY = "menu";

    private String mode;
    private String link;
    private String icon;
    private String subtitle;

    public MenuApp() {
        super(ENTITY);
    }

    /**
     * The menu entry with this link, or null when there is none.
     */
    public static MenuApp retrieveMenuByLink(String link) {
        MenuApp menuApp = null;
        Cursor cursor = AppgradeDatabase.getInstance().retrieveMenuByLink(link);
        if (cursor.moveToFirst()) {
            menuApp = fromCursor(cursor);
        }
        cursor.close();
        return menuApp;
    }

    /**
     * Whether the first entry of the main menu opens this mode and link.
     */
    public static boolean isFirstMenu(String mode, String link) {
        boolean isFirst = false;
        Cursor cursor = AppgradeDatabase.getInstance().retrieveFirstMenu("main_menu");
        if (cursor.moveToFirst()) {
            isFirst = mode.equals(cursor.getString(cursor.getColumnIndex("mode")))
                    && link.equals(cursor.getString(cursor.getColumnIndex("link")));
        }
        cursor.close();
        return isFirst;
    }

    /**
     * The home buttons in sort order, each with its home_button_subtitle meta as subtitle.
     */
    public static List<MenuApp> retrieveHomeMenu() {
        List<MenuApp> menus = new ArrayList<>();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveHomeMenu();
        while (cursor.moveToNext()) {
            MenuApp menuApp = fromCursor(cursor);
            menuApp.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
            menus.add(menuApp);
        }
        cursor.close();
        return menus;
    }

    private static MenuApp fromCursor(Cursor cursor) {
        MenuApp menuApp = new MenuApp();
        menuApp.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        menuApp.setType(cursor.getString(cursor.getColumnIndex("type")));
        menuApp.setName(cursor.getString(cursor.getColumnIndex("name")));
        menuApp.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        menuApp.setMode(cursor.getString(cursor.getColumnIndex("mode")));
        menuApp.setLink(cursor.getString(cursor.getColumnIndex("link")));
        menuApp.setIconName(cursor.getString(cursor.getColumnIndex("icon")));
        return menuApp;
    }

    /**
     * Drawable id of "icon_" + the icon name (ResourceManager gives a default when there is none).
     */
    public int getIcon() {
        return ResourceManager.getDrawableIdByName("icon_" + icon);
    }

    public void setIconName(String icon) {
        this.icon = icon;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

}
