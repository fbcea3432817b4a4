/*
 * Exercises the older screens (dashboard banners and buttons, photo albums, grid and pager, social
 * pages, parking lot and check-in) through MainActivity under Robolectric. Each test starts the
 * app and assigns mActivity, navigates with open, which calls NavigationManager and then polls
 * with waitFor until the fragment in R.id.content_frame has the expected class. From there the
 * tests drive views by id and check toasts, dialogs, started intents, activity preferences and the
 * requests the test server records. override writes config rows into the meta table to change a
 * setting mid-test, and count reads stored advertisements of one type.
 */
package net.lanranor.obsolete;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import net.lanranor.appgrade.obsolete.checkin.CheckinFragment;
import net.lanranor.appgrade.obsolete.home.HomeFragment;
import net.lanranor.appgrade.obsolete.parkinglot.ParkingLotFragment;
import net.lanranor.appgrade.obsolete.photo.PhotoPagerFragment;
import net.lanranor.appgrade.obsolete.photo.PhotoSetFragment;
import net.lanranor.appgrade.obsolete.photo.PhotoSetsFragment;
import net.lanranor.appgrade.obsolete.social.SocialFragment;
import net.lanranor.appgrade.obsolete.social.instagram.ImageDetailFragment;
import net.lanranor.appgrade.obsolete.social.instagram.ImageGridFragment;
import net.lanranor.appgrade.ongoing.OnGoingFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older screens reached through ListFragmentManager: dashboard, photos, social, parking lot, check-in. */
@RunWith(RobolectricTestRunner.class)
public class ObsoleteScreensTest {

    /**
     * Assigned at the start of every test. open, shown and the assertions all read it, so it must
     * be set before any of them is called.
     */
    private MainActivity mActivity;

    /**
     * Fails with "timed out" if the condition is not true within 20 seconds of idling.
     */
    private void waitFor(Callable<Boolean> condition) {
        assertTrue("timed out", AppTestSupport.idleUntil(condition, 20000));
    }

    /**
     * Passes the mode as both the mode and the string argument, then returns the content fragment
     * once it is an instance of the expected class.
     */
    private Fragment open(String mode, final Class<?> screen) {
        NavigationManager.open(mActivity, mode, mode.equals("home") ? "home" : mode);
        waitFor(() -> screen.isInstance(shown()));
        return shown();
    }

    /**
     * Returns null until a fragment is placed in the content frame, so instanceof checks in
     * waitFor treat that as not ready yet.
     */
    private Fragment shown() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Throws if the id is missing or the view is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * getInstance is called first so the database behind the static mSqliteDatabase is open before
     * the statement runs. The row is a 'config' entry with mode 'app' for the current event slug.
     * INSERT OR REPLACE overwrites an existing row only where the table's unique constraints
     * collide.
     */
    private static void override(String name, String value) {
        AppgradeDatabase.getInstance();
        AppgradeDatabase.mSqliteDatabase.execSQL("INSERT OR REPLACE INTO meta(event_slug,type,name,info,sort,mode,link) VALUES (?,'config',?,?,0,'app','0')",
                new Object[]{AppgradeApplication.getCurrentEventSlug(), name, value});
    }

    /**
     * Closes the cursor after reading its row count, so repeated calls don't leak cursors.
     */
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
        // The dashboard pager holds two banners, and the three home buttons carry these titles.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Schedule", text(view, R.id.titleButtonFirst));
        assertEquals("Exhibitors", text(view, R.id.titleButtonSecond));
        assertEquals("Floorplan", text(view, R.id.titleButtonThird));

        // Tapping the first banner opens the exhibitor list, as the action bar title confirms.
        // Back returns to the dashboard before the first button is tried.
        pager.getChildAt(0).performClick();
        waitFor(() -> shown() instanceof CompanyFragment);
        assertEquals("Exhibitors", mActivity.getSupportActionBar().getTitle().toString());
        mActivity.onBackPressed();
        waitFor(() -> shown() instanceof HomeFragment);
        shown().getView().findViewById(R.id.buttonFirst).performClick();
        waitFor(() -> shown() instanceof OnGoingFragment);
        mActivity.onBackPressed();
        waitFor(() -> shown() instanceof HomeFragment);

        // Adds a skin advertisement to the server data, so a refresh has something new to store.
        JsonObject ad = new JsonObject();
        ad.addProperty("id", 6399);
        ad.addProperty("type", "skin");
        ad.addProperty("mode", "company");
        ad.addProperty("link", "exhibitor");
        ad.addProperty("photo", AppTestSupport.server().baseUrl() + "/images/skin-new.png");
        AppTestSupport.server().upsert("lanranor", "advertisement", ad);
        shadowOf(mActivity).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> mActivity.getString(R.string.up_to_date).equals(ShadowToast.getTextOfLatestToast()));
        // After the refresh, three skin advertisements are stored locally, including the new one.
        assertEquals(3, count("skin"));
        // a second refresh shows "updating" and "up to date" once each
        int toasts = ShadowToast.shownToastCount();
        shadowOf(mActivity).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> ShadowToast.shownToastCount() > toasts + 1);
        assertEquals(mActivity.getString(R.string.up_to_date), ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void photosListTheAlbumsThenTheGridThenTheFullScreenPager() {
        mActivity = AppTestSupport.startApp();
        final View view = open("photo", PhotoSetsFragment.class).getView();
        final AbsListView list = (AbsListView) view.findViewById(R.id.listView);
        // The album list fills asynchronously, so the test waits until the adapter exists and
        // holds three albums.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 3);
        assertEquals("Expo floor", text(list.getChildAt(1), R.id.text1));
        // The recorded requests must include the album-list query built with the configured key
        // and user id.
        assertTrue(AppTestSupport.server().requests().toString().contains("method=flickr.photosets.getList&format=json&api_key=YOUR_FLICKR_API_KEY&user_id=00000000@N00&nojsoncallback=1"));

        // leaving the grid before its photos arrive (the stand-in waits for its lock), then opening it again
        synchronized (AppTestSupport.server()) {
            list.performItemClick(list.getChildAt(1), 1, 1);
            waitFor(() -> shown() instanceof PhotoSetFragment);
            mActivity.onBackPressed();
        }
        // Going back builds a new album list, so its adapter is awaited again before the click.
        final AbsListView albums = (AbsListView) shown().getView().findViewById(R.id.listView);
        waitFor(() -> albums.getAdapter() != null && albums.getCount() == 3);
        albums.performItemClick(albums.getChildAt(1), 1, 1);
        waitFor(() -> shown() instanceof PhotoSetFragment);
        final AbsListView grid = (AbsListView) shown().getView().findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getCount() == 3);
        // The wait layout is hidden once the grid has its three photos.
        assertEquals(View.GONE, shown().getView().findViewById(R.id.linearLayoutWait).getVisibility());

        // Tapping the third photo opens the full-screen pager on that same index (2).
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        waitFor(() -> shown() instanceof PhotoPagerFragment);
        ViewPager pager = (ViewPager) shown().getView().findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // The pager receives its links in the "imageLinks" argument. The third link must point at
        // the server base URL and end in the "_b.jpg" form.
        String link = shown().getArguments().getStringArrayList("imageLinks").get(2);
        assertTrue(link, link.startsWith(AppTestSupport.server().baseUrl() + "/7001/7215700203_") && link.endsWith("_b.jpg"));
    }

    @Test
    public void photosOfflineOfferARetryAndAnEmptyAlbumListShowsItsText() {
        mActivity = AppTestSupport.startApp();
        // The current NetworkInfo is kept so it can be restored. Clearing it makes the photo
        // screen fall back to the retry fragment, still titled "Photos".
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        open("photo", TryConnectionFragment.class);
        assertEquals("Photos", mActivity.getSupportActionBar().getTitle().toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Restores connectivity and switches the configured user id before retrying. The server
        // then returns no albums for that id.
        override("flickr_user_id", "99999999@N00");
        shown().getView().findViewById(R.id.try_connection_button).performClick();
        waitFor(() -> shown() instanceof PhotoSetsFragment && shown().getView() != null);
        final AbsListView list = (AbsListView) shown().getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        // With no albums, the list holds one item: the photo_empty text.
        assertEquals(mActivity.getString(R.string.photo_empty), list.getAdapter().getItem(0));
    }

    @Test
    public void socialShowsTheWebPagesThroughTheBaseUrlAndTheHashtagImages() {
        mActivity = AppTestSupport.startApp();
        View view = open("social", SocialFragment.class).getView();
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Instagram", pager.getAdapter().getPageTitle(2).toString());
        // The first page's WebView must have loaded the server base URL plus "/lanranor".
        // findWebView digs it out of the page's view tree.
        String facebook = shadowOf((android.webkit.WebView) findWebView(pager.getChildAt(0))).getLastLoadedUrl();
        assertEquals(AppTestSupport.server().baseUrl() + "/lanranor", facebook);

        pager.setCurrentItem(2);
        // Keeps the last ImageGridFragment among the social screen's child fragments. If none
        // existed, grid would be null and the wait below would throw.
        Fragment found = null;
        for (Fragment f : shown().getChildFragmentManager().getFragments()) {
            found = f instanceof ImageGridFragment ? f : found;
        }
        final Fragment grid = found;
        // Waits for the grid to show six images before clicking the second one.
        waitFor(() -> grid.getView() != null && ((AbsListView) grid.getView().findViewById(R.id.gridView)).getCount() == 6);
        AbsListView gridView = (AbsListView) grid.getView().findViewById(R.id.gridView);
        gridView.performItemClick(gridView.getChildAt(1), 1, 1);
        waitFor(() -> shown() instanceof ImageDetailFragment && shown().getView() != null);
        assertEquals("visitor2", text(shown().getView(), R.id.textViewUserName));
        assertEquals("#lanranor moment 2", text(shown().getView(), R.id.textViewCaption));
    }

    @Test
    public void parkingLotShowsTheEventSavesMyCarAndItsPhotoAndRedoes() throws Exception {
        mActivity = AppTestSupport.startApp();
        final Fragment screen = open("parking_lot", ParkingLotFragment.class);
        View view = screen.getView();
        // The map is taken from the child map fragment inside the parking lot screen.
        GoogleMap map = ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.fragment_map_parking_lot)).getMap();
        // Before any location fix, the camera and the "You are here" marker sit at 52.52, 13.405.
        assertEquals(52.52, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals("You are here", map.getMarkers().get(0).getTitle());
        assertEquals(13.405, map.getMarkers().get(0).getPosition().longitude, 1e-4);

        // saved before any fix: the car is where the screen says "You are here"
        view.findViewById(R.id.save_parking_lot_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idleUntil(() -> true, 0);
        // The saved position lives in the activity's private preferences as floats, with 0 as the
        // default when nothing is stored.
        assertEquals(52.52f, mActivity.getPreferences(Context.MODE_PRIVATE).getFloat("savedLatitude", 0), 1e-4);
        assertEquals(13.405f, mActivity.getPreferences(Context.MODE_PRIVATE).getFloat("savedLongitude", 0), 1e-4);
        // Redo offers a list of choices. Item 1 clears the saved car, so a new save is possible
        // below.
        view.findViewById(R.id.remake_parking_lot_button).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(1), 1, 1);

        // A GPS fix at 52.51, 13.39 should move the camera. The test waits until its latitude
        // drops below 52.515, between the old and new values.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.51);
        here.setLongitude(13.39);
        shadowOf((LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        waitFor(() -> map.getCameraPosition().target.latitude < 52.515);

        view.findViewById(R.id.save_parking_lot_button).performClick();
        // The save dialog may appear only after posted work runs, so the test waits until it is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idleUntil(() -> true, 0);
        assertEquals(52.51f, mActivity.getPreferences(Context.MODE_PRIVATE).getFloat("savedLatitude", 0), 1e-4);
        // Once the car is saved, the save button is hidden, redo is shown, and the last marker is
        // titled "Your car".
        assertEquals(View.GONE, view.findViewById(R.id.save_parking_lot_button).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.remake_parking_lot_button).getVisibility());
        assertEquals("Your car", map.getMarkers().get(map.getMarkers().size() - 1).getTitle());

        // The photo button starts an image capture for a result.
        view.findViewById(R.id.take_picture_button).performClick();
        Intent camera = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The result intent returned below is empty, so the screen must load the picture from
        // Camera.sPhotoFolder. The test writes a 40x30 JPEG at that path first.
        FileOutputStream out = new FileOutputStream(Camera.sPhotoFolder + "parking.jpg");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(mActivity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        AppTestSupport.idleUntil(() -> true, 0);
        // With a photo present, the open button replaces the take button.
        assertEquals(View.VISIBLE, view.findViewById(R.id.open_picture_button).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.take_picture_button).getVisibility());

        // Opening the picture hides the map layout. The bitmap width of 40 shows that the file
        // written above is what got loaded.
        view.findViewById(R.id.open_picture_button).performClick();
        ImageView photo = (ImageView) view.findViewById(R.id.imageView1);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.mapLayout).getVisibility());
        assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        // Choosing item 1 of the redo list again resets the screen: save is shown again, and both
        // the open and redo buttons are hidden.
        view.findViewById(R.id.remake_parking_lot_button).performClick();
        waitFor(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(1), 1, 1);
        AppTestSupport.idleUntil(() -> true, 0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.save_parking_lot_button).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.open_picture_button).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.remake_parking_lot_button).getVisibility());
    }

    @Test
    public void checkinSharesTheMessageOnceTheEventHasBegunAndCountsDownBeforeIt() {
        mActivity = AppTestSupport.startApp();
        // the stand-in's event began before its first session
        View view = open("checkin", CheckinFragment.class).getView();
        ((EditText) view.findViewById(R.id.checkin_message)).setText("  I am at Lanranor!  ");
        view.findViewById(R.id.checkin_button).performClick();
        // Sharing goes through a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the
        // message.
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I am at Lanranor!", share.getStringExtra(Intent.EXTRA_TEXT));

        // The event start is stored in seconds, as the multiplication by 1000 below shows.
        // Reopening the screen rebuilds it with the countdown.
        override("event_start_date", "1893456000");
        mActivity.onBackPressed();
        view = open("checkin", CheckinFragment.class).getView();
        // Integer division truncates, so for example 2.5 days left displays as 2.
        long days = (1893456000000L - System.currentTimeMillis()) / 86400000L;
        assertEquals(String.valueOf(days), text(view, R.id.textViewDays));
        // While the countdown is showing, the minutes label has a nine-patch background.
        assertTrue(((TextView) view.findViewById(R.id.textViewMinutes)).getBackground() instanceof NinePatchDrawable);
        assertEquals("lanraNor is coming soon. Stay up to date with the Lanranor app.", text(view, R.id.textCountdown));
    }

    /**
     * Depth-first search over a view tree that returns the first WebView found, or null if there
     * is none.
     */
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
