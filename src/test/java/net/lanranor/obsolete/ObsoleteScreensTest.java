package net.lanranor.obsolete;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;

import net.lanranor.AppTestSupport;
import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.TryConnectionFragment;
import net.lanranor.appgrade.company.CompanyFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.obsolete.home.HomeFragment;
import net.lanranor.appgrade.obsolete.photo.PhotoPagerFragment;
import net.lanranor.appgrade.obsolete.photo.PhotoSetFragment;
import net.lanranor.appgrade.obsolete.photo.PhotoSetsFragment;
import net.lanranor.appgrade.obsolete.social.instagram.ImageDetailFragment;
import net.lanranor.appgrade.obsolete.social.instagram.ImageGridFragment;
import net.lanranor.appgrade.ongoing.OnGoingFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older screens reached through ListFragmentManager: dashboard, photos, social, parking lot, check-in. */
@RunWith(RobolectricTestRunner.class)
public class ObsoleteScreensTest {

    private MainActivity mActivity;

    private void waitFor(Callable<Boolean> condition) {
        assertTrue("timed out", AppTestSupport.idleUntil(condition, 20000));
    }

    private Fragment open(String mode, final Class<?> screen) {
        NavigationManager.open(mActivity, mode, mode.equals("home") ? "home" : mode);
        waitFor(() -> screen.isInstance(shown()));
        return shown();
    }

    private Fragment shown() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void override(String name, String value) {
        AppgradeDatabase.getInstance();
        AppgradeDatabase.mSqliteDatabase.execSQL("INSERT INTO meta(event_slug,type,name,info,sort,mode,link) VALUES (?,'config',?,?,0,'app','0')",
                new Object[]{AppgradeApplication.getCurrentEventSlug(), name, value});
    }

    private static int count(String type) {
        Cursor c = AppgradeDatabase.getInstance().retrieveAdvertisementsByType(type);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void dashboardShowsBannersAndHomeButtonsThatOpenTheirScreensAndRefreshSyncs() {
        mActivity = AppTestSupport.startApp();
        View view = open("home", HomeFragment.class).getView();
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Schedule", text(view, R.id.titleButtonFirst));
        assertEquals("Exhibitors", text(view, R.id.titleButtonSecond));
        assertEquals("Floorplan", text(view, R.id.titleButtonThird));

        pager.getChildAt(0).performClick();
        waitFor(() -> shown() instanceof CompanyFragment);
        assertEquals("Exhibitors", mActivity.getSupportActionBar().getTitle().toString());
        mActivity.onBackPressed();
        waitFor(() -> shown() instanceof HomeFragment);
        shown().getView().findViewById(R.id.buttonFirst).performClick();
        waitFor(() -> shown() instanceof OnGoingFragment);
        mActivity.onBackPressed();
        waitFor(() -> shown() instanceof HomeFragment);

        JsonObject ad = new JsonObject();
        ad.addProperty("id", 6399);
        ad.addProperty("type", "skin");
        ad.addProperty("mode", "company");
        ad.addProperty("link", "exhibitor");
        ad.addProperty("photo", AppTestSupport.server().baseUrl() + "/images/skin-new.png");
        AppTestSupport.server().upsert("lanranor", "advertisement", ad);
        shadowOf(mActivity).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> mActivity.getString(R.string.up_to_date).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, count("skin"));
    }

    @Test
    public void photosListTheAlbumsThenTheGridThenTheFullScreenPager() {
        mActivity = AppTestSupport.startApp();
        final View view = open("photo", PhotoSetsFragment.class).getView();
        final AbsListView list = (AbsListView) view.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 3);
        assertEquals("Expo floor", text(list.getChildAt(1), R.id.text1));
        assertTrue(AppTestSupport.server().requests().toString().contains("method=flickr.photosets.getList&format=json&api_key=YOUR_FLICKR_API_KEY&user_id=00000000@N00&nojsoncallback=1"));

        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor(() -> shown() instanceof PhotoSetFragment);
        final AbsListView grid = (AbsListView) shown().getView().findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getCount() == 3);
        assertEquals(View.GONE, shown().getView().findViewById(R.id.linearLayoutWait).getVisibility());

        grid.performItemClick(grid.getChildAt(2), 2, 2);
        waitFor(() -> shown() instanceof PhotoPagerFragment);
        ViewPager pager = (ViewPager) shown().getView().findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        String link = shown().getArguments().getStringArrayList("imageLinks").get(2);
        assertTrue(link, link.startsWith(AppTestSupport.server().baseUrl() + "/7001/7215700203_") && link.endsWith("_b.jpg"));
    }

    @Test
    public void photosOfflineOfferARetryAndAnEmptyAlbumListShowsItsText() {
        mActivity = AppTestSupport.startApp();
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        open("photo", TryConnectionFragment.class);
        assertEquals("Photos", mActivity.getSupportActionBar().getTitle().toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        override("flickr_user_id", "99999999@N00");
        shown().getView().findViewById(R.id.try_connection_button).performClick();
        waitFor(() -> shown() instanceof PhotoSetsFragment && shown().getView() != null);
        final AbsListView list = (AbsListView) shown().getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        assertEquals(mActivity.getString(R.string.photo_empty), list.getAdapter().getItem(0));
    }

    @Test
    public void socialShowsTheWebPagesThroughTheBaseUrlAndTheHashtagImages() {
        mActivity = AppTestSupport.startApp();
        View view = open("social", net.lanranor.appgrade.obsolete.social.SocialFragment.class).getView();
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Instagram", pager.getAdapter().getPageTitle(2).toString());
        String facebook = shadowOf((android.webkit.WebView) findWebView(pager.getChildAt(0))).getLastLoadedUrl();
        assertEquals(AppTestSupport.server().baseUrl() + "/lanranor", facebook);

        pager.setCurrentItem(2);
        Fragment found = null;
        for (Fragment f : shown().getChildFragmentManager().getFragments()) {
            found = f instanceof ImageGridFragment ? f : found;
        }
        final Fragment grid = found;
        waitFor(() -> grid.getView() != null && ((AbsListView) grid.getView().findViewById(R.id.gridView)).getCount() == 6);
        AbsListView gridView = (AbsListView) grid.getView().findViewById(R.id.gridView);
        gridView.performItemClick(gridView.getChildAt(1), 1, 1);
        waitFor(() -> shown() instanceof ImageDetailFragment && shown().getView() != null);
        assertEquals("visitor2", text(shown().getView(), R.id.textViewUserName));
        assertEquals("#lanranor moment 2", text(shown().getView(), R.id.textViewCaption));
    }

    private static View findWebView(View v) {
        if (v instanceof android.webkit.WebView) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
