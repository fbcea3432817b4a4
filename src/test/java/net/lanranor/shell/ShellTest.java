/*
 * Robolectric tests that drive the app's main screen through its drawer, tabs, login broadcast,
 * offline placeholders, session alarm and restricted-event gate. The helpers read the fragment in
 * R.id.content_frame and run the main looper through AppTestSupport.idleUntil until a screen of
 * the expected type is resumed. Most tests start from AppTestSupport.startApp(). The alarm and
 * gate tests build activities with Robolectric and hand them intents taken from the application
 * shadow. syncRestricted changes the event_restricted flag on the server and in the app, so the
 * gate test puts it back to "0" in a finally block.
 */
package net.lanranor.shell;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.lanranor.AppTestSupport;
import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.TryConnectionFragment;
import net.lanranor.appgrade.UnknownEntityFragment;
import net.lanranor.appgrade.company.CompanyFragment;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.main.LoginActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.obsolete.social.SocialFragment;
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment;
import net.lanranor.appgrade.restricted.RestrictedFormLoginFragment;
import net.lanranor.appgrade.restricted.RestrictedFormRegisterFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.navigationmanager.ListFragmentManager;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;
import net.lanranor.util.TabPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Every check in this class reads the screen from here: whatever fragment occupies
     * R.id.content_frame, or null when there is none.
     */
    private static Fragment shown(android.support.v4.app.FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Polls for up to 15 s until the shown fragment has the wanted type and is resumed, then idles
     * 300 ms more so work posted on resume can run. The final assert checks only the type, so a
     * timeout fails with a message that names the fragment actually shown; the && keeps the second
     * shown() call from running on null.
     */
    private static void waitFor(final android.support.v4.app.FragmentActivity activity, final Class<?> type) {
        AppTestSupport.idleUntil(() -> type.isInstance(shown(activity)) && shown(activity).isResumed(), 15000);
        idle(300);
        assertTrue("expected " + type.getSimpleName() + ", shown " + shown(activity), type.isInstance(shown(activity)));
    }

    /**
     * The condition never holds, so this always idles for the whole given time rather than
     * returning early.
     */
    private static void idle(long millis) {
        AppTestSupport.idleUntil(() -> false, millis);
    }

    /**
     * String.valueOf turns a null title into "null" instead of throwing, so an isEmpty check on a
     * missing title fails the assertion rather than crashing.
     */
    private static String title(MainActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    @Test
    public void everyDrawerRowOpensItsSectionAndBackReturnsToTheFirstScreen() {
        MainActivity activity = AppTestSupport.startApp();
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        Cursor menu = AppgradeDatabase.getInstance().retrieveMenuByType("main_menu");
        // The drawer has one row more than the menu cursor (row 0 is not a menu entry), so the
        // loop starts at drawer row 1. The first moveToNext puts the cursor at position 0, so
        // cursor position k always pairs with drawer row k + 1.
        assertEquals(menu.getCount() + 1, drawer.getCount());
        // Guards against an almost empty menu that would let the loop pass while checking almost
        // nothing.
        assertTrue(menu.getCount() > 20);
        for (int row = 1; menu.moveToNext(); row++) {
            String label = menu.getString(menu.getColumnIndex("name"));
            String mode = menu.getString(menu.getColumnIndex("mode"));
            // The expected screen comes from the same mode/link mapping the app navigates with,
            // and every mode must map to a real fragment instead of the unknown-entity
            // placeholder.
            Class<?> expected = ListFragmentManager.open(mode, menu.getString(menu.getColumnIndex("link"))).getClass();
            assertFalse(mode, expected == UnknownEntityFragment.class);

            // A fresh row view (no convertView) is built and clicked with its position as the id,
            // the same row the user would tap.
            View rowView = drawer.getAdapter().getView(row, null, drawer);
            assertEquals(label, ((TextView) rowView.findViewById(R.id.drawer_row_text)).getText().toString());
            drawer.performItemClick(rowView, row, row);
            waitFor(activity, expected);
            assertFalse(mode, title(activity).isEmpty());

            // The first drawer row is the starting screen itself. For every other row, back must
            // land on EntryFragment titled "News".
            if (row == 1) {
                continue; // the first screen itself: nothing to go back to
            }
            activity.onBackPressed();
            waitFor(activity, EntryFragment.class);
            assertEquals("News", title(activity));
        }
        // The cursor stays open through the loop because moveToNext drives the iteration.
        menu.close();
    }

    /** Taps the drawer row with this label. */
    private static void openFromDrawer(MainActivity activity, String label) {
        // Searches from row 1 and stops at the first row whose text matches. If a label is
        // missing, an AssertionError is thrown instead of the test carrying on silently.
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        for (int row = 1; row < drawer.getCount(); row++) {
            View rowView = drawer.getAdapter().getView(row, null, drawer);
            if (label.equals(((TextView) rowView.findViewById(R.id.drawer_row_text)).getText().toString())) {
                drawer.performItemClick(rowView, row, row);
                return;
            }
        }
        throw new AssertionError("no drawer row " + label);
    }

    @Test
    public void newsOpensAgainAfterOtherSectionsWithItsListAboveThePostButton() {
        MainActivity activity = AppTestSupport.startApp();
        openFromDrawer(activity, "Exhibitors");
        waitFor(activity, CompanyFragment.class);
        openFromDrawer(activity, "Conferences");
        // The conference screen's class is taken from ListFragmentManager.open, so the check
        // follows whatever fragment that mode maps to.
        waitFor(activity, ListFragmentManager.open("ongoing", "conference").getClass());
        openFromDrawer(activity, "News");
        // the main thread goes idle: the window is not laid out again and again
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs queued main-thread tasks one at a time, capped at 1000 so an endless re-layout
        // cannot hang the test. If the queue is still busy after the cap, the assert below reports
        // it.
        for (int task = 0; task < 1000 && !looper.isIdle(); task++) {
            looper.runOneTask();
        }
        assertTrue("the window keeps asking for layouts", looper.isIdle());
        waitFor(activity, EntryFragment.class);

        View news = shown(activity).getView();
        // a later layout, as a refresh or new entries bring, keeps the list where it is
        news.requestLayout();
        looper.idle();
        View list = news.findViewById(R.id.swipe_container);
        View button = news.findViewById(R.id.text_send_button);
        int[] listAt = new int[2];
        int[] buttonAt = new int[2];
        list.getLocationInWindow(listAt);
        button.getLocationInWindow(buttonAt);
        assertTrue(button.getHeight() > 0);
        // Compares window coordinates: the list's bottom is its top y plus its height. Example: a
        // list at y=100 with height 500 ends at 600, so a button at y=600 passes and one at y=590
        // fails.
        assertTrue("the list ends under the post button", listAt[1] + list.getHeight() <= buttonAt[1]);
    }

    @Test
    public void drawerHeaderShowsTheLoggedInPersonOnceLoginIsBroadcast() {
        MainActivity activity = AppTestSupport.startApp();
        TextView name = (TextView) activity.findViewById(R.id.drawer_header_name);
        assertEquals("Login", name.getText().toString());

        assertTrue(AppTestSupport.login("ana@lanranor.example", "ana123"));
        // The header is checked again only after this local "login_broadcast", the signal the test
        // relies on to refresh it.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("login_broadcast"));
        idle(200);
        assertEquals("Ana Lima", name.getText().toString());

        // the header opens the profile of the logged-in user
        ((View) name.getParent()).performClick();
        waitFor(activity, net.lanranor.appgrade.login.ProfileFragment.class);
    }

    @Test
    public void tabsShowOnePagePerTabKeepTheirFragmentsAndTrackEachPage() {
        MainActivity activity = AppTestSupport.startApp();
        NavigationManager.open(activity, "company", "exhibitor");
        waitFor(activity, CompanyFragment.class);
        View view = shown(activity).getView();
        TabLayout tabs = (TabLayout) view.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Featured", tabs.getTabAt(0).getText().toString());
        assertEquals("All", tabs.getTabAt(1).getText().toString());

        TabPagerAdapter adapter = (TabPagerAdapter) pager.getAdapter();
        // The page fragment is fetched before the tab is selected. assertSame afterwards checks
        // that the adapter hands back that same instance instead of building a new one.
        Fragment all = adapter.getItem(1);
        // Clearing the log first means only entries written after the tab change can satisfy the
        // "Analytics" check.
        ShadowLog.clear();
        tabs.getTabAt(1).select();
        idle(300);
        assertEquals(1, pager.getCurrentItem());
        assertSame(all, adapter.getItem(1));
        assertTrue(all.isAdded() && all.getView() != null);
        boolean tracked = false;
        // Any one matching message under the "Analytics" tag is enough. Other entries are ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            tracked |= item.msg.equals("screen: Exhibitor List");
        }
        assertTrue(tracked);
    }

    @Test
    public void unknownModeAndOfflineSectionsShowTheirPlaceholdersAndRetryOpensOnceOnline() {
        MainActivity activity = AppTestSupport.startApp();
        NavigationManager.open(activity, "no_such_mode", "x");
        waitFor(activity, UnknownEntityFragment.class);
        assertTrue(((TextView) activity.findViewById(R.id.unknown_entity_message)).getText().length() > 0);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored. Setting the active network to null
        // makes the connectivity check see the device as offline.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NavigationManager.open(activity, "social", "social");
        waitFor(activity, TryConnectionFragment.class);
        assertEquals("Social", title(activity));
        View retry = activity.findViewById(R.id.try_connection_button);
        // A retry while still offline must leave the try-connection screen in place.
        retry.performClick();
        waitFor(activity, TryConnectionFragment.class);

        // Once the saved network is back, the same retry button opens the social screen. Back from
        // there must land on the unknown-entity screen opened first.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry.performClick();
        waitFor(activity, SocialFragment.class);
        activity.onBackPressed();
        waitFor(activity, UnknownEntityFragment.class);
    }

    /**
     * Searches depth-first and checks a view before its children. It therefore returns the
     * outermost clickable view whose subtree contains childId, or null when none has one; a caller
     * that clicks the result would then throw.
     */
    private static View clickableCellWith(View view, int childId) {
        if (view.hasOnClickListeners() && view.findViewById(childId) != null) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickableCellWith(group.getChildAt(i), childId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sessionAlarmShowsANotificationThatOpensTheSession() throws Exception {
        AppTestSupport.server();
        // An ActivityController is built here instead of calling startApp(), because the
        // controller is needed later to deliver the notification's intent through newIntent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(activity, EntryFragment.class);

        NavigationManager.open(activity, "ongoing", 4005);
        waitFor(activity, OnGoingDetailFragment.class);
        // Taps the session's action cell and confirms the dialog, which should schedule the alarm
        // checked below.
        clickableCellWith(shown(activity).getView(), R.id.imageViewAction).performClick();
        idle(100);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        // Fires the alarm's PendingIntent directly instead of advancing the clock to its trigger
        // time.
        alarm.operation.send();
        idle(200);

        android.app.NotificationManager notifications = (android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Rugged hardware in the field", shadowOf(notification).getContentTitle().toString());

        // a tap in the running app
        activity.onBackPressed();
        waitFor(activity, EntryFragment.class);
        notification.contentIntent.send();
        // Sending the content intent records the activity start on the application shadow. The
        // same intent is then delivered to the running activity through newIntent.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        controller.newIntent(new Intent(tap));
        waitFor(activity, OnGoingDetailFragment.class);
        // The id opened from the detail screen (4005) must come back as the "objectId" argument.
        assertEquals(4005, shown(activity).getArguments().getLong("objectId"));

        // a tap when the app is not running
        MainActivity started = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        waitFor(started, OnGoingDetailFragment.class);
        assertEquals(4005, shown(started).getArguments().getLong("objectId"));
    }

    /** The server changes the event's flag and the app syncs it, as a refresh does. */
    private static void syncRestricted(String value) {
        JsonObject flag = new JsonObject();
        flag.addProperty("id", 6);
        flag.addProperty("type", "config");
        flag.addProperty("name", "event_restricted");
        flag.addProperty("info", value);
        flag.addProperty("mode", "app");
        flag.addProperty("link", "0");
        AppTestSupport.server().upsert("lanranor", "config", flag);
        Context app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, EventContentManager.class));
        assertTrue(AppTestSupport.idleUntil(() -> ResourceManager.getFlag("event_restricted") == value.equals("1"), 30000));
    }

    /**
     * Each call takes the next recorded activity start off the application shadow, so consecutive
     * calls return consecutive starts.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void restrictedEventStartsAtTheLoginGateThenTheProfileFormAndLogoutReturnsThere() {
        // The app is started once and closed before the flag changes, so no MainActivity from
        // startApp is left running behind the gate.
        AppTestSupport.startApp().finish();
        syncRestricted("1");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // With the flag set, a new MainActivity must finish itself at once and start
            // LoginActivity instead.
            assertTrue(main.isFinishing());
            Intent gate = nextStarted();
            assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());

            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, gate).setup().get();
            waitFor(login, RestrictedFormLoginFragment.class);
            ((TextView) login.findViewById(R.id.emailEditText)).setText("ana@lanranor.example");
            ((TextView) login.findViewById(R.id.passwordEditText)).setText("ana123");
            login.findViewById(R.id.loginButton).performClick();
            waitFor(login, RestrictedFormRegisterFragment.class);

            login.findViewById(R.id.registerButton).performClick();
            // Registering ends LoginActivity and hands over to MainActivity, whose intent is then
            // used to build the next main screen.
            AppTestSupport.idleUntil(() -> login.isFinishing(), 15000);
            Intent next = nextStarted();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

            main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            waitFor(main, EntryFragment.class);
            NavigationManager.open(main, "login", "login");
            waitFor(main, net.lanranor.appgrade.login.ProfileFragment.class);
            main.findViewById(R.id.buttonLogout).performClick();
            idle(100);
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(100);
            // A confirmed logout under the restricted flag must close MainActivity and send the
            // user back to LoginActivity.
            assertTrue(main.isFinishing());
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            // Runs even when an assertion fails, so later tests do not start at the login gate.
            syncRestricted("0");
        }
    }

    @Test
    public void searchTextIgnoresAccentsAndCaseAndNullIsEmpty() {
        // Accents are stripped and letters lowercased, so "Hélena PRADÔ" becomes "helena prado"
        // and null gives "".
        assertEquals("helena prado", StringNormalizer.normalize("Hélena PRADÔ"));
        assertEquals(StringNormalizer.normalize("Ação"), StringNormalizer.normalize("acao"));
        assertEquals("", StringNormalizer.normalize(null));
    }
}
