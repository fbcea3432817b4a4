package net.lanranor;

import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.database.AppgradeDatabase;

import java.lang.reflect.Field;

/**
 * The app as each test starts it (robolectric.properties names it): as after a new install, against
 * a stand-in server with the data file's content. The singletons below would otherwise outlive
 * Robolectric's reset between tests, with the database, receivers and caches of the test before.
 */
public class TestAppgradeApplication extends AppgradeApplication {

    @Override
    public void onCreate() {
        AppTestSupport.restartServer();
        clear(AppgradeDatabase.class, "sDatabase");
        clear(LocalBroadcastManager.class, "mInstance");
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        super.onCreate();
    }

    private static void clear(Class<?> type, String staticField) {
        try {
            Field field = type.getDeclaredField(staticField);
            field.setAccessible(true);
            field.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
