/*
 * Robolectric tests for the timeline, posting, likes and comments, favourite and visited marks
 * with their sync, the favourites screen and the category filter. Each test gets a fresh
 * MainActivity from @Before. The helpers read the shown fragment's visible texts and menu, the
 * local SQLite tables and the server from AppTestSupport.server() over HTTP. This lets one test
 * compare what the screen shows, what is stored locally and what the server holds. Waits poll
 * through AppTestSupport.idleUntil with a 20 s limit and fail with the text passed in.
 */
package net.lanranor.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ActionMenuView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.lanranor.AppTestSupport;
import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.category.CategoryList;
import net.lanranor.appgrade.entry.EntryDetailFragment;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.entry.EntryPostFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingFragment;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.contentmanager.RalfSyncManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entry;
import net.lanranor.model.Note;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, visited, likes and comments, the favourites screen, the list filter; the timeline. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * The path prefix joined to the server's base URL for every HTTP read in head() and
     * serverList().
     */
    private static final String API = "/api/v1_1/event/lanranor";

    static MainActivity start() {
        return AppTestSupport.startApp();
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The condition already holds and the limit is zero, so this is a short settle step rather
     * than a timed wait.
     */
    static void idle() {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        }, 0);
    }

    /** Lets the device clock pass the screens' double-tap guards (the clock starts near zero here). */
    static void later() {
        // Moving the looper clock forward also runs any main-thread tasks that fall due within
        // those 1.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /**
     * Fails with "waited for <what>" when the condition does not hold within 20 s.
     */
    static void waitFor(String what, Callable<Boolean> condition) {
        assertTrue("waited for " + what, AppTestSupport.idleUntil(condition, 20000));
    }

    /**
     * Throws if the id is absent or is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
    /** Every visible text under root, one per line (not what is being typed). */
    static String texts(View view) {
        // A view that is not VISIBLE is skipped along with everything under it. A null view adds
        // nothing.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        // EditText extends TextView, so it is excluded explicitly to leave typed input out of the
        // result.
        if (view instanceof TextView && !(view instanceof EditText)) {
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
        // findItem returns null when the id is not in the menu, which is what the
        // missing-delete-item check relies on.
        return bar(activity.getWindow().getDecorView()).getMenu().findItem(id);
    }

    /** Taps a menu item as the action bar does. */
    static void clickMenu(MainActivity activity, int id) {
        ((MenuBuilder) bar(activity.getWindow().getDecorView()).getMenu()).performItemAction(menuItem(activity, id), 0);
        // The tap is made through the MenuBuilder of the ActionMenuView found in the window, then
        // the main thread idles so its work runs.
        idle();
    }

    /**
     * Searches depth-first, children before the view itself, and returns the first ActionMenuView
     * found. If there is none, it returns null and the callers' getMenu() call throws.
     */
    private static ActionMenuView bar(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ActionMenuView found = bar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ActionMenuView ? (ActionMenuView) view : null;
    }

    /**
     * The latest dialog must be an AlertDialog, or the cast throws.
     */
    static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    static void upsert(String type, String json) {
        // Gson's JsonParser reads leniently, which is why the callers can pass single-quoted JSON.
        AppTestSupport.server().upsert("lanranor", type, new JsonParser().parse(json).getAsJsonObject());
    }

    /** "likes/comments" of an item, from the stand-in's HEAD answer. */
    public static String head(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.server().baseUrl() + API + path).openConnection();
            c.setRequestMethod("HEAD");
            // A missing header reads as null, so the result would contain "null". With two likes
            // and one comment it reads "2/1".
            return c.getHeaderField("X-Like-Count") + "/" + c.getHeaderField("X-Comment-Count");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The active items the stand-in lists under path, e.g. "/user/9001/bookmark". */
    static String serverList(String path) {
        try {
            InputStream in = new URL(AppTestSupport.server().baseUrl() + API + path).openStream();
            // The "\\A" delimiter makes next() return the whole body in one token. An empty body
            // makes next() throw, which surfaces as an IllegalStateException.
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            StringBuilder out = new StringBuilder();
            // Only elements of the "content" array with active == 1 are kept, one JSON object per
            // line, so removed items do not match later searches.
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

    private MainActivity mActivity;

    @Before
    public void freshApp() {
        mActivity = start();
    }

    private ListView list() {
        return (ListView) shown(mActivity).getView().findViewById(R.id.listView);
    }

    /**
     * Header rows are skipped, so index 0 of the result is the first real item. Its list position
     * is that index plus the header count.
     */
    private List<Long> ids() {
        ListView list = list();
        List<Long> ids = new ArrayList<Long>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            ids.add(list.getItemIdAtPosition(i));
        }
        return ids;
    }

    private Callable<Boolean> shows(final String text, final boolean shown) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // True when the text's presence equals the wanted state, so shows(x, false) waits
                // for x to disappear.
                return texts(shown(mActivity).getView()).contains(text) == shown;
            }
        };
    }

    private static Callable<Boolean> headIs(final String likesSlashComments) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Always asks about entry 5004, the post the detail test works on.
                return head("/entry/5004/bookmark").equals(likesSlashComments);
            }
        };
    }

    @Test
    public void timelineListsPinnedFirstWithHeaderFillsCountsAndRefreshes() {
        final EntryFragment timeline = (EntryFragment) shown(mActivity);
        // With one header row, list position 1 holds the first entry, as the count check below
        // assumes.
        assertEquals(1, list().getHeaderViewsCount());
        // pinned first, then newest; the entry published tomorrow is not listed yet
        List<Long> ids = ids();
        assertEquals(5001L, (long) ids.get(0));
        assertTrue(ids.indexOf(5003L) < ids.indexOf(5006L) && ids.indexOf(5006L) < ids.indexOf(5002L));
        assertFalse(ids.contains(5007L));
        // the HEAD counts of the first rows fill in: 5001 has two likes and one comment
        waitFor("counts", new Callable<Boolean>() {
            public Boolean call() {
                Entry first = (Entry) list().getItemAtPosition(1);
                return first.getLikes() == 2 && first.getComments() == 1;
            }
        });

        upsert("entry", "{'id':5100,'type':'news','name':'Fresh','pub_date':'{now-1m}','pin_date':0,'active':1}");
        // Index 1 is expected because the pinned entry 5001 keeps index 0 and the new, most recent
        // entry follows it.
        timeline.onRefresh(); // the pull-to-refresh listener
        waitFor("refreshed timeline", new Callable<Boolean>() {
            public Boolean call() {
                return ids().indexOf(5100L) == 1;
            }
        });

        // the user leaves the app and comes back: a later sync's entries still reach the list
        AppTestSupport.leaveAndReturn();
        // After leaving and returning, a new entry is synced by starting the content service
        // directly. The list must still pick it up.
        upsert("entry", "{'id':5101,'type':'news','name':'Fresher','pub_date':'{now-1m}','pin_date':0,'active':1}");
        mActivity.startService(new Intent(mActivity, EventContentManager.class));
        waitFor("updated timeline", new Callable<Boolean>() {
            public Boolean call() {
                return ids().contains(5101L);
            }
        });
    }

    @Test
    public void postingNeedsLoginThenTheNewPostWithPhotoAppearsOnTheTimeline() {
        View post = shown(mActivity).getView().findViewById(R.id.text_send_button);
        // logged out the button asks to log in instead of opening the form
        post.performClick();
        // While logged out, the post button must show a dialog and leave the timeline in place.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        dialog.dismiss();
        assertTrue(shown(mActivity) instanceof EntryFragment);

        assertTrue(AppTestSupport.login("ana@lanranor.example", "ana123"));
        post.performClick();
        idle();
        Fragment form = shown(mActivity);
        assertTrue(form instanceof EntryPostFragment);
        ((EditText) form.getView().findViewById(R.id.entry_post_text)).setText("Posted from the test");
        form.getView().findViewById(R.id.entry_post_photo_button).performClick();
        // The photo button's picker request is answered with an 8×8 bitmap under "data", as a
        // camera result carries it.
        Intent picker = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(mActivity).receiveResult(picker, Activity.RESULT_OK, picked);
        form.getView().findViewById(R.id.entry_post_send_button).performClick();
        waitFor("back on the timeline with the post", new Callable<Boolean>() {
            public Boolean call() {
                if (!(shown(mActivity) instanceof EntryFragment)) {
                    return false;
                }
                // Position 0 is the list header, so the new post sits at position 2.
                Entry first = (Entry) list().getItemAtPosition(1 + 1); // after the pinned entry
                return "Posted from the test".equals(first.getInfo()) && first.getImage().contains("upload-");
            }
        });
    }

    @Test
    public void entryDetailLikesCommentsAndOnlyOwnerOrSuperUserDeletes() {
        // Carla neither wrote Ana's post (5004) nor is a super user: no delete item
        assertTrue(AppTestSupport.login("carla@lanranor.example", "carla123"));
        // The header row shifts the list position by one from the index in ids().
        list().performItemClick(null, 1 + ids().indexOf(5004L), 5004L);
        // After the click, no cursor opened in EntryItemClickListener.onItemClick may still be
        // open.
        assertEquals(0, AppTestSupport.openCursors("EntryItemClickListener.onItemClick"));
        idle();
        assertTrue(shown(mActivity) instanceof EntryDetailFragment);
        assertNull(menuItem(mActivity, 1)); // EntryDetailFragment.MENU_DELETE
        View detail = shown(mActivity).getView();

        // Without this, the like tap could fall inside the screen's double-tap guard.
        later();
        detail.findViewById(R.id.like_button).performClick();
        assertEquals("1 like", text(detail, R.id.like_count));
        ((EditText) detail.findViewById(R.id.comment_text)).setText("Nice one");
        detail.findViewById(R.id.comment_send).performClick();
        waitFor("comment shown", shows("Nice one", true));
        // "1/1" from the HEAD request shows that the server recorded both the like and the
        // comment, not just the screen.
        waitFor("like and comment sent", headIs("1/1"));
        // the likers list, then the comment's author removes it
        shown(mActivity).getView().findViewById(R.id.like_count).performClick();
        waitFor("likers", shows("Carla Dias", true));
        // The request count is taken before going back, so only requests made afterwards are
        // searched for the comments re-read.
        final int read = AppTestSupport.server().requests().size();
        mActivity.onBackPressed();
        // the detail reads its comments again: let that reply land before one is deleted
        waitFor("comments read again", new Callable<Boolean>() {
            public Boolean call() {
                return AppTestSupport.server().requests().subList(read, AppTestSupport.server().requests().size())
                        .toString().contains("GET " + API + "/entry/5004/bookmark");
            }
        });
        // No view ever shows this text, so this only idles for 500 ms.
        AppTestSupport.idleUntil(shows("no such text", true), 500);
        waitFor("detail again", shows("Nice one", true));
        shown(mActivity).getView().findViewById(R.id.delete_comment).performClick();
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        waitFor("comment removed", shows("Nice one", false));
        waitFor("comment removed on the server", headIs("1/0"));
        mActivity.onBackPressed();
        idle();

        // Bruno is a super user: he may delete it; it leaves the detail and the timeline
        AppTestSupport.login("bruno@lanranor.example", "bruno123");
        // Bruno opens the same post. Menu item id 1 is the delete item that Carla did not get.
        list().performItemClick(null, 1 + ids().indexOf(5004L), 5004L);
        idle();
        clickMenu(mActivity, 1);
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        waitFor("entry deleted", new Callable<Boolean>() {
            public Boolean call() {
                return shown(mActivity) instanceof EntryFragment && !ids().contains(5004L);
            }
        });
        // The trailing comma in the search keeps an id such as 50040 from matching 5004.
        assertFalse(serverList("/entry").contains("\"id\":5004,"));
    }

    @Test
    public void aShortPostOpensItsOwnSection() {
        upsert("entry", "{'id':5200,'type':'short_post','name':'Session starting','mode':'ongoing',"
                + "'link':'conference','pub_date':'{now-1m}','pin_date':0,'active':1}");
        // The short-post list is opened and refreshed explicitly so the freshly upserted entry
        // gets loaded.
        NavigationManager.open(mActivity, "entry", "short_post");
        idle();
        ((EntryFragment) shown(mActivity)).onRefresh();
        waitFor("short post listed", new Callable<Boolean>() {
            public Boolean call() {
                return ids().contains(5200L);
            }
        });
        // The list position is again the header count plus the item's index.
        list().performItemClick(null, list().getHeaderViewsCount() + ids().indexOf(5200L), 5200L);
        idle();
        assertTrue(shown(mActivity) instanceof OnGoingFragment);
        // Tapping a short post must open the section named by its mode and link ("ongoing",
        // "conference"), which carries the title "Conferences".
        assertEquals("Conferences", mActivity.getSupportActionBar().getTitle().toString());
    }


    /** "value/sync/_id" of the local mark, or "" when there is none. */
    private static String local(String type, String mode, long link) {
        // Only the first matching row is read. The result feeds the regex checks of localIs.
        Cursor c = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT value, sync, _id FROM bookmark"
                + " WHERE type = ? AND mode = ? AND link = ?", new String[]{type, mode, String.valueOf(link)});
        String row = c.moveToFirst() ? c.getString(0) + "/" + c.getInt(1) + "/" + c.getLong(2) : "";
        c.close();
        return row;
    }

    private static Callable<Boolean> localIs(final String expected, final String type, final String mode, final long link) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The match is on the whole string. "" matches only when there is no row, and
                // "1/1/[1-9][0-9]*" needs value 1, sync 1 and a non-zero id.
                return local(type, mode, link).matches(expected);
            }
        };
    }

    private static boolean serverMarked(String user, String type, String mode, long link) {
        // (?s) lets .* run across the one-item-per-line output. The check depends on type, mode
        // and link appearing next to each other in that order, with the link written as a string.
        return serverList("/user/" + user + "/bookmark").matches("(?s).*\"type\":\"" + type + "\",\"mode\":\""
                + mode + "\",\"link\":\"" + link + "\".*");
    }

    @Test
    public void favouriteAndVisitedFromTheDetailAreKeptSentAndUnmarkDeletes() {
        assertTrue(AppTestSupport.login("ana@lanranor.example", "ana123"));
        NavigationManager.open(mActivity, "company", 1003L);
        idle();
        // Each menu tap is preceded by later() so it passes the double-tap guard.
        later();
        clickMenu(mActivity, R.id.menu_favorite);
        assertTrue(menuItem(mActivity, R.id.menu_favorite).isChecked());
        // Waits until the favourite is stored with value 1, sync 1 and a non-zero id, then
        // confirms it is active on the server under user 9001.
        waitFor("favourite synced", localIs("1/1/[1-9][0-9]*", "favorite", "company", 1003));
        assertTrue(serverMarked("9001", "favorite", "company", 1003));

        mActivity.findViewById(R.id.checkButtonAction).performClick();
        waitFor("visited synced", localIs("1/1/[1-9][0-9]*", "visited", "company", 1003));
        assertTrue(serverMarked("9001", "visited", "company", 1003));

        later();
        clickMenu(mActivity, R.id.menu_favorite);
        assertFalse(menuItem(mActivity, R.id.menu_favorite).isChecked());
        // Unmarking must remove the local row entirely, not just clear its value, and make the
        // server entry inactive.
        waitFor("favourite removed", localIs("", "favorite", "company", 1003));
        assertFalse(serverMarked("9001", "favorite", "company", 1003));
    }

    @Test
    public void marksMadeLoggedOutAreSentAtLoginAndAnUnsentDeletionDoesNotStopTheSync() {
        NavigationManager.open(mActivity, "product", 1103L);
        idle();
        later();
        clickMenu(mActivity, R.id.menu_favorite);
        // Logged out, the mark is stored with value 1, sync 0 and id 0, so it waits to be sent.
        assertEquals("1/0/0", local("favorite", "product", 1103));
        // a removal the server never heard of (no server id yet)
        Bookmark gone = new Bookmark();
        gone.setType("favorite");
        gone.setMode("company");
        gone.setLink("1005");
        gone.setActive(0);
        gone.setIsSynced(false);
        AppgradeDatabase.getInstance().createBookmark(gone);

        upsert("bookmark", "{'id':6700,'type':'favorite','mode':'company','link':'1006','value':1,"
                + "'from_person':3003,'active':1}");

        // Logging in triggers the sync that must send the offline mark and then read the server's
        // marks, including 6700.
        assertTrue(AppTestSupport.login("carla@lanranor.example", "carla123"));
        waitFor("offline mark sent", localIs("1/1/[1-9][0-9]*", "favorite", "product", 1103));
        assertTrue(serverMarked("9003", "favorite", "product", 1103));
        // the sync went on past the unsent removal to read the user's marks from the server
        waitFor("server marks read", localIs("1/.*", "favorite", "company", 1006));
    }

    @Test
    public void uploadsTheServerRefusesDoNotStopTheSyncFromReadingTheServer() {
        assertTrue(AppTestSupport.login("carla@lanranor.example", "carla123"));
        idle();
        // from here the server refuses the stored credential for uploads; reading needs none
        AppgradeApplication.getContext().getSharedPreferences("lanranor", Context.MODE_PRIVATE).edit()
                .putString(User.USER_AUTHORIZATION, "stale").commit();
        // This local mark and note are uploads the server will refuse, because the stored
        // credential is no longer valid.
        Bookmark mark = new Bookmark();
        mark.setType("favorite");
        mark.setMode("company");
        mark.setLink("1004");
        mark.setActive(1);
        mark.setValue(1);
        mark.setFromPerson(3003);
        AppgradeDatabase.getInstance().createBookmark(mark);
        Note note = new Note();
        note.setInfo("Unsent note");
        note.setActive(1);
        AppgradeDatabase.getInstance().createNote(note);
        upsert("bookmark", "{'id':6710,'type':'favorite','mode':'company','link':'1001','value':1,'from_person':3003,'active':1}");
        upsert("note", "{'id':6711,'type':'person_note','info':'Server note','from_person':3003,'active':1}");
        // The sync is run directly and must still read the server's mark 6710 and note 6711 after
        // the refused creates.
        new RalfSyncManager().syncAllDataAfterGetAuthorization();
        waitFor("server mark read past the refused create", localIs("1/.*", "favorite", "company", 1001));
        waitFor("server note read past the refused create", notes("Server note"));

        // then removals the server knows of
        mark.setId(6710);
        mark.setActive(0);
        AppgradeDatabase.getInstance().updateBookmark(mark);
        Note gone = new Note();
        AppgradeDatabase.getInstance().createNote(gone);
        gone.setRalfId(6711);
        AppgradeDatabase.getInstance().updateNote(gone);
        upsert("bookmark", "{'id':6712,'type':'favorite','mode':'company','link':'1002','value':1,'from_person':3003,'active':1}");
        upsert("note", "{'id':6713,'type':'person_note','info':'Later note','from_person':3003,'active':1}");
        // The second run must again read past the refused deletions, now picking up 6712 and 6713.
        new RalfSyncManager().syncAllDataAfterGetAuthorization();
        waitFor("server mark read past the refused delete", localIs("1/.*", "favorite", "company", 1002));
        waitFor("server note read past the refused delete", notes("Later note"));
    }

    private static Callable<Boolean> notes(final String info) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // True when at least one local note row has exactly this info text.
                return DatabaseUtils.longForQuery(AppgradeDatabase.mSqliteDatabase, "SELECT COUNT(*) FROM note WHERE info = ?", new String[]{info}) > 0;
            }
        };
    }

    @Test
    public void favouritesScreenHasATabPerSectionWithTheMarkedItems() {
        assertTrue(AppTestSupport.login("ana@lanranor.example", "ana123"));
        // Ana's marks must be synced locally before the favourites screen is built, or its tabs
        // would be empty.
        waitFor("ana's marks", localIs("1/.*", "favorite", "company", 1001));
        NavigationManager.open(mActivity, "favorite", "favorite");
        idle();
        View screen = shown(mActivity).getView();
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append(',');
        }
        // The exact order of all section tabs is checked, each followed by a comma.
        assertEquals("Exhibitors,Showcase,Speakers,Participants,Conferences,Attractions,Editions,", titles.toString());
        String shown = texts(screen);
        assertTrue(shown, shown.contains("Acme Software"));
        assertFalse(shown, shown.contains("Borealis Hardware"));
        // the next tab (Showcase) is already built: nothing marked there
        assertTrue(shown, shown.contains(ResourceManager.getString(R.string.empty_search)));
    }

    @Test
    public void categoryFilterAppliesToTheList() {
        NavigationManager.open(mActivity, "company", "exhibitor");
        idle();
        clickMenu(mActivity, R.id.menu_filter);
        // The filter button must start CategoryList for a result. That same intent builds the
        // filter activity below.
        ShadowActivity.IntentForResult asked = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(CategoryList.class.getName(), asked.intent.getComponent().getClassName());
        CategoryList filter = Robolectric.buildActivity(CategoryList.class, asked.intent).setup().get();
        ViewGroup rows = (ViewGroup) filter.findViewById(R.id.linearLayoutTextViews);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.category_id);
            // contentEquals compares against any CharSequence, including styled text, rather than
            // requiring a String.
            if (name != null && "Hardware".contentEquals(name.getText())) {
                row.findViewById(R.id.checkBox_id).performClick();
            }
        }
        shadowOf(filter).clickMenuItem(R.id.menu_apply);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        // The filter's result is handed back to the main activity as if CategoryList had returned
        // it. Only Hardware-category items may then be listed.
        shadowOf(mActivity).receiveResult(asked.intent, Activity.RESULT_OK, result);
        idle();
        String shown = texts(shown(mActivity).getView());
        assertTrue(shown, shown.contains("Borealis Hardware") && shown.contains("Ember Labs"));
        assertFalse(shown, shown.contains("Acme Software"));
    }

}
