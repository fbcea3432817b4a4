/*
 * Runs the nested Screen test through JUnitCore, so one Robolectric run can play the app for a
 * command line. The arguments reach the test only through a system property, because it runs in
 * another class loader. Screen.show starts the app, optionally navigates and lets it settle. It
 * then draws the window into a PNG and prints the title and every visible text, depth first.
 */
package net.lanranor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.navigationmanager.NavigationManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start command: plays the device's part with Robolectric. It starts the stand-in server, starts
 * MainActivity against it (the first start syncs the event), optionally opens a menu section
 * ({@code <mode> <request type>}) or a detail ({@code detail <mode> <id>}), saves a picture of the
 * window under target/screens/ and prints the texts on screen.
 */
public class StartApp {

    public static void main(String[] args) {
        // the test runs in Robolectric's own class loader: hand the arguments over as a property
        System.setProperty("start.args", String.join(" ", args).trim());
        // Set before runClasses, so the runner already sees it when it prepares the test.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Every failure's trace is printed first; the exit code is 0 only when the test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {

        @Test
        public void show() throws Exception {
            String start = System.getProperty("start.args", "");
            // "".split would give one empty argument, so an empty property is turned into zero
            // arguments and the first screen is kept.
            String[] sArgs = start.isEmpty() ? new String[0] : start.split("\\s+");
            MainActivity activity = AppTestSupport.startApp();
            System.out.println("Stand-in server: " + AppTestSupport.server().baseUrl());
            String name = "first-screen";
            // For example, "detail company 1005" opens company 1005 and names the picture
            // "company-1005". A non-numeric id makes parseLong throw, which fails the run.
            if (sArgs.length == 3 && sArgs[0].equals("detail")) {
                NavigationManager.open(activity, sArgs[1], Long.parseLong(sArgs[2]));
                name = sArgs[1] + "-" + sArgs[2];
            } else if (sArgs.length >= 1) {
                // "news" opens that mode with an empty request type and names the picture "news".
                // "news list" gives "news-list".
                NavigationManager.open(activity, sArgs[0], sArgs.length > 1 ? sArgs[1] : "");
                name = sArgs[0] + (sArgs.length > 1 ? "-" + sArgs[1] : "");
            }
            // The condition never holds, so the looper and started services run for the full 3000
            // ms. This lets the screen settle, and the false result is ignored.
            AppTestSupport.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return false;
                }
            }, 3000);
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the laid-out size of the decor view. The NATIVE graphics mode on
            // Screen is what makes draw produce real pixels here.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Characters other than letters, digits, "_" and "-" become "_", so "news.list" is
            // saved as news_list.png.
            File file = new File("target/screens/" + name.replaceAll("[^A-Za-z0-9_-]", "_") + ".png");
            // This creates target/screens relative to the working directory when it is missing.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Picture: " + file.getPath());
            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            printTexts(root);
        }

        /**
         * A view that is not VISIBLE is skipped together with its whole subtree. Texts print in
         * child order, and empty ones are left out.
         */
        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
