/*
 * Robolectric tests that drive the app's company, product, person and participant screens as a
 * user would. Each test calls start() first, which sets the shared activity field that every
 * helper reads. A test opens a screen through NavigationManager.open, waits with shownWhen until
 * that fragment sits in content_frame with a view, and then acts through the helpers: tab, search,
 * menu, category filter and row clicks. It checks visible texts, adapter counts, started intents,
 * toasts and bookmark rows read back from the database. Some tests write to
 * AppgradeDatabase.mSqliteDatabase directly before opening a screen, to add a row or clear premium
 * flags.
 */
package net.lanranor.catalog;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.lanranor.AppTestSupport;
import net.lanranor.R;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.company.CompanyFragment;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.floorplan.FloorplanFragment;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.mail.NewMailFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.note.NoteDetailFragment;
import net.lanranor.appgrade.person.ParticipantDetailFragment;
import net.lanranor.appgrade.person.PersonDetailFragment;
import net.lanranor.appgrade.person.PersonFragment;
import net.lanranor.appgrade.product.GalleryFragment;
import net.lanranor.appgrade.product.ProductDetailFragment;
import net.lanranor.appgrade.product.ProductFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Company;
import net.lanranor.model.Person;
import net.lanranor.model.Product;
import net.lanranor.navigationmanager.NavigationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Companies, products, persons and participants as a user opens them. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    /**
     * Set only by start(), so calling any helper before start() fails with a NullPointerException.
     */
    private MainActivity activity;

    /**
     * The company list has a featured tab and an all tab; search, the category filter and the
     * favourite-only filter all narrow the all tab's six rows.
     */
    @Test
    public void companiesShowPremiumAndAllTabsSearchFilterAndOpenARow() {
        start();
        NavigationManager.open(activity, "company", "exhibitor");
        Fragment screen = shownWhen(CompanyFragment.class);
        // Two tabs appear because some companies are premium; withoutPremiumRowsTheListsHaveOneTab
        // shows the tab bar hidden once none are.
        assertEquals(2, tabs().getTabCount());
        assertTrue(texts().containsAll(Arrays.asList("Featured", "All", "Acme Software", "A1", "A")));
        selectTab(1);
        StickyListHeadersListView all = stickyList(screen, 1);
        assertEquals(6, all.getAdapter().getCount());
        // The featured tab lists only the two premium companies out of the six.
        assertEquals(2, stickyList(screen, 0).getAdapter().getCount());

        // The query carries accents the stored name lacks, yet one row matches, so matching
        // ignores accents and case.
        search("ácmé");
        assertEquals(1, all.getAdapter().getCount());
        // With no match, the empty_search text is shown instead of rows.
        search("zzz");
        assertTrue(texts().contains(activity.getString(R.string.empty_search)));
        // Clearing the query restores the full lists before the cursor count is checked.
        search("");
        // only the two tabs' lists keep a cursor open
        assertEquals(2, AppTestSupport.openCursors("CompanyListFragment.showCompanies"));

        // Category id "202" leaves two of the six companies.
        filter(screen, "202", false);
        assertEquals(2, all.getAdapter().getCount());
        // Favourite-only with no company favourited yet leaves nothing, so the empty text appears.
        filter(screen, "", true);
        assertTrue(texts().contains(activity.getString(R.string.empty_search)));
        // Clears both filters so the click below indexes the full six-row list.
        filter(screen, "", false);

        // Row 2 of the unfiltered list is the company whose name is then checked on the detail
        // screen.
        click(all, 2);
        shownWhen(CompanyDetailFragment.class);
        assertTrue(texts().contains("Cobalt Services"));
    }


    /**
     * Opens company 1001's detail, follows its link, floorplan, note and product entries, and
     * stores the visited and favourite bookmarks.
     */
    @Test
    public void companyDetailShowsItsCardsAndProductsAndSavesVisitedFavouriteAndNote() {
        start();
        // Adds a link row tied to company 1001 through mode "company" and link "1001"; its url has
        // no scheme.
        ContentValues link = new ContentValues();
        link.put("_id", 6299);
        link.put("event_slug", "lanranor");
        link.put("name", "Short link");
        link.put("url", "a.b");
        link.put("mode", "company");
        link.put("link", "1001");
        AppgradeDatabase.mSqliteDatabase.insert("hyperlink", null, link);
        NavigationManager.open(activity, "company", 1001L);
        CompanyDetailFragment detail = shownWhen(CompanyDetailFragment.class);
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.imageViewLogo).getVisibility());
        assertTrue(texts().containsAll(Arrays.asList("Acme Software", "Software", "A1", "Hall 1, stand A1", "+00 100 1001",
                "contact1001@lanranor.example", "Tools for offline-first apps.", "Website",
                activity.getString(R.string.empty_note_detail))));
        assertEquals(2, tabs().getTabCount());
        // Child fragment 1 is the products page; it lists two products of company 1001.
        assertEquals(2, find(detail.getChildFragmentManager().getFragments().get(1).getView(), ListView.class, new ArrayList<ListView>()).get(0).getAdapter().getCount());
        clickText("Short link");
        assertEquals("http://a.b", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());

        // The first CheckBox on the detail marks the company visited.
        find(detail.getView(), CheckBox.class, new ArrayList<CheckBox>()).get(0).performClick();
        select(menu(), R.id.menu_favorite);
        // Lets the bookmark writes finish before they are read back from the database.
        idle();
        Company company = Company.retrieveData(1001);
        assertEquals(1, company.getBookmarks().get("visited").getValue());
        assertEquals(1, company.getBookmarks().get("favorite").getValue());

        select(menu(), R.id.menu_note);
        shownWhen(NoteDetailFragment.class);
        // Returning recreates the detail's views, so the fragment is fetched again before more
        // clicks.
        activity.getSupportFragmentManager().popBackStackImmediate();
        detail = shownWhen(CompanyDetailFragment.class);
        // Tapping the stand text opens the floorplan.
        clickText("A1");
        shownWhen(FloorplanFragment.class);
        activity.getSupportFragmentManager().popBackStackImmediate();
        detail = shownWhen(CompanyDetailFragment.class);
        ListView products = find(detail.getChildFragmentManager().getFragments().get(1).getView(), ListView.class, new ArrayList<ListView>()).get(0);
        // The item view is passed as null; only the position and id drive the opening of the
        // product.
        products.performItemClick(null, 0, products.getAdapter().getItemId(0));
        shownWhen(ProductDetailFragment.class);

        NavigationManager.open(activity, "company", 1005L);
        shownWhen(CompanyDetailFragment.class);
        // For company 1005 the tab bar is hidden.
        assertEquals(View.GONE, tabs().getVisibility());
    }

    /**
     * Covers the product list, one product's detail with its carousel and gallery, and unknown ids
     * that leave the screen in place.
     */
    @Test
    public void productsListDetailCarouselGalleryAndMissingIdHint() {
        start();
        NavigationManager.open(activity, "product", "showcase");
        Fragment screen = shownWhen(ProductFragment.class);
        assertEquals(2, tabs().getTabCount());
        assertEquals(2, stickyList(screen, 0).getAdapter().getCount());
        selectTab(1);
        StickyListHeadersListView all = stickyList(screen, 1);
        assertEquals(6, all.getAdapter().getCount());
        // As for companies, category 202 keeps two of the six products.
        filter(screen, "202", false);
        assertEquals(2, all.getAdapter().getCount());
        filter(screen, "", false);
        // A query with no match followed by a new one shows that each query replaces the last
        // rather than narrowing it.
        search("zzz");
        search("crew");
        assertEquals(1, all.getAdapter().getCount());
        // Only the two tab lists still hold a cursor from configureList after these requeries.
        assertEquals(2, AppTestSupport.openCursors("product.ProductListFragment.configureList"));
        click(all, 0);
        ProductDetailFragment detail = shownWhen(ProductDetailFragment.class);
        assertTrue(texts().containsAll(Arrays.asList("Cobalt Crew", "Staff on demand.", "Cobalt Services", "A3")));
        ViewPager pager = find(detail.getView(), ViewPager.class, new ArrayList<ViewPager>()).get(0);
        // Product 1105 has one image, and the page indicator is still shown.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.indicator).getVisibility());

        select(menu(), R.id.menu_favorite);
        assertEquals(1, Product.retrieveData(1105).getBookmarks().get("favorite").getValue());
        select(menu(), R.id.menu_share);
        // Sharing starts a chooser; the text being shared travels in its EXTRA_INTENT as "product
        // name - company name".
        Intent share = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Cobalt Crew - Cobalt Services", share.getStringExtra(Intent.EXTRA_TEXT));

        final ImageView image = find(pager, ImageView.class, new ArrayList<ImageView>()).get(0);
        // The carousel image is enabled only once its picture has loaded, so the test waits up to
        // 20 s before clicking it.
        assertTrue(AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.isEnabled();
            }
        }, 20000));
        image.performClick();
        GalleryFragment gallery = shownWhen(GalleryFragment.class);
        assertEquals(1, find(gallery.getView(), ViewPager.class, new ArrayList<ViewPager>()).get(0).getAdapter().getCount());

        // Ids that match no row open nothing; the gallery stays shown and a toast shows the
        // ralf_sync_data text.
        NavigationManager.open(activity, "product", 999999L);
        NavigationManager.open(activity, "company", 999999L);
        idle();
        assertTrue(shown() instanceof GalleryFragment);
        assertEquals(activity.getString(R.string.ralf_sync_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPremiumRowsTheListsHaveOneTab() {
        start();
        // With no premium rows, both lists fall back to a single tab holding all six rows.
        AppgradeDatabase.mSqliteDatabase.execSQL("UPDATE company SET premium = 0");
        AppgradeDatabase.mSqliteDatabase.execSQL("UPDATE product SET premium = 0");
        NavigationManager.open(activity, "company", "exhibitor");
        Fragment screen = shownWhen(CompanyFragment.class);
        assertEquals(View.GONE, tabs().getVisibility());
        assertEquals(6, stickyList(screen, 0).getAdapter().getCount());
        NavigationManager.open(activity, "product", "showcase");
        screen = shownWhen(ProductFragment.class);
        assertEquals(View.GONE, tabs().getVisibility());
        assertEquals(6, stickyList(screen, 0).getAdapter().getCount());
    }

    /**
     * The speaker list shows names under letter headers, narrows on accent-insensitive search, and
     * opens a person whose social networks leave no cursor open.
     */
    @Test
    public void personsListSearchRequeriesFiltersAndOpensAPerson() {
        start();
        NavigationManager.open(activity, "person", "speaker");
        Fragment screen = shownWhen(PersonFragment.class);
        StickyListHeadersListView list = stickyList(screen, 0);
        assertEquals(4, list.getAdapter().getCount());
        // The texts are passed as the failure message so a miss shows what was on screen.
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Helena Prado", "H", "Igor Santos", "I")));
        search("kénji");
        assertEquals(1, list.getAdapter().getCount());
        search("");
        filter(screen, "", true);
        assertTrue(texts().contains(activity.getString(R.string.empty_search)));
        filter(screen, "", false);
        click(list, 0);
        shownWhen(PersonDetailFragment.class);
        assertTrue(texts().containsAll(Arrays.asList("Helena Prado", "Builds sync engines.", "Profile")));
        select(menu(), R.id.menu_favorite);
        assertEquals(1, Person.retrieveData(2001).getBookmarks().get("favorite").getValue());
        // The person detail closes every cursor it got from retrieveSocialNetworks.
        assertEquals(0, AppTestSupport.openCursors("Person.retrieveSocialNetworks"));
    }

    /**
     * Without a login, the participant list and a participant's detail both lead to the login
     * form; after login the list shows five rows.
     */
    @Test
    public void participantsAndTheirDetailNeedALogin() {
        start();
        NavigationManager.open(activity, "person", "participant");
        shownWhen(FormLoginFragment.class);
        assertTrue(texts().containsAll(Arrays.asList(activity.getString(R.string.participant_access_title),
                activity.getString(R.string.participant_access_description))));
        NavigationManager.open(activity, "person", 3002L);
        idle();
        assertTrue(shown() instanceof FormLoginFragment);
        // Opening a participant without a login shows a dialog whose message is login_required.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.login_required), message.getText().toString());

        assertTrue(AppTestSupport.login("ana@lanranor.example", "ana123"));
        NavigationManager.open(activity, "person", "participant");
        Fragment screen = shownWhen(PersonFragment.class);
        assertEquals(5, stickyList(screen, 0).getAdapter().getCount());
    }

    /**
     * A logged-in participant sees another participant's contact details, favourite, agenda
     * comparison and new-mail actions, but not on their own profile.
     */
    @Test
    public void participantDetailShowsContactComparesAgendaAndOpensNewMail() {
        start();
        assertTrue(AppTestSupport.login("ana@lanranor.example", "ana123"));
        NavigationManager.open(activity, "person", 3002L);
        final ParticipantDetailFragment detail = shownWhen(ParticipantDetailFragment.class);
        assertTrue(texts().containsAll(Arrays.asList("BRUNO COSTA", "+00 300 3002", "bruno@lanranor.example", "Runs the event.")));
        // The agenda for person 3002 arrives in the background; the wait ends as soon as one row
        // exists, or after 20 s.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return agendaRows(3002) > 0;
            }
        }, 20000);
        // Exactly one agenda row is stored for 3002.
        assertEquals(1, agendaRows(3002));
        select(menu(), R.id.menu_favorite);
        assertEquals(1, Person.retrieveData(3002).getBookmarks().get("favorite").getValue());

        detail.getView().findViewById(R.id.linearLayoutCompareAgenda).performClick();
        shownWhen(CalendarFragment.class);
        activity.getSupportFragmentManager().popBackStackImmediate();
        shownWhen(ParticipantDetailFragment.class).getView().findViewById(R.id.linearLayoutMessage).performClick();
        shownWhen(NewMailFragment.class);

        // 3001 is the logged-in account's own participant, so the message and compare actions are
        // hidden.
        NavigationManager.open(activity, "person", 3001L);
        View mine = shownWhen(ParticipantDetailFragment.class).getView();
        assertEquals(View.GONE, mine.findViewById(R.id.linearLayoutMessage).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.linearLayoutCompareAgenda).getVisibility());
    }

    /**
     * Counts participant_agenda rows for one person, closing the cursor so the count itself leaves
     * nothing open.
     */
    private static int agendaRows(long personId) {
        Cursor c = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT * FROM participant_agenda WHERE person_id = ?",
                new String[]{String.valueOf(personId)});
        int n = c.getCount();
        c.close();
        return n;
    }

    // ---- helpers

    /** Of the cursors the lists were given, only those they show now are open. */
    private void start() {
        // Starts the app and keeps its MainActivity for every helper.
        activity = AppTestSupport.startApp();
    }

    private Fragment shown() {
        // The screen is whatever fragment currently occupies content_frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Waits up to 10 s for a fragment of the given type with a created view, fails naming the
     * fragment actually shown, then idles 300 ms so its lists fill before the caller reads them.
     */
    private <T extends Fragment> T shownWhen(final Class<T> type) {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(shown()) && shown().getView() != null;
            }
        }, 10000);
        assertTrue("shown: " + shown(), type.isInstance(shown()));
        idle();
        return type.cast(shown());
    }

    /**
     * The condition is always false, so this always runs the main looper for the full 300 ms.
     */
    private void idle() {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 300);
    }

    /**
     * Collects the non-empty text of every visible TextView in the window, in depth-first view
     * order.
     */
    private List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view ends the walk, so none of its children are collected either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Unlike collect, this ignores visibility: hidden views and the root itself are matched too,
     * in depth-first order.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
        return out;
    }

    private TabLayout tabs() {
        // Takes the first TabLayout of the shown screen; it throws if that screen has none.
        return find(shown().getView(), TabLayout.class, new ArrayList<TabLayout>()).get(0);
    }

    private void selectTab(int index) {
        // Changing the pager's page is what selecting a tab does.
        find(shown().getView(), ViewPager.class, new ArrayList<ViewPager>()).get(0).setCurrentItem(index);
        idle();
    }

    /** The sticky list of the screen's tab page number index. */
    private static StickyListHeadersListView stickyList(Fragment screen, int index) {
        // The page index follows the order of the screen's child fragments.
        Fragment page = screen.getChildFragmentManager().getFragments().get(index);
        return find(page.getView(), StickyListHeadersListView.class, new ArrayList<StickyListHeadersListView>()).get(0);
    }

    private void search(String text) {
        // Submit is false, so only the query-text listener runs, as while the user is typing.
        find(activity.getWindow().getDecorView(), SearchView.class, new ArrayList<SearchView>()).get(0).setQuery(text, false);
        idle();
    }

    /**
     * Builds a fresh options menu on each call; onPreparePanel applies the activity's per-screen
     * visibility and state to the items.
     */
    private MenuBuilder menu() {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private void select(MenuBuilder menu, int id) {
        // a user's taps are more than the favourite button's double-click guard apart
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MenuItem item = menu.findItem(id);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }

    /** Opens the category filter from the menu and answers it as CategoryList does. */
    private void filter(Fragment screen, String categoryIds, boolean favorite) {
        select(menu(), R.id.menu_filter);
        // The filter screen is never run; the intent it was started with is taken from the
        // started-activity record and answered directly.
        Intent request = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        // Copying the request keeps its fields, and the two extras carry the chosen category ids
        // and the favourite-only flag.
        Intent result = new Intent(request);
        result.putExtra("CATEGORY_IDS", categoryIds);
        result.putExtra("FAVORITE_SELECTED", favorite);
        Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        idle();
    }

    /**
     * Taps the first TextView, visible or not, whose text equals the given string; it fails with
     * an AssertionError when there is none.
     */
    private void clickText(String text) {
        for (TextView view : find(activity.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if (text.contentEquals(view.getText())) {
                View target = view;
                // Climbs to the nearest ancestor with a click listener, since the label itself is
                // often not clickable.
                while (!target.hasOnClickListeners()) {
                    target = (View) target.getParent();
                }
                target.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * Clicks go to the wrapped ListView; the id comes from the sticky list's adapter at the same
     * position.
     */
    private void click(StickyListHeadersListView list, int position) {
        ListView wrapped = list.getWrappedList();
        wrapped.performItemClick(wrapped.getChildAt(position), position, list.getAdapter().getItemId(position));
        idle();
    }
}
