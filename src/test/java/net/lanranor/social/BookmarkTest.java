package net.lanranor.social;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanranor.AppTestSupport;
import net.lanranor.R;
import net.lanranor.appgrade.category.CategoryList;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: favourites and visited marks, their sync, the favourites screen and the list filter. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    private MainActivity mActivity;

    @Before
    public void freshApp() {
        mActivity = Social.start();
    }

    /** "value/sync/_id" of the local mark, or "" when there is none. */
    private static String local(String type, String mode, long link) {
        Cursor c = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT value, sync, _id FROM bookmark"
                + " WHERE type = ? AND mode = ? AND link = ?", new String[]{type, mode, String.valueOf(link)});
        String row = c.moveToFirst() ? c.getString(0) + "/" + c.getInt(1) + "/" + c.getLong(2) : "";
        c.close();
        return row;
    }

    private static Callable<Boolean> localIs(final String expected, final String type, final String mode, final long link) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return local(type, mode, link).matches(expected);
            }
        };
    }

    private static boolean serverMarked(String user, String type, String mode, long link) {
        return Social.serverList("/user/" + user + "/bookmark").matches("(?s).*\"type\":\"" + type + "\",\"mode\":\""
                + mode + "\",\"link\":\"" + link + "\".*");
    }

    @Test
    public void favouriteAndVisitedFromTheDetailAreKeptSentAndUnmarkDeletes() {
        assertTrue(AppTestSupport.login("ana@lanranor.example", "ana123"));
        NavigationManager.open(mActivity, "company", 1003L);
        Social.idle();
        Social.later();
        Social.clickMenu(mActivity, R.id.menu_favorite);
        assertTrue(Social.menuItem(mActivity, R.id.menu_favorite).isChecked());
        Social.waitFor("favourite synced", localIs("1/1/[1-9][0-9]*", "favorite", "company", 1003));
        assertTrue(serverMarked("9001", "favorite", "company", 1003));

        mActivity.findViewById(R.id.checkButtonAction).performClick();
        Social.waitFor("visited synced", localIs("1/1/[1-9][0-9]*", "visited", "company", 1003));
        assertTrue(serverMarked("9001", "visited", "company", 1003));

        Social.later();
        Social.clickMenu(mActivity, R.id.menu_favorite);
        assertFalse(Social.menuItem(mActivity, R.id.menu_favorite).isChecked());
        Social.waitFor("favourite removed", localIs("", "favorite", "company", 1003));
        assertFalse(serverMarked("9001", "favorite", "company", 1003));
    }

    @Test
    public void marksMadeLoggedOutAreSentAtLoginAndAnUnsentDeletionDoesNotStopTheSync() {
        NavigationManager.open(mActivity, "product", 1103L);
        Social.idle();
        Social.later();
        Social.clickMenu(mActivity, R.id.menu_favorite);
        assertEquals("1/0/0", local("favorite", "product", 1103));
        // a removal the server never heard of (no server id yet)
        Bookmark gone = new Bookmark();
        gone.setType("favorite");
        gone.setMode("company");
        gone.setLink("1005");
        gone.setActive(0);
        gone.setIsSynced(false);
        AppgradeDatabase.getInstance().createBookmark(gone);

        Social.upsert("bookmark", "{'id':6700,'type':'favorite','mode':'company','link':'1006','value':1,"
                + "'from_person':3003,'active':1}");

        assertTrue(AppTestSupport.login("carla@lanranor.example", "carla123"));
        Social.waitFor("offline mark sent", localIs("1/1/[1-9][0-9]*", "favorite", "product", 1103));
        assertTrue(serverMarked("9003", "favorite", "product", 1103));
        // the sync went on past the unsent removal to read the user's marks from the server
        Social.waitFor("server marks read", localIs("1/.*", "favorite", "company", 1006));
    }

    @Test
    public void favouritesScreenHasATabPerSectionWithTheMarkedItems() {
        assertTrue(AppTestSupport.login("ana@lanranor.example", "ana123"));
        Social.waitFor("ana's marks", localIs("1/.*", "favorite", "company", 1001));
        NavigationManager.open(mActivity, "favorite", "favorite");
        Social.idle();
        View screen = Social.shown(mActivity).getView();
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append(',');
        }
        assertEquals("Exhibitors,Showcase,Speakers,Participants,Conferences,Attractions,Editions,", titles.toString());
        String shown = Social.texts(screen);
        assertTrue(shown, shown.contains("Acme Software"));
        assertFalse(shown, shown.contains("Borealis Hardware"));
        // the next tab (Showcase) is already built: nothing marked there
        assertTrue(shown, shown.contains(ResourceManager.getString(R.string.empty_search)));
    }

    @Test
    public void categoryFilterAppliesToTheList() {
        NavigationManager.open(mActivity, "company", "exhibitor");
        Social.idle();
        Social.clickMenu(mActivity, R.id.menu_filter);
        ShadowActivity.IntentForResult asked = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(CategoryList.class.getName(), asked.intent.getComponent().getClassName());
        CategoryList filter = Robolectric.buildActivity(CategoryList.class, asked.intent).setup().get();
        ViewGroup rows = (ViewGroup) filter.findViewById(R.id.linearLayoutTextViews);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.category_id);
            if (name != null && "Hardware".contentEquals(name.getText())) {
                row.findViewById(R.id.checkBox_id).performClick();
            }
        }
        shadowOf(filter).clickMenuItem(R.id.menu_apply);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        shadowOf(mActivity).receiveResult(asked.intent, Activity.RESULT_OK, result);
        Social.idle();
        String shown = Social.texts(Social.shown(mActivity).getView());
        assertTrue(shown, shown.contains("Borealis Hardware") && shown.contains("Ember Labs"));
        assertFalse(shown, shown.contains("Acme Software"));
    }
}
