/*
 * Lets a tabbed list of entities be narrowed by category, by start date and by search text, and
 * leaves the actual narrowing to subclasses through the empty applyFilter, applyDates and
 * applySearch hooks. Categories come from the database as a cursor and dates as a label array
 * whose first slot is a non-date entry. Both are loaded in onCreate and reused by the options
 * menu, which drops the filter or calendar item when there is nothing to choose. Categories are
 * picked in a separate CategoryList activity whose result returns through onActivityResult, dates
 * are picked from a dialog, and search text is normalized on each change.
 */
package net.lanranor.framework.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.appgrade.category.CategoryList;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

public class EntityListFragment extends TabFragment {

    /**
     * Labels shown in the date dialog: slot 0 holds the tab_complete string and the rest hold
     * formatted start dates, so a length of 1 means there are no dates.
     */
    private CharSequence[] mDateList;

    /**
     * Category ids sent to and received from CategoryList; starts empty and is replaced only by an
     * OK result that carries both extras.
     */
    protected String mFilterCategoryIds = "";
    protected Boolean mFilterFavorite = false;

    public final static int FILTER_REQUEST_CODE = 102;

    /**
     * Normalized search text, kept so onPrepareOptionsMenu can put it back into the rebuilt
     * SearchView.
     */
    protected String mSearch = "";
    protected Cursor mCursorCategories;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Loaded before isCategoryFilterOpen runs, because that check reads the cursor's count.
        mCursorCategories = getCategoriesFromBD();

        // Reopens the category picker when the stored flag for this entity type is set and there
        // are at least two categories.
        if (isCategoryFilterOpen()) {
            showFilterCategories();
        }

        // The date list must exist before isDateFilterOpen reads its length.
        mDateList = getDatesFromBD();

        if (isDateFilterOpen()) {
            showFilterDates();
        }

    }

    protected boolean isCategoryFilterOpen() {
        // The key joins the entity type with a suffix, so each type keeps its own flag; a type
        // "talk" reads "talk_category_filter_open".
        boolean isFilterOpen = ResourceManager.getFlag(mEntityType + "_category_filter_open");
        return isFilterOpen && mCursorCategories.getCount() > 1;
    }

    private boolean isDateFilterOpen() {
        boolean isFilterOpen = ResourceManager.getFlag(mEntityType + "_date_filter_open");
        // A length over 1 means at least one real date besides the slot-0 label.
        return isFilterOpen && mDateList.length > 1;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        final SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        // Only a non-empty saved query is restored; setQuery with false fills the box without
        // submitting, setIconified(false) expands it, and clearFocus keeps the keyboard from
        // opening.
        if (!TextUtils.isEmpty(mSearch)) {

            searchView.setQuery(mSearch, false);
            searchView.setIconified(false);
            searchView.clearFocus();

        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.fragment_menu_entity, menu);

        // Reloads only when onCreate has not set the cursor, so normally the same cursor is
        // reused.
        if (mCursorCategories == null) {
            mCursorCategories = getCategoriesFromBD();
        }

        // With no categories the filter item is removed; the calendar item needs at least two
        // slots, that is one date plus the label.
        if (mCursorCategories.getCount() == 0) {
            menu.removeItem(R.id.menu_filter);
        }

        if (mDateList == null) {
            mDateList = getDatesFromBD();
        }

        if (mDateList.length < 2) {
            menu.removeItem(R.id.menu_calendar);
        }

        configureSearch(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == R.id.menu_filter) {

            showFilterCategories();

        } else if (itemId == R.id.menu_calendar) {

            showFilterDates();

        }

        // Returns true for every item, including ones matched by neither branch.
        return true;

    }

    private void showFilterDates() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setItems(mDateList, new DialogInterface.OnClickListener() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                long date = 0;

                // Slot 0 leaves date at 0; other slots are parsed back from their label with the
                // same date_format_year pattern used to build it. If parsing throws, date also
                // stays 0, so applyDates gets the same value as for slot 0.
                if (which != 0) {

                    try {

                        SimpleDateFormat formatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault());
                        date = formatter.parse(mDateList[which].toString()).getTime();

                    } catch (ParseException ignored) {

                    }

                }

                applyDates(date);

            }
        });

        builder.setTitle(ResourceManager.getString(R.string.menu_dates));
        builder.show();

    }

    @SuppressLint("SimpleDateFormat")
    private CharSequence[] getDatesFromBD() {

        // Only the "ongoing" entity name has dates; any other name gets an empty array, which also
        // removes the calendar item.
        if (mEntityName.equals("ongoing")) {

            Cursor c = AppgradeDatabase.getInstance().retrieveOnGoingsDatesByType(mEntityType, "", 0);

            // Besides returning the array, the method assigns mDateList itself. A cursor with
            // three rows gives an array of four: the label at 0 and dates in slots 1 to 3 in
            // cursor order.
            int i = 1;
            mDateList = new CharSequence[c.getCount() + 1];
            SimpleDateFormat dateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault());
            mDateList[0] = ResourceManager.getString(R.string.tab_complete);

            while (c.moveToNext()) {
                // The stored start date is multiplied by 1000 because format reads a Number as
                // milliseconds since the epoch; 1500000000 becomes 1500000000000.
                mDateList[i++] = dateFormat.format((c.getLong(c.getColumnIndex("startdate")) * 1000));
            }

            c.close();

            return mDateList;

        }

        return new CharSequence[0];

    }

    /**
     * Hook called with 0 or the parsed date in milliseconds; empty in this class.
     */
    protected void applyDates(long date) {

    }

    /**
     * Hook called after every search text change, with mSearch already updated; empty in this
     * class.
     */
    protected void applySearch() {

    }

    /**
     * Hook called after CategoryList returns new filter values; empty in this class.
     */
    protected void applyFilter() {

    }

    protected Cursor getCategoriesFromBD() {

        return AppgradeDatabase.getInstance().retrieveCategoryByEntity(mEntityName, mEntityType);

    }

    protected void configureSearch(Menu menu) {

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));

        searchView.setQueryHint(ResourceManager.getString(R.string.menu_search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Submitting only hides the keyboard; returning false leaves SearchView's default
            // submit handling in place.
            public boolean onQueryTextSubmit(String query) {

                KeyboardResources.hideKeyboard(getActivity());
                return false;

            }

            public boolean onQueryTextChange(String newText) {

                // Runs on every keystroke, so subclasses see each partial query.
                mSearch = StringNormalizer.normalize(newText);
                applySearch();
                return false;

            }
        });

    }

    private void showFilterCategories() {

        Intent intent = new Intent(getActivity(), CategoryList.class);

        // The current filter goes out as extras so the picker can show it; the same CATEGORY_IDS
        // and FAVORITE_SELECTED keys are read back in onActivityResult.
        intent.putExtra("MODE", mEntityName);
        intent.putExtra("LINK", mEntityType);
        intent.putExtra("CATEGORY_IDS", mFilterCategoryIds);
        intent.putExtra("FAVORITE_SELECTED", mFilterFavorite);
        startActivityForResult(intent, FILTER_REQUEST_CODE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Unless both extras come back, the filter stays unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == FILTER_REQUEST_CODE && data.hasExtra("CATEGORY_IDS") && data.hasExtra("FAVORITE_SELECTED")) {

            // Both values replace the current filter before applyFilter runs, so the hook sees the
            // new selection.
            mFilterCategoryIds = data.getExtras().getString("CATEGORY_IDS");
            mFilterFavorite = data.getExtras().getBoolean("FAVORITE_SELECTED");
            applyFilter();

        }

        // Passed up for every result, whether handled here or not.
        super.onActivityResult(requestCode, resultCode, data);

    }

}
