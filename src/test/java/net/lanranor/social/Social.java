package net.lanranor.social;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ActionMenuView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.lanranor.AppTestSupport;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the social tests: a fresh app per test, the screen on show, and the stand-in's state. */
final class Social {

    private static final String API = "/api/v1_1/event/lanranor";

    private Social() {
    }

    /**
     * Each test starts as a first start: the database singleton and its file outlive Robolectric's
     * reset otherwise. Returns once the first screen is on show.
     */
    static MainActivity start() {
        try {
            Field f = AppgradeDatabase.class.getDeclaredField("sDatabase");
            f.setAccessible(true);
            f.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        RuntimeEnvironment.getApplication().deleteDatabase("database.db");
        final MainActivity activity = AppTestSupport.startApp();
        waitFor("first screen", new Callable<Boolean>() {
            public Boolean call() {
                return shown(activity) != null && shown(activity).isResumed();
            }
        });
        return activity;
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void idle() {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        }, 0);
    }

    /** Lets the device clock pass the screens' double-tap guards (the clock starts near zero here). */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static void waitFor(String what, Callable<Boolean> condition) {
        assertTrue("waited for " + what, AppTestSupport.idleUntil(condition, 20000));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every visible text under root, one per line. */
    static String texts(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** An item of the action bar's menu (shown or in the overflow), or null. */
    static MenuItem menuItem(MainActivity activity, int id) {
        ActionMenuView bar = find(activity.getWindow().getDecorView(), ActionMenuView.class);
        return bar == null ? null : bar.getMenu().findItem(id);
    }

    /** Taps a menu item as the action bar does. */
    static void clickMenu(MainActivity activity, int id) {
        ActionMenuView bar = find(activity.getWindow().getDecorView(), ActionMenuView.class);
        ((MenuBuilder) bar.getMenu()).performItemAction(bar.getMenu().findItem(id), 0);
        idle();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    static void upsert(String type, String json) {
        AppTestSupport.server().upsert("lanranor", type, new JsonParser().parse(json).getAsJsonObject());
    }

    /** "likes/comments" of an item, from the stand-in's HEAD answer. */
    static String head(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.server().baseUrl() + API + path).openConnection();
            c.setRequestMethod("HEAD");
            return c.getHeaderField("X-Like-Count") + "/" + c.getHeaderField("X-Comment-Count");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The active items the stand-in lists under path, e.g. "/entry" or "/user/9001/bookmark". */
    static String serverList(String path) {
        try {
            InputStream in = new URL(AppTestSupport.server().baseUrl() + API + path).openStream();
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            StringBuilder out = new StringBuilder();
            for (JsonElement e : new JsonParser().parse(body).getAsJsonObject().getAsJsonArray("content")) {
                if (e.getAsJsonObject().get("active").getAsInt() == 1) {
                    out.append(e).append('\n');
                }
            }
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean serverHas(String type, long id) {
        return serverList("/" + type).contains("\"id\":" + id + ",");
    }
}
