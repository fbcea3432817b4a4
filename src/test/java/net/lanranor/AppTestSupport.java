package net.lanranor;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import net.lanranor.appgrade.login.FormCallbackFragment.FormResultListener;
import net.lanranor.appgrade.login.ralf.RalfLoginManager;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.User;
import net.lanranor.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Test helpers: one stand-in server for the JVM, and a main looper that runs until a condition holds. */
public final class AppTestSupport {

    private static StubServer sServer;
    private static ActivityController<MainActivity> sController;

    private AppTestSupport() {
    }

    /** How many cursors opened under the method ("Class.method") were never closed: Robolectric keeps each open CloseGuard. */
    public static int openCursors(String method) {
        int open = 0;
        for (Throwable site : ShadowCloseGuard.getErrors()) {
            String stack = Arrays.toString(site.getStackTrace());
            if (stack.contains("android.database.AbstractCursor.<init>") && stack.contains(method + "(")) {
                open++;
            }
        }
        return open;
    }

    /** Starts the stand-in server once and points every base URL of the app at it. */
    public static synchronized StubServer server() {
        if (sServer == null) {
            try {
                sServer = StubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("appgrade.api.base", sServer.baseUrl());
        }
        return sServer;
    }

    /** A new stand-in with the data file's content, as each test starts with (TestAppgradeApplication). */
    static synchronized void restartServer() {
        if (sServer != null) {
            // the test before may have left requests under way: let their replies land in its own app
            int seen;
            do {
                seen = sServer.requests().size();
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            } while (sServer.requests().size() != seen);
            sServer.stop();
            sServer = null;
        }
        server();
    }

    /** Starts the app as a user does, and waits until its first start has synced and shows the first screen. */
    public static MainActivity startApp() {
        server();
        sController = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = sController.get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                return shown != null && shown.isResumed();
            }
        }, 60000);
        return activity;
    }

    /** The user leaves the app started by startApp and comes back to it: stopped and started again, views kept. */
    public static void leaveAndReturn() {
        sController.pause().stop().restart().resume();
    }

    /** Logs in through the app's own login manager; true when the server accepted the account. */
    public static boolean login(String email, String password) {
        server();
        User user = new User();
        user.setName(email);
        user.setPassword(password);
        RalfLoginManager manager = new RalfLoginManager(user, AppgradeApplication.getCurrentEventSlug());
        final Boolean[] result = new Boolean[1];
        manager.setListener(new FormResultListener() {
            @Override
            public void loginSuccess() {
                result[0] = true;
            }

            @Override
            public void loginFailure(String title, String message) {
                result[0] = false;
            }
        });
        manager.login();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        }, 30000);
        return Boolean.TRUE.equals(result[0]);
    }

    /** Runs the main looper (and the services the app starts) until the condition holds. */
    public static boolean idleUntil(Callable<Boolean> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (true) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                runStartedServices();
                if (condition.call()) {
                    return true;
                }
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Robolectric records startService calls: run each service as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }
}
