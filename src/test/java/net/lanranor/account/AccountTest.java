/*
 * Drives the account screens as a user would. Each test fills fields and clicks, then waits with
 * idleUntil until a fragment type fills the content frame or a dialog shows a message. It then
 * checks views, the local database, the shared preferences and the requests the stub server
 * recorded. The activity field is shared by all view helpers, so each test sets it first through
 * startApp, openLogin or startWith. The Nova tests use startWith to add a config row to the
 * server, and dropOverride neutralizes that row after the test.
 */
package net.lanranor.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.lanranor.AppTestSupport;
import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.login.FormRecoveryPasswordFragment;
import net.lanranor.appgrade.login.FormRegisterFragment;
import net.lanranor.appgrade.login.ProfileFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.novadirectories.NovaFavoriteSender;
import net.lanranor.novadirectories.NovaObjectType;
import net.lanranor.novadirectories.json.MultiLanguageJson;
import net.lanranor.util.ExternalAPI;
import net.lanranor.util.ResourceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account screens (mode "login"), on the content server and through Nova. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Null until a test starts the app; fill, click, text and shown all read it.
     */
    private MainActivity activity;
    /**
     * Only startWith sets this, so dropOverride does nothing for the other tests.
     */
    private JsonObject override;

    @After
    public void dropOverride() {
        if (override != null) {
            // The same id is upserted with empty info and active 0, which replaces the row's
            // content on the server.
            override.addProperty("info", "");
            override.addProperty("active", 0);
            AppTestSupport.server().upsert("lanranor", "config", override);
            // the database outlives the test: later tests must not find the text
            AppgradeDatabase.mSqliteDatabase.delete("meta", "name = ?", new String[]{override.get("name").getAsString()});
        }
    }

    @Test
    public void logsInThroughTheForm() {
        openLogin();
        fill(R.id.emailEditText, "ana@lanranor.example");
        fill(R.id.passwordEditText, "ana123");
        click(R.id.loginButton);
        assertTrue(AppTestSupport.idleUntil(shown(ProfileFragment.class), 20000));
        assertEquals("ANA LIMA", text(R.id.usernameLabel));
        assertEquals("Ana Lima", text(R.id.drawer_header_name));
    }

    @Test
    public void loginFormShowsItsErrors() {
        openLogin();
        // The count is taken before the attempt. An equal count afterwards shows the missing
        // password stopped the form before any "/attendee" request.
        int before = count("/attendee");
        fill(R.id.emailEditText, "ana@lanranor.example");
        click(R.id.loginButton);
        assertEquals("Please fill in all required fields.", dialogMessage());
        assertEquals(before, count("/attendee"));

        fill(R.id.passwordEditText, "wrong");
        click(R.id.loginButton);
        // The reply comes asynchronously, and dialogMessage alone would still return the earlier
        // "Please fill in" text.
        assertEquals("Wrong e-mail or password.", awaitDialog("Wrong"));
        assertFalse(User.isLoggedIn());

        String base = System.getProperty(RestManager.API_BASE_PROPERTY);
        // Names under ".invalid" never resolve, so the login fails with a network error. The
        // finally block restores the base for the later requests and tests.
        System.setProperty(RestManager.API_BASE_PROPERTY, "http://no-such-host.invalid");
        try {
            click(R.id.loginButton);
            assertEquals("Could not reach the server. Please check your internet connection.", awaitDialog("Could not"));
        } finally {
            System.setProperty(RestManager.API_BASE_PROPERTY, base);
        }
    }

    @Test
    public void registersThenEditsTheProfileAndItsPhoto() {
        openLogin();
        // This edits the local meta row so that name, e-mail and phone are all required by the
        // register form opened next.
        AppgradeDatabase.mSqliteDatabase.execSQL("UPDATE meta SET info = 'name,email,phone' WHERE name = 'login_register_required_fields'");
        click(R.id.register_button);
        AppTestSupport.idleUntil(shown(FormRegisterFragment.class), 5000);
        // nanoTime gives an address that no earlier registration used.
        String email = "new" + System.nanoTime() + "@lanranor.example";
        int registrations = count("/attendee?skip_creation=false");
        int edits = count("PUT /api/v1_1/event/lanranor/participant");
        fill(R.id.nameEditText, "Nora Vidal");
        fill(R.id.emailEditText, email);
        fill(R.id.passwordEditText, "nora1");
        fill(R.id.passwordEditText2, "nora2");
        click(R.id.registerButton);
        // Mismatched passwords are reported even though the phone is still empty, so this check
        // comes before the required fields.
        assertEquals("The passwords do not match.", dialogMessage());
        fill(R.id.passwordEditText2, "nora1");
        click(R.id.registerButton);
        // the event requires the phone, which is still empty
        assertEquals("Please fill in all required fields.", dialogMessage());
        // With the phone still empty, an invalid address is reported instead of the required
        // fields, so the e-mail format is checked before them.
        fill(R.id.emailEditText, "nora-at-example");
        click(R.id.registerButton);
        assertEquals("Please enter a valid e-mail address.", dialogMessage());
        fill(R.id.emailEditText, email);
        fill(R.id.phoneEditText, "+55 11 5555-0101");
        fill(R.id.nameEditText, "");
        click(R.id.registerButton);
        assertEquals("Please fill in all required fields.", dialogMessage());
        // None of the rejected attempts reached the server.
        assertEquals(registrations, count("/attendee?skip_creation=false"));

        fill(R.id.nameEditText, "Nora Vidal");
        click(R.id.registerButton);
        assertTrue(AppTestSupport.idleUntil(shown(ProfileFragment.class), 20000));
        assertTrue(User.isLoggedIn());
        assertEquals("NORA VIDAL", text(R.id.usernameLabel));

        click(R.id.buttonEdit);
        AppTestSupport.idleUntil(shown(FormRegisterFragment.class), 5000);
        assertEquals("Nora Vidal", text(R.id.nameEditText));
        fill(R.id.nameEditText, "Nora Vidal Reis");
        fill(R.id.jobtitleEditText, "Architect");
        click(R.id.registerButton);
        assertTrue(AppTestSupport.idleUntil(shown(ProfileFragment.class), 20000));
        Person me = Person.retrieveMyData();
        assertEquals("Nora Vidal Reis", me.getName());
        assertEquals("Architect", me.getJobTitle());
        assertEquals("NORA VIDAL REIS", text(R.id.usernameLabel));
        // The profile edit sent exactly one PUT.
        assertEquals(edits + 1, count("PUT /api/v1_1/event/lanranor/participant"));

        // Tapping the photo starts an activity for a result. The test answers it with a 20x20
        // bitmap in the "data" extra.
        click(R.id.profileImage);
        Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);
        // The photo becomes the server's upload path, and exactly one upload request was made with
        // the person's id.
        assertTrue(AppTestSupport.idleUntil(() -> Person.retrieveMyData().getPhoto().contains("/images/upload-"), 20000));
        assertEquals(1, count("/content/person/uploadImage/" + me.getId()));
    }

    @Test
    public void recoversThePassword() {
        openLogin();
        click(R.id.recoverText);
        AppTestSupport.idleUntil(shown(FormRecoveryPasswordFragment.class), 5000);
        fill(R.id.emailEditText, "ana-at-example");
        click(R.id.recoverButton);
        assertEquals("Please enter a valid e-mail address.", dialogMessage());
        int sent = count("/content/user/recoverPassword");

        // The current network is kept so it can be restored; null makes the app see no connection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        fill(R.id.emailEditText, "ana@lanranor.example");
        click(R.id.recoverButton);
        assertEquals("Please check your internet connection and try again.", dialogMessage());
        // Nothing was sent while offline.
        assertEquals(sent, count("/content/user/recoverPassword"));

        Shadows.shadowOf(cm).setActiveNetworkInfo(network);
        click(R.id.recoverButton);
        assertEquals("We have sent you an e-mail with instructions.", awaitDialog("We have"));
        assertEquals(sent + 1, count("/content/user/recoverPassword"));
        // After success the app goes back to the login form.
        assertTrue(AppTestSupport.idleUntil(shown(FormLoginFragment.class), 5000));
    }

    @Test
    public void profileShowsThePersonSyncsAndLogsOut() {
        activity = AppTestSupport.startApp();
        // This logs in through the login manager directly, without the form.
        assertTrue(AppTestSupport.login("carla@lanranor.example", "carla123"));
        openProfile();
        assertEquals("CARLA DIAS", text(R.id.usernameLabel));
        assertEquals("Premium", text(R.id.personType));
        int syncs = count("/user/9003/bookmark");
        syncAndLogOut();
        // The sync button caused at least one more bookmark request for this user.
        assertTrue(count("/user/9003/bookmark") > syncs);
        // After logout the drawer header falls back to "Login".
        assertEquals("Login", text(R.id.drawer_header_name));
    }

    @Test
    public void syncEndsWellAfterTheScreenIsRecreated() {
        activity = AppTestSupport.startApp();
        assertTrue(AppTestSupport.login("carla@lanranor.example", "carla123"));
        // This waits until a sync after login has completed, before the manual one starts.
        assertTrue(AppTestSupport.idleUntil(() -> User.getLastSyncDate() > 0, 20000));
        openProfile();
        // the screen is turned while the stand-in holds back the sync's replies
        synchronized (AppTestSupport.server()) {
            click(R.id.buttonSyncNova);
            activity.recreate();
        }
        // The toast of the sync must still appear after the activity that started it was
        // recreated.
        assertTrue(AppTestSupport.idleUntil(() -> "Your data has been synchronised.".equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    @Test
    public void loginTextsComeFromTheEvent() {
        // The title is a config text of the event, set on the server and synced before the login
        // form opens.
        activity = startWith("login_message_title", "Welcome to lanraNor");
        NavigationManager.open(activity, "login", "login");
        AppTestSupport.idleUntil(shown(FormLoginFragment.class), 5000);
        assertEquals("Welcome to lanraNor", text(R.id.login_message_title));
    }

    // ------------------------------------------------------------------ Nova

    @Test
    public void novaLogsInThroughTheDirectory() {
        // With nova_event_id set, the app uses the Nova directory, as novaLogin asserts.
        activity = startWith("nova_event_id", "900");
        int pushed = count("POST /api/v2_0/favorite/50/1006");
        toggleFavourite(1006);
        showLogin();
        fill(R.id.emailEditText, "ana@lanranor.example");
        fill(R.id.passwordEditText, "wrong");
        click(R.id.loginButton);
        assertEquals("Wrong e-mail or password.", awaitDialog("Wrong"));
        assertFalse(User.isLoggedIn());

        fill(R.id.passwordEditText, "ana123");
        click(R.id.loginButton);
        assertTrue(AppTestSupport.idleUntil(shown(ProfileFragment.class), 20000));
        // After login the directory supplies the participant id 3001 and the favourite company
        // 1002.
        assertTrue(AppTestSupport.idleUntil(() -> User.getParticipantId() == 3001 && isFavorite("company", 1002), 20000));
        // No cursor opened in FavoriteCallback.separateFavorites was left open.
        assertEquals(0, AppTestSupport.openCursors("FavoriteCallback.separateFavorites"));
        assertTrue(AppTestSupport.idleUntil(() -> count("POST /api/v2_0/favorite/50/1006") > pushed, 20000));
        assertEquals(61, prefs().getLong(User.USER_TYPE, 0));
        Person me = Person.retrieveMyData();
        assertEquals(1, me.getPremium());
        assertEquals("Product manager", me.getJobTitle());
        long dayAgo = System.currentTimeMillis() / 1000 - 86400;
        // The start time is in seconds and must fall between 27 and 24 hours before now.
        assertTrue(me.getAttendingStartTime() <= dayAgo && me.getAttendingStartTime() > dayAgo - 3 * 3600);
        openProfile();
        // trim ignores the whitespace around the label text.
        assertEquals("ANA LIMA", text(R.id.usernameLabel).trim());
    }

    @Test
    public void novaGetsFavouritesAndAgenda() {
        activity = startWith("nova_event_id", "900");
        novaLogin();
        int posts = count("POST /api/v2_0/favorite/50/1005");
        int deletes = count("DELETE /api/v2_0/favorite/50/1005");
        Fragment detail = toggleFavourite(1005);
        assertTrue(AppTestSupport.idleUntil(() -> count("POST /api/v2_0/favorite/50/1005") > posts, 20000));
        // The shadow clock moves a second before each tap, as in toggleFavourite, so the two taps
        // happen at different clock times.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        detail.onOptionsItemSelected(star);
        assertTrue(AppTestSupport.idleUntil(() -> count("DELETE /api/v2_0/favorite/50/1005") > deletes, 20000));

        NavigationManager.open(activity, "person", 3001);
        // Opening the person fills the local agenda table with item 4004 for person 3001.
        assertTrue(AppTestSupport.idleUntil(() -> AppgradeDatabase.mSqliteDatabase.rawQuery(
                "SELECT * FROM participant_agenda WHERE person_id = 3001 AND _id = 4004", null).getCount() == 1, 20000));
    }

    @Test
    public void novaSyncsFromTheProfileAndLogsOut() {
        activity = startWith("nova_event_id", "900");
        novaLogin();
        openProfile();
        int logins = count("POST /api/v2_0/login");
        syncAndLogOut();
        // The Nova sync logs in once more, and logout clears the user id to "".
        assertEquals(logins + 1, count("POST /api/v2_0/login"));
        assertEquals("", User.getUserId());
    }

    @Test
    public void mapsTheDirectoryValues() {
        // Premium values 1, 2 and 4 survive the round trip through the directory type. Type 0 maps
        // to 162, and an unknown type such as 217 maps back to 0.
        for (int premium : new int[]{1, 2, 4}) {
            assertEquals(premium, NovaObjectType.transformNovaParticipantToPremiumRalf(NovaFavoriteSender.getParticipantNovaType(premium)));
        }
        assertEquals(162, NovaFavoriteSender.getParticipantNovaType(0));
        assertEquals(0, NovaObjectType.transformNovaParticipantToPremiumRalf(217));
        // The defaults are saved and restored at the end, since they are JVM-wide.
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();

        // 1700000000000 ms becomes 1700000000 seconds, with the "-0300" part not shifting the
        // result.
        assertEquals(1700000000, NovaObjectType.getDate("/Date(1700000000000-0300)/"));
        // In UTC, 22:13:20 is 80000 seconds past midnight, so the date alone gives 1700000000 -
        // 80000 = 1699920000.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals(1700000000, NovaObjectType.getDate("2023-11-14T22:13:20"));
        assertEquals(1699920000, NovaObjectType.getDate("2023-11-14"));
        // An unparseable text gives 0.
        assertEquals(0, NovaObjectType.getDate("soon"));

        MultiLanguageJson text = new MultiLanguageJson();
        text.en = "Buyer";
        text.es = "Comprador";
        text.pt = "Compradora";
        // Portuguese and Spanish locales pick their own text and any other locale gets English. An
        // empty English text falls back to the Portuguese one.
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals("Compradora", NovaObjectType.getMultiLanguage(text));
        Locale.setDefault(new Locale("es"));
        assertEquals("Comprador", NovaObjectType.getMultiLanguage(text));
        Locale.setDefault(Locale.GERMAN);
        assertEquals("Buyer", NovaObjectType.getMultiLanguage(text));
        text.en = "";
        assertEquals("Compradora", NovaObjectType.getMultiLanguage(text));
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    // ------------------------------------------------------------------ helpers

    private final RoboMenuItem star = new RoboMenuItem(R.id.menu_favorite);

    /** Sets an event text on the server (removed after the test), starts the app and waits for it. */
    private MainActivity startWith(String name, String value) {
        // The id is 9500 plus the name's length, so "nova_event_id" gets 9513 and
        // "login_message_title" gets 9519.
        override = new JsonObject();
        override.addProperty("id", 9500 + name.length());
        override.addProperty("type", "config");
        override.addProperty("name", name);
        override.addProperty("info", value);
        override.addProperty("mode", "app");
        override.addProperty("link", "0");
        AppTestSupport.server().upsert("lanranor", "config", override);
        MainActivity started = AppTestSupport.startApp();
        // Starting the content service fetches the config again; the test waits until
        // ResourceManager returns the new value.
        started.startService(new Intent(started, EventContentManager.class));
        assertTrue(AppTestSupport.idleUntil(() -> ResourceManager.getString(name).equals(value), 20000));
        return started;
    }

    private void openLogin() {
        activity = AppTestSupport.startApp();
        showLogin();
    }


    private void showLogin() {
        // The same navigation shows the login form or the profile, depending on whether someone is
        // logged in.
        NavigationManager.open(activity, "login", "login");
        AppTestSupport.idleUntil(shown(FormLoginFragment.class), 5000);
    }

    private void openProfile() {
        NavigationManager.open(activity, "login", "login");
        AppTestSupport.idleUntil(shown(ProfileFragment.class), 5000);
    }

    private void novaLogin() {
        // This only makes sense once startWith has switched the event to Nova.
        assertTrue(ExternalAPI.isExternalAPI());
        showLogin();
        fill(R.id.emailEditText, "ana@lanranor.example");
        fill(R.id.passwordEditText, "ana123");
        click(R.id.loginButton);
        assertTrue(AppTestSupport.idleUntil(shown(ProfileFragment.class), 20000));
    }

    private void syncAndLogOut() {
        click(R.id.buttonSyncNova);
        assertTrue(AppTestSupport.idleUntil(() -> "Your data has been synchronised.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(text(R.id.textViewLastUpdate).startsWith("Last update: "));
        click(R.id.buttonLogout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The positive button of the confirmation dialog performs the logout.
        assertTrue(AppTestSupport.idleUntil(shown(FormLoginFragment.class), 5000));
        assertFalse(User.isLoggedIn());
        // The default of -1 tells a missing key apart, so 0 shows logout wrote the type back.
        assertEquals(0, prefs().getLong(User.USER_TYPE, -1));
    }

    /** Taps the star of a company's detail screen. */
    private Fragment toggleFavourite(long companyId) {
        NavigationManager.open(activity, "company", companyId);
        AppTestSupport.idleUntil(shown(CompanyDetailFragment.class), 5000);
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The shadow clock moves a second before the tap, so this tap is at a different clock time
        // than the earlier ones.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        detail.onOptionsItemSelected(star);
        // The wait ends once the local bookmark table shows the company as favourite, or after 5
        // s.
        AppTestSupport.idleUntil(() -> isFavorite("company", companyId), 5000);
        return detail;
    }

    private static boolean isFavorite(String mode, long id) {
        // A favourite is a bookmark row with type "favorite", value 1 and the given mode and link.
        return AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT * FROM bookmark WHERE type = 'favorite' AND value = 1 AND mode = ? AND link = ?",
                new String[]{mode, String.valueOf(id)}).getCount() > 0;
    }

    private static SharedPreferences prefs() {
        // The preferences file is named after the event slug; mode 0 is private.
        return AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), 0);
    }

    private Callable<Boolean> shown(Class<? extends Fragment> type) {
        // isInstance is false for null, so an empty frame never matches.
        return () -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    private String awaitDialog(String start) {
        // After a 20 s timeout the current message is returned anyway, so the assertion shows what
        // was really on screen.
        AppTestSupport.idleUntil(() -> dialogMessage().startsWith(start), 20000);
        return dialogMessage();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This returns "" when there is no dialog or it has no message view.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static int count(String part) {
        int n = 0;
        // Matching is by substring, so "/attendee" also counts "/attendee?skip_creation=false".
        for (String r : AppTestSupport.server().requests()) {
            n += r.contains(part) ? 1 : 0;
        }
        return n;
    }

    private void fill(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // A zero timeout with a condition that always holds runs one pass of the looper and
        // started services, then returns.
        AppTestSupport.idleUntil(() -> true, 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
