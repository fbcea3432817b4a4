/*
 * Robolectric tests for mail, meetings, appointments and the agenda. Mail rows are seeded on
 * AppTestSupport.server() before the app starts; each test then checks the screen, the local Mail
 * table and the server's request log. The static activity `a` and NOW are shared with NoteTest
 * through the public helpers. Call order matters: seed() comes before start(), and signIn waits
 * for the MESSAGE_REQUEST_DONE broadcast so the seeded mail is stored before any screen opens.
 * Text checks use screen(), which joins every visible TextView text with '|', so one contains()
 * can test that texts sit next to each other.
 */
package net.lanranor.mail;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.lanranor.AppTestSupport;
import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.Mail;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Mail, meetings, appointments and the agenda, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

    /**
     * Seconds since the epoch, fixed once when the class loads; mail times use seconds, and the
     * tests multiply by 1000 before formatting.
     */
    public static final long NOW = System.currentTimeMillis() / 1000;
    /**
     * Set by start(); null until then.
     */
    public static MainActivity a;

    // ---- helpers (NoteTest uses them too)

    public static void texts(View v, StringBuilder out) {
        // Empty texts still append a '|', so adjacent separators such as "Inbox|Sent|" keep their
        // positions.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    public static String screen() {
        StringBuilder b = new StringBuilder();
        texts(a.getWindow().getDecorView(), b);
        return b.toString();
    }

    public static String dialog() {
        // Reads the most recently shown dialog, so it must be called right after the action that
        // opened it.
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder b = new StringBuilder();
        texts(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    /**
     * Depth-first search for the first visible TextView whose whole text equals s, or null when
     * none does.
     */
    public static TextView find(View v, String s) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) return (TextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView r = find(((ViewGroup) v).getChildAt(i), s);
            if (r != null) return r;
        }
        return null;
    }

    /** Taps the text: a list row through its list, anything else through its clickable parent. */
    public static void tap(String s) {
        View v = find(a.getWindow().getDecorView(), s);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof ListView)) v = (View) v.getParent();
        if (v.getParent() instanceof ListView) {
            ListView l = (ListView) v.getParent();
            // A list row is clicked through its list, with the position and id taken from the
            // row's place in the list.
            int p = l.getPositionForView(v);
            l.performItemClick(v, p, l.getItemIdAtPosition(p));
        } else v.performClick();
        idle(300);
    }

    /**
     * Fills the first values.length EditTexts in view-tree order; visibility is not checked.
     */
    public static void type(String... values) {
        List<EditText> edits = new ArrayList<>();
        collect(a.getWindow().getDecorView(), edits);
        for (int i = 0; i < values.length; i++) edits.get(i).setText(values[i]);
    }

    public static void collect(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    public static boolean bold(String s) {
        TextView t = find(a.getWindow().getDecorView(), s);
        // A null typeface counts as not bold.
        return t.getTypeface() != null && (t.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    public static void back() {
        a.onBackPressed();
        idle(500);
    }

    public static void idle(long ms) {
        // Always runs the full ms, because the condition never turns true.
        AppTestSupport.idleUntil(() -> false, ms);
    }

    public static boolean until(Callable<Boolean> c) {
        // Waits at most 20 s and returns whether the condition became true.
        return AppTestSupport.idleUntil(c, 20000);
    }

    public static boolean sent(String method, String path) {
        // Each logged request starts with its method and a space, so "PUT" does not match a "PUTX"
        // entry, and the path may appear anywhere after it.
        for (String r : AppTestSupport.server().requests()) if (r.startsWith(method + " ") && r.contains(path)) return true;
        return false;
    }

    public static Fragment current() {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static void open(String mode) {
        // The mode is passed as both the screen mode and its argument.
        NavigationManager.open(a, mode, mode);
        idle(500);
    }

    public static void start(String user) {
        a = AppTestSupport.startApp();
        if (user != null) signIn(user);
    }

    /** Logs in and waits for the mail read that follows (the database outlives each test). */
    public static void signIn(String user) {
        // A one-element array lets the anonymous receiver set a flag the method can read.
        final boolean[] done = {false};
        // The receiver is registered before logging in so the broadcast cannot be missed.
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] = true;
            }
        }, new IntentFilter("MESSAGE_REQUEST_DONE"));
        // Passwords follow the user name plus "123" for the seeded accounts.
        assertTrue(AppTestSupport.login(user + "@lanranor.example", user + "123"));
        assertTrue(until(() -> done[0]));
    }

    /**
     * Writes one mail row to the server under event "lanranor"; start and read are in seconds,
     * with read 0 meaning unread.
     */
    public static void mail(long id, String type, String name, long from, long to, long start, int status, long read) {
        JsonObject m = JsonParser.parseString("{'info':'Text of " + name + "','local':'Stand B2','parent':0}").getAsJsonObject();
        m.addProperty("id", id);
        m.addProperty("type", type);
        m.addProperty("name", name);
        m.addProperty("from_person", from);
        m.addProperty("to_person", to);
        m.addProperty("startdate", start);
        // Timed entries last 30 minutes: for start = NOW + 10800 the end is NOW + 12600, while
        // plain messages with start 0 keep end 0.
        m.addProperty("enddate", start == 0 ? 0 : start + 1800);
        m.addProperty("status", status);
        // Every row is created one hour before NOW.
        m.addProperty("createddate", NOW - 3600);
        m.addProperty("readdate", read);
        AppTestSupport.server().upsert("lanranor", "mail", m);
    }

    /** Ana (3001) gets a message from Bruno (3002) and meetings; Carla (3003) is busy three times. */
    public static void seed() {
        mail(8801, "message", "Agenda for tomorrow", 3002, 3001, 0, 0, 0);
        mail(8802, "meeting", "Demo slot", 3003, 3001, NOW + 2 * 86400, 0, 0);
        // Status 1 shows as Confirmed and status 0 as Pending in the list rows checked below.
        mail(8803, "meeting", "My confirmed chat", 3001, 3005, NOW + 86400, 1, NOW);
        // Two days in the past, so the detail offers none of the meeting actions.
        mail(8804, "meeting", "Old chat", 3004, 3001, NOW - 2 * 86400, 0, NOW);
        mail(8805, "appointment", "Staff lunch", 3001, 3001, NOW + 3 * 3600, 1, NOW);
        // Rows 8806 to 8808 start at NOW + 93600, NOW + 97300 and NOW + 101000; the 3700 s spacing
        // is longer than their 1800 s length, so they show as three separate Busy slots.
        for (int i = 0; i < 3; i++) mail(8806 + i, "meeting", "Carla busy", 3003, 3002, NOW + 26 * 3600 + i * 3700, 1, NOW);
    }

    // ---- jobs

    @Test
    public void mailAndAgendaNeedAnAccountThenInboxSentUnreadBoldAndRefresh() {
        // Seeding first makes the rows part of the read that follows sign-in.
        seed();
        start(null);
        open("mail");
        assertTrue(current() instanceof FormLoginFragment);
        assertTrue(screen().contains("Messages|Log in to read and send messages."));
        open("calendar");
        assertTrue(screen().contains("Log in to see your agenda."));
        // a login that is not accredited still gets the login form
        a.getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE).edit().putBoolean(User.USER_LOGGED_IN, true).commit();
        open("mail");
        assertTrue(current() instanceof FormLoginFragment);
        // Clears the flag again so signIn below starts from a logged-out state.
        a.getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE).edit().putBoolean(User.USER_LOGGED_IN, false).commit();

        signIn("ana");
        open("mail");
        String s = screen();
        // Inbox rows show the sender's name followed by " - ".
        assertTrue(s.contains("Inbox|Sent|") && s.contains("Bruno Costa - "));
        assertTrue(bold("Agenda for tomorrow"));
        // Meeting rows carry their status after a newline; read rows are not bold, unread ones
        // are.
        assertFalse(bold("Old chat\nPending") || bold("My confirmed chat\nConfirmed"));

        // left and opened again: one refresh, one "up to date" (after the "updating" toast)
        back();
        open("mail");
        // Resets the toast record so the count below covers only this refresh.
        ShadowToast.reset();
        // NOW in the subject keeps this message unique, since rows persist across tests.
        mail(8810, "message", "Late news " + NOW, 3003, 3001, 0, 0, 0);
        current().onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        assertTrue(until(() -> screen().contains("|Late news " + NOW + "|")));
        idle(300);
        assertEquals("Your messages are up to date.", ShadowToast.getTextOfLatestToast());
        // The refresh shows exactly two toasts: one while updating, then the up-to-date one.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void detailMarksReadReplyNeedsTextAndConnectionAndReachesTheOtherAccount() {
        seed();
        start("ana");
        open("mail");
        tap("Agenda for tomorrow");
        assertTrue(screen().contains("Agenda for tomorrow|") && screen().contains("|Bruno Costa|"));
        // Opening the message sets its read date locally, and a PUT for it then reaches the
        // server.
        assertTrue(Mail.retrieveData(8801).getReadDate() != 0);
        assertTrue(until(() -> sent("PUT", "/mail/8801")));

        tap("Reply");
        assertTrue(screen().contains("|To|Bruno Costa|Re: Agenda for tomorrow|"));
        // A body of only a space counts as empty, so the required-field dialog appears.
        type("Re: Agenda for tomorrow", " ");
        tap("Send");
        assertTrue(dialog().contains("Please fill in all required fields."));

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        type("Re: Agenda for tomorrow", "See you at nine.");
        tap("Send");
        assertTrue(dialog().contains("You need an internet connection to send this."));
        // The typed text is still there, so tapping Send again retries with a connection.
        Shadows.shadowOf(cm).setActiveNetworkInfo(network);
        tap("Send");
        assertTrue(until(() -> ShadowToast.showedToast("Sent.")));
        assertTrue(sent("POST", "/message"));

        // Signing in as the recipient shows that the reply arrived under the sender's name.
        User.logout();
        signIn("bruno");
        open("mail");
        assertTrue(screen().contains("Ana Lima - ") && screen().contains("|Re: Agenda for tomorrow|"));
    }

    @Test
    public void meetingActionsFollowStatusAndTimeAndAppointmentsCanBeDeleted() {
        seed();
        start("ana");
        open("mail");
        // A meeting row's text is its name, a newline, then its status.
        tap("Demo slot\nPending");
        String s = screen();
        assertTrue(s.contains("|Carla Dias|") && s.contains("|Stand B2|") && s.contains("|Decline|Accept|"));
        tap("Accept");
        // Accept changes the shown status before the reply is sent.
        assertTrue(screen().contains("Demo slot|Confirmed|"));
        type("Fine for me.");
        tap("Send");
        // The stored status becomes 1 only after the response is sent.
        assertTrue(until(() -> Mail.retrieveData(8802).getStatus() == 1));
        assertTrue(sent("POST", "/meeting_response"));
        assertTrue(until(() -> screen().contains("|Demo slot\nConfirmed|")));

        tap("Demo slot\nConfirmed");
        // A confirmed meeting offers Cancel meeting instead of Accept.
        assertTrue(screen().contains("|Cancel meeting|") && !screen().contains("|Accept|"));
        back();
        tap("My confirmed chat\nConfirmed");
        assertTrue(screen().contains("|Cancel meeting|"));
        back();
        tap("Old chat\nPending");
        s = screen();
        assertFalse(s.contains("|Accept|") || s.contains("|Decline|") || s.contains("|Cancel meeting|"));

        open("calendar");
        tap("Staff lunch");
        // An appointment with oneself shows no participant name.
        assertFalse(screen().contains("|Ana Lima|"));
        tap("Delete appointment");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> "The appointment has been deleted.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(sent("DELETE", "/appointment/8805"));
        // retrieveData returns a Mail with id 0 once its row has been deleted.
        assertEquals(0, Mail.retrieveData(8805).getId());
        assertTrue(current() instanceof CalendarFragment && !screen().contains("Staff lunch"));
    }

    @Test
    public void agendaShowsMyDaysAddsAppointmentsAndComparesWithAParticipant() {
        seed();
        start("ana");
        open("calendar");
        SimpleDateFormat h = new SimpleDateFormat("HH:mm");
        SimpleDateFormat d = new SimpleDateFormat(a.getString(R.string.date_format));
        String s = screen();
        long lunch = (NOW + 3 * 3600) * 1000;
        // Day headers are compared ignoring case; slots read "HH:mm to HH:mm", where 1800000 ms is
        // the 30-minute length.
        assertTrue(s.toLowerCase().contains(d.format(lunch).toLowerCase() + "|") && s.contains(h.format(lunch) + " to " + h.format(lunch + 1800000) + "|Staff lunch|"));
        assertTrue(s.contains("|Demo slot|"));

        // Tapping a free slot in one's own agenda opens a new appointment form.
        tap("Free: tap to add an appointment");
        type("Quiet hour", "Reading", "Room 3");
        tap("Send");
        assertTrue(until(() -> current() instanceof CalendarFragment && screen().contains("|Quiet hour|")));
        assertTrue(sent("POST", "/appointment"));

        // left and back before the agenda arrives: it is still taken
        NavigationManager.open(a, "person", 3003);
        // Each transaction is run at once so the pop below returns straight to person 3003's page.
        a.getSupportFragmentManager().executePendingTransactions();
        NavigationManager.open(a, "about_app", "about_app");
        a.getSupportFragmentManager().executePendingTransactions();
        a.getSupportFragmentManager().popBackStackImmediate();
        idle(500);
        // From that page, Meeting opens the agenda compared with person 3003.
        tap("Meeting");
        assertTrue(until(() -> current() instanceof CalendarFragment));
        s = screen();
        assertTrue(s.contains("|Carla Dias|"));
        for (int i = 0; i < 3; i++) {
            long b = (NOW + 26 * 3600 + i * 3700) * 1000;
            // Each of the three seeded busy rows appears as its own Busy slot.
            assertTrue(s.contains(h.format(b) + " to " + h.format(b + 1800000) + "|Busy|"));
        }
        // A free slot in the compared agenda opens a meeting request addressed to person 3003.
        tap("Free: tap to request a meeting");
        assertTrue(screen().contains("|To|Carla Dias|"));
        type("Let us meet", "At your stand", "Stand B2");
        tap("Send");
        assertTrue(until(() -> sent("POST", "/meeting?") && ShadowToast.showedToast("Sent.")));
    }
}
