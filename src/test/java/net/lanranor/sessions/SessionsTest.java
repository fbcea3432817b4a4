/*
 * Covers the session list (time split, day headers, date, category, favourites and search
 * filters), session detail with alarms, favourite and share, questions for participants and super
 * users, web pages, the about page, subevents and the floorplan. Before each test, start launches
 * the app into a. open then navigates by mode with a String or Long argument and idles, and
 * content and view read the fragment in R.id.content_frame. Tests that alter shared SQLite rows do
 * it inside a transaction that is never marked successful, so endTransaction rolls the change
 * back. The remaining helpers walk only visible views to read texts, list ids and question rows,
 * and poll AppTestSupport.idleUntil for up to 15 seconds.
 */
package net.lanranor.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.lanranor.AppTestSupport;
import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.floorplan.FloorplanFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingFragment;
import net.lanranor.appgrade.ongoing.OnGoingListFragment;
import net.lanranor.appgrade.question.QuestionOnGoingFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.OnGoing;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.social.SocialTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Sessions, alarms and questions; web pages, about, subevents and the floorplan. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SessionsTest {

    /**
     * Replaced by start before every test. All view and menu helpers go through it.
     */
    MainActivity a;

    @Test
    public void sessionsSplitByTimeWithDayHeadersDateFilterSearchAndCategory() {
        open("ongoing", "conference");
        OnGoingFragment screen = (OnGoingFragment) content();
        List<Fragment> lists = children(screen, OnGoingListFragment.class);
        OnGoingListFragment upcoming = (OnGoingListFragment) lists.get(0);
        // upcoming: not yet ended (the live one too); past: ended
        assertEquals("[4003, 4004, 4005, 4006]", ids(upcoming).toString());
        assertEquals("[4001, 4002]", ids(lists.get(1)).toString());
        StickyListHeadersListView list = find(upcoming.getView(), StickyListHeadersListView.class);
        se.emilsjolander.stickylistheaders.StickyListHeadersAdapter adapter =
                (se.emilsjolander.stickylistheaders.StickyListHeadersAdapter) list.getAdapter();
        // The first and fourth upcoming sessions have different header ids, so they fall under
        // different day headers.
        assertFalse(adapter.getHeaderId(0) == adapter.getHeaderId(3));

        // date filter: the day of the closing panel
        String day = new SimpleDateFormat(a.getString(R.string.date_format_year)).format(OnGoing.retrieveData(4006).getStartDate());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_calendar));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The loop starts at 1, so position 0 is never clicked. Only the entry whose text equals
        // the day is selected.
        for (int i = 1; i < dialog.getListView().getCount(); i++) {
            if (dialog.getListView().getAdapter().getItem(i).toString().equals(day)) {
                dialog.getListView().performItemClick(null, i, i);
            }
        }
        idle(200);
        assertTrue(ids(upcoming).contains(4006L));
        assertFalse(ids(upcoming).contains(4003L));
        // starting at midnight is within that day (the change is rolled back)
        AppgradeDatabase.mSqliteDatabase.beginTransaction();
        try {
            Calendar midnight = Calendar.getInstance();
            midnight.setTimeInMillis(OnGoing.retrieveData(4006).getStartDate());
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            // startdate is stored in seconds. Dividing by 1000 also drops the milliseconds the
            // Calendar still carries, since only hour, minute and second were cleared.
            AppgradeDatabase.mSqliteDatabase.execSQL("UPDATE ongoing SET startdate = ? WHERE _id = 4006", new Object[]{midnight.getTimeInMillis() / 1000});
            // Rebuilds the list directly, without going through navigation, so the edited start
            // date is read.
            upcoming.update();
            assertTrue(ids(upcoming).contains(4006L));
        } finally {
            AppgradeDatabase.mSqliteDatabase.endTransaction();
        }

        // category (clears the date), favourites only, search
        filter(screen, "204", false);
        assertEquals("[4006]", ids(upcoming).toString());
        // With favourites only and nothing favourited yet, the list is empty.
        filter(screen, "", true);
        assertEquals("[]", ids(upcoming).toString());
        filter(screen, "", false);
        // Search is matched case-insensitively against "Rugged hardware in the field", leaving
        // only session 4005.
        upcoming.setSearch("rugged");
        assertEquals("[4005]", ids(upcoming).toString());

        // The click goes to the wrapped ListView with item id 4005, which opens that session's
        // detail.
        list.getWrappedList().performItemClick(null, 0, 4005);
        idle(300);
        assertTrue(texts(view()).contains("Rugged hardware in the field"));
    }

    @Test
    public void sessionDetailCellsFavouriteShareAndAnAlarmThatFires() {
        open("ongoing", 4005L);
        Fragment detail = content();
        List<String> texts = texts(detail.getView());
        assertTrue(texts.toString(), texts.contains("Borealis Hardware") && texts.contains("Auditorium") && texts.contains("Kenji Sato"));
        // Session 4005 shows no question cell.
        assertFalse(texts.contains(a.getString(R.string.detail_title_question)));

        // a choice in a cancelled dialog is dropped: the next one sets the first option shown, one hour before
        firstCell(detail.getView()).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Selects item 1 and then cancels. The next dialog must therefore open on its default
        // choice.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        firstCell(detail.getView()).performClick();
        yes();
        AlarmManager alarms = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        // Default choice: 3,600,000 ms, one hour before the start.
        assertEquals(OnGoing.retrieveData(4005).getStartDate() - 3600000L, Shadows.shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
        // The first cell toggles the alarm. Confirming while an alarm is set removes it, so the
        // next dialog starts from no alarm.
        firstCell(detail.getView()).performClick();
        yes();

        // alarm 15 minutes before the start
        firstCell(detail.getView()).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 sets the alarm 900,000 ms (15 minutes) before the start.
        dialog.getListView().performItemClick(null, 1, 1);
        yes();
        assertTrue(OnGoing.retrieveData(4005).hasAlarm());
        ScheduledAlarm alarm = Shadows.shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(OnGoing.retrieveData(4005).getStartDate() - 900000L, alarm.getTriggerAtMs());
        // Sends the PendingIntent's saved intent as a broadcast, the way a firing alarm would. The
        // resulting notification is titled with the session name.
        RuntimeEnvironment.getApplication().sendBroadcast(Shadows.shadowOf(alarm.operation).getSavedIntent());
        idle(100);
        NotificationManager notifications = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Rugged hardware in the field", Shadows.shadowOf(notifications).getAllNotifications().get(0)
                .extras.getString(Notification.EXTRA_TITLE));
        // and off
        firstCell(detail.getView()).performClick();
        yes();
        assertFalse(OnGoing.retrieveData(4005).hasAlarm());
        assertEquals(null, Shadows.shadowOf(alarms).getNextScheduledAlarm());

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_favorite));
        // Favouriting writes one bookmark row for the session with value 1.
        assertEquals(1, count("SELECT * FROM bookmark WHERE mode = 'ongoing' AND link = '4005' AND type = 'favorite' AND value = 1"));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        // The share chooser wraps a text of the form "title - ... room".
        Intent share = Shadows.shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Rugged hardware in the field - ") && text.endsWith("Auditorium"));

        // Tapping the room opens the floorplan. Session 4003 has a question cell that opens its
        // question screen.
        click(detail.getView(), "Auditorium");
        assertTrue(content() instanceof FloorplanFragment);
        open("ongoing", 4003L);
        click(view(), a.getString(R.string.detail_title_question));
        assertTrue(content() instanceof QuestionOnGoingFragment);
    }

    @Test
    public void sessionsWithQuestionsInSectionsOrTheEmptyLayoutLeadingToConferences() {
        open("question", "question");
        List<String> texts = texts(view());
        // At first only the open-sessions section is listed, and the ended "Cloud at scale" is
        // absent.
        assertTrue(texts.toString(), texts.contains(a.getString(R.string.session_open)));
        assertFalse(texts.contains("Cloud at scale"));
        int n = OnGoing.retrieveData(4003).getQuestionCount();
        // The count label uses the singular resource for exactly one question and the plural
        // resource otherwise.
        assertTrue(texts.contains(String.format(a.getString(n == 1 ? R.string.quantity_question_singular : R.string.quantity_question_plural), n)));
        // an update after a session ended in the last half hour adds its header (the change is rolled back)
        AppgradeDatabase.mSqliteDatabase.beginTransaction();
        try {
            long now = System.currentTimeMillis() / 1000;
            // Times are in seconds. Session 4002 started an hour ago and ended ten minutes ago,
            // inside the last half hour.
            AppgradeDatabase.mSqliteDatabase.execSQL("UPDATE ongoing SET startdate = ?, enddate = ? WHERE _id = 4002", new Object[]{now - 3600, now - 600});
            // Copies 4003's question_enable meta row with link '4002', so 4002 also takes
            // questions. The "update_question" broadcast refreshes the open list.
            AppgradeDatabase.mSqliteDatabase.execSQL("INSERT INTO meta (_id, event_slug, type, name, info, sort, mode, link)"
                    + " SELECT _id, event_slug, type, name, info, sort, mode, '4002' FROM meta WHERE name = 'question_enable' AND link = '4003'");
            LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("update_question"));
            idle(300);
            texts = texts(view());
            // Order on screen: the live session, then the recent header, then the session that
            // just ended.
            assertTrue(texts.toString(), texts.indexOf("Live: Building offline-first apps") < texts.indexOf(a.getString(R.string.session_recent))
                    && texts.indexOf(a.getString(R.string.session_recent)) < texts.indexOf("Cloud at scale"));
        } finally {
            AppgradeDatabase.mSqliteDatabase.endTransaction();
        }
        click(view(), "Live: Building offline-first apps");
        assertTrue(content() instanceof QuestionOnGoingFragment);

        // none: the empty layout (the local data is shared by the tests: the change is rolled back)
        AppgradeDatabase.mSqliteDatabase.beginTransaction();
        try {
            // Removing every question_enable row leaves no session with questions, so the empty
            // layout with its redirect button is shown.
            AppgradeDatabase.mSqliteDatabase.delete("meta", "name = 'question_enable'", null);
            open("question", "question");
            view().findViewById(R.id.button_sessions_redirect).performClick();
            idle(300);
            // The redirect opens the session list, whose upcoming tab holds the same ids as
            // before.
            assertEquals("[4003, 4004, 4005, 4006]", ids(children(content(), OnGoingListFragment.class).get(0)).toString());
        } finally {
            AppgradeDatabase.mSqliteDatabase.endTransaction();
        }
    }

    @Test
    public void aParticipantSeesApprovedAndAnsweredQuestionsAsksLikesAndDeletesOnlyHerOwn() {
        open("question:ongoing", 4003L);
        // logged out: asking asks for the login, nothing is sent
        ask("Anyone?");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(sent("POST"));

        assertTrue(AppTestSupport.login("carla@lanranor.example", "carla123"));
        open("question:ongoing", 4003L);
        View screen = view();
        List<String> texts = texts(screen);
        assertTrue(texts.toString(), texts.contains("How do you resolve conflicts?") && texts.contains("Which queue do you use?"));
        // Hidden questions stay hidden from a participant, and there is no pending section.
        assertFalse(texts.contains("Is the code open?") || texts.contains("Off-topic question."));
        assertFalse(texts.contains(a.getString(R.string.question_pending_title)));
        // only her own (6402) can be deleted
        assertEquals(View.GONE, row(screen, "How do you resolve conflicts?").findViewById(R.id.question_delete).getVisibility());
        assertEquals(View.VISIBLE, row(screen, "Which queue do you use?").findViewById(R.id.question_delete).getVisibility());

        // like (a click within a second of the last one is ignored)
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(screen, "Which queue do you use?").findViewById(R.id.question_like_button).performClick();
        assertEquals("1", ((TextView) row(screen, "Which queue do you use?").findViewById(R.id.question_like_count)).getText().toString());
        // sorted by likes: the liked answered one comes before the approved one
        assertTrue(texts(screen).indexOf("Which queue do you use?") < texts(screen).indexOf("How do you resolve conflicts?"));
        // taken back once the like's answer has landed (the row has the server's id), the server drops it too
        until(() -> count("SELECT * FROM bookmark WHERE type = 'like' AND mode = 'question' AND link = '6402' AND _id > 0") == 1);
        // The server's bookmark summary for question 6402 starts with the current like count.
        assertTrue(SocialTest.head("/question/6402/bookmark").startsWith("1/"));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(screen, "Which queue do you use?").findViewById(R.id.question_like_button).performClick();
        until(() -> SocialTest.head("/question/6402/bookmark").startsWith("0/"));

        ask("Does it scale?");
        // The new question is stored locally with status 0, linked to session 4003 and person
        // 3003.
        until(() -> count("SELECT * FROM question WHERE info = ? AND status = 0 AND link = '4003' AND from_person = 3003", "Does it scale?") == 1);
        assertTrue(sent("POST"));

        // Deleting her own question asks for confirmation, then removes the row from the screen
        // and sends a DELETE.
        row(screen, "Which queue do you use?").findViewById(R.id.question_delete).performClick();
        yes();
        until(() -> !texts(view()).contains("Which queue do you use?"));
        assertTrue(sent("DELETE"));
    }

    @Test
    public void aSuperUserSeesPendingQuestionsAndModeratesThem() {
        assertTrue(AppTestSupport.login("bruno@lanranor.example", "bruno123"));
        open("question:ongoing", 4003L);
        final View screen = view();
        assertTrue(texts(screen).contains(a.getString(R.string.question_pending_title)));
        // A super user sees the pending section. A pending question has no like button.
        assertEquals(View.GONE, row(screen, "Is the code open?").findViewById(R.id.question_like_button).getVisibility());
        ask("Is it fast?");
        until(() -> row(screen, "Is it fast?") != null);
        // Approving shows the like button and sends a PUT. Marking it answered adds the answered
        // status text.
        row(screen, "Is it fast?").findViewById(R.id.question_approve).performClick();
        until(() -> row(screen, "Is it fast?").findViewById(R.id.question_like_button).getVisibility() == View.VISIBLE);
        assertTrue(sent("PUT"));
        row(screen, "Is it fast?").findViewById(R.id.question_answered).performClick();
        until(() -> texts(row(screen, "Is it fast?")).contains(a.getString(R.string.question_status_answered)));
    }


    // ------------------------------------------------------------------ web pages, about, subevents, floorplan

    @Test
    public void webPagesByModeAndTheAboutPage() {
        open("webview", "info");
        // The "info" mode lists web pages 6001 to 6003.
        assertEquals("[6001, 6002, 6003]", ids(content()).toString());
        SearchView search = (SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // An accented, mixed-case query still matches only page 6003.
        search.setQuery("WÍ-fi", false);
        assertEquals("[6003]", ids(content()).toString());
        search.setQuery("zzz", false);
        // With no matches, the list holds a single empty_search text item.
        assertEquals(a.getString(R.string.empty_search), ((ListView) view().findViewById(R.id.listView)).getAdapter().getItem(0));
        search.setQuery("", false);
        // Item 1 loads inline HTML through loadDataWithBaseURL, while item 0 loads a URL ending in
        // "/pages/venue.html".
        item(1);
        assertTrue(web().getLastLoadDataWithBaseURL().data.contains("Wear your badge"));
        open("webview", "info");
        item(0);
        assertTrue(web().getLastLoadedUrl().endsWith("/pages/venue.html"));
        open("about_app", "about_app");
        assertEquals(a.getString(R.string.about_app), a.getSupportActionBar().getTitle().toString());
        assertEquals(a.getString(R.string.html_lanranor), web().getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void subeventsInTabsEnterSwitchesEventAndARestrictedOneAsksForLogin() {
        open("subevent", "edition");
        // The subevents are split into two tabs of child fragments.
        assertEquals("[6101, 6102]", ids(children(content(), Fragment.class).get(0)).toString());
        assertEquals("[6103]", ids(children(content(), Fragment.class).get(1)).toString());
        open("subevent", 6102L);
        // Entering a restricted subevent shows the login form and leaves the current event slug
        // unchanged.
        click(view(), a.getString(R.string.sb_subevent_enter));
        assertTrue(content() instanceof net.lanranor.appgrade.login.FormLoginFragment);
        assertEquals("lanranor", AppgradeApplication.getCurrentEventSlug());
        view().findViewById(R.id.register_button).performClick();
        idle(300);
        assertTrue(content() instanceof net.lanranor.appgrade.subevent.SubeventFormRegisterFragment);

        AppgradeDatabase.mSqliteDatabase.beginTransaction();
        try {
            // With subevent 6103 gone, only one tab remains.
            AppgradeDatabase.mSqliteDatabase.delete("subevent", "_id = 6103", null);
            open("subevent", "edition");
            assertEquals(1, children(content(), Fragment.class).size());
        } finally {
            AppgradeDatabase.mSqliteDatabase.endTransaction();
        }
        open("subevent", 6101L);
        assertTrue(texts(view()).contains("Hall 2"));
        click(view(), a.getString(R.string.sb_subevent_enter));
        // Entering an open subevent switches the current event slug. The test waits until that
        // event's menu is stored.
        until(() -> AppgradeDatabase.getInstance().hasMenuByEventSlug("lanranor-workshops"));
        assertEquals("lanranor-workshops", AppgradeApplication.getCurrentEventSlug());
    }

    @Test
    public void floorplanHighlightsTheGivenPlaceAndATapOnAStandOpensItsCompany() {
        open("place", 306L);
        View plan = view();
        // Draws the plan into a bitmap, so colours can be read at plan coordinates scaled to the
        // view.
        Bitmap bitmap = Bitmap.createBitmap(plan.getWidth(), plan.getHeight(),
                Bitmap.Config.ARGB_8888);
        plan.draw(new android.graphics.Canvas(bitmap));
        // the plan is MAX(x) + MAX(width) by MAX(y) + MAX(height): 1700 by 1200
        float scale = Math.min(plan.getWidth() / 1700f, plan.getHeight() / 1200f);
        // Place 306 is filled with the main colour at plan point (270, 320), while (70, 320) is
        // not.
        assertEquals(AppgradeApplication.mainColor, bitmap.getPixel((int) (270 * scale), (int) (320 * scale)));
        assertFalse(AppgradeApplication.mainColor == bitmap.getPixel((int) (70 * scale), (int) (320 * scale)));
        // A down then up at plan point (125, 125) counts as a tap on a stand, which opens its
        // company.
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            plan.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 125 * scale, 125 * scale, 0));
        }
        idle(400);
        assertTrue(texts(view()).contains("Acme Software"));
    }

    // ------------------------------------------------------------------ helpers

    void item(int position) {
        android.widget.ListView list = find(view(), android.widget.ListView.class);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle(400);
    }

    /**
     * Wraps the first visible WebView in its shadow, so the last load can be inspected.
     */
    org.robolectric.shadows.ShadowWebView web() {
        return Shadows.shadowOf(find(view(), android.webkit.WebView.class));
    }

    @org.junit.Before
    public void start() {
        a = AppTestSupport.startApp();
    }

    /**
     * Chooses the NavigationManager overload from the argument type. Anything that is neither Long
     * nor String fails the cast.
     */
    void open(String mode, Object what) {
        if (what instanceof Long) {
            NavigationManager.open(a, mode, (Long) what);
        } else {
            NavigationManager.open(a, mode, (String) what);
        }
        idle(400);
    }

    View view() {
        return content().getView();
    }

    Fragment content() {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Confirms the latest dialog. The cast fails if it is not a support AlertDialog.
     */
    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /**
     * Fills the question box and taps send. Both lookups use the current content view.
     */
    void ask(String text) {
        ((EditText) view().findViewById(R.id.comment_text)).setText(text);
        view().findViewById(R.id.comment_send).performClick();
        idle(100);
    }

    /**
     * Request code 102 and these extras stand in for the filter screen's result. The categories
     * are a string of ids, and an empty string means none.
     */
    static void filter(Fragment screen, String categories, boolean favourites) {
        screen.onActivityResult(102, Activity.RESULT_OK,
                new Intent().putExtra("CATEGORY_IDS", categories).putExtra("FAVORITE_SELECTED", favourites));
    }

    /**
     * Polls until wall-clock time passes the deadline, letting queued work run in the meantime.
     */
    static void idle(long ms) {
        final long end = System.currentTimeMillis() + ms;
        until(() -> System.currentTimeMillis() > end);
    }

    /**
     * Fails the test if the condition is not true within 15 seconds of idling.
     */
    static void until(Callable<Boolean> condition) {
        assertTrue(AppTestSupport.idleUntil(condition, 15000));
    }

    /**
     * Returns the screen's child fragments of the given type, in the order the child
     * FragmentManager holds them.
     */
    static List<Fragment> children(Fragment screen, Class<?> type) {
        List<Fragment> list = new ArrayList<>();
        for (Fragment f : screen.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                list.add(f);
            }
        }
        return list;
    }

    /**
     * Returns an empty list if there is no visible ListView or it has no adapter.
     */
    static List<Long> ids(Fragment list) {
        android.widget.ListView view = find(list.getView(), android.widget.ListView.class);
        android.widget.ListAdapter adapter = view == null ? null : view.getAdapter();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ids.add(adapter.getItemId(i));
        }
        return ids;
    }

    /**
     * The arguments bind to "?" placeholders. The cursor is closed even if getCount throws.
     */
    static int count(String sql, String... args) {
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(sql, args);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** True when the stand-in got that method on a user's questions. */
    static boolean sent(String method) {
        for (String request : AppTestSupport.server().requests()) {
            if (request.startsWith(method + " ") && request.contains("/user/") && request.contains("/question")) {
                return true;
            }
        }
        return false;
    }

    /** The alarm cell: the first detail cell. */
    static View firstCell(View root) {
        View view = root.findViewById(R.id.imageViewAction);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Climbs from the view showing exactly that text to the nearest clickable ancestor, clicks it
     * and idles. It throws if the text is not visible.
     */
    void click(View root, String text) {
        View view = findText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(400);
    }

    /**
     * Climbs until it reaches a view containing R.id.question_delete. It returns null if the text
     * is not found or no ancestor has that id.
     */
    static View row(View root, String text) {
        View view = findText(root, text);
        while (view != null && view.findViewById(R.id.question_delete) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Returns the first visible TextView in pre-order whose whole text equals the given string, or
     * null.
     */
    static View findText(View view, final String text) {
        List<View> all = new ArrayList<>();
        collect(view, all);
        for (View v : all) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    /**
     * Returns the first visible view of the type in pre-order, the root included, or null.
     */
    @SuppressWarnings("unchecked")
    static <T> T find(View view, Class<T> type) {
        List<View> all = new ArrayList<>();
        collect(view, all);
        for (View v : all) {
            if (type.isInstance(v)) {
                return (T) v;
            }
        }
        return null;
    }

    /**
     * A view that is INVISIBLE or GONE is skipped together with its whole subtree, so hidden
     * screens don't match.
     */
    static void collect(View view, List<View> all) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        all.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), all);
        }
    }

    /**
     * EditText views are left out, so typed input is not counted as a shown text.
     */
    static List<String> texts(View root) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        List<String> texts = new ArrayList<>();
        for (View v : all) {
            if (v instanceof TextView && !(v instanceof EditText)) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }
}
