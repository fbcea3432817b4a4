/*
 * Lists persons of one type from the database in a sticky-header list. The list is filtered by
 * search text, a subtype value, a favorite flag, category ids and an optional interaction. The
 * setters only store these filters; they take effect when configureList next runs. That happens on
 * activity creation, on update(), or after a filter screen returns. Each run queries a fresh
 * cursor, installs a new PersonCursorAdapter and closes the replaced adapter's cursor. Tapping a
 * row opens that person by its row id.
 */
package net.lanranor.appgrade.person;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.model.Interaction;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.SubtypeGetter;

public class PersonListFragment extends StickyListFragment {

	/**
	 * onActivityResult ignores results that carry any other request code.
	 */
	public static final int FILTER_REQUEST_CODE = 101;
	
	/**
	 * The result must carry the subtype value as an int under this key.
	 */
	public static final String RESULT_KEY = "returnkey";
	
	private static final String PERSON_TYPE = "PersonType";

	/**
	 * The subtype value that SubtypeGetter.getAll expands into codes; 0 means no subtype filter.
	 */
	private int mFilterSubtypes = 0;
	private String mPersonType, mCategoryIds;
	private Interaction mInteraction;
	
	private boolean mIsFavorite = false;	
	private String mSearch = "";

	public static PersonListFragment newInstance(String personType) {
		PersonListFragment personListFragment = new PersonListFragment();
        Bundle args = new Bundle();
        args.putString(PERSON_TYPE, personType);
        personListFragment.setArguments(args);
		return personListFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mPersonType = getArguments().getString(PERSON_TYPE);
		// Only an interaction with a non-zero id makes this a likes list with a count title. For
		// example, 1 like uses the singular string, while 0 or 3 use the plural.
		if (mInteraction != null && mInteraction.getId() != 0) {
			String title;
			if (mInteraction.getLikes() == 1) {
				title = String.format(ResourceManager.getString(R.string.quantity_like_singular), mInteraction.getLikes());
			} else {
				title = String.format(ResourceManager.getString(R.string.quantity_like_plural), mInteraction.getLikes());
			}
			getBaseActivity().configureActionBar(title);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView.setFastScrollEnabled(true);
		configureList();
	}
	
	/**
	 * Each condition starts with " AND " so it can follow an existing clause. With no search and
	 * no subtype filter, the result is "".
	 */
	private String configureQuery() {
		String query = "";
		
		if (mSearch != null && !mSearch.equals("")) {
			// Double quotes are doubled so the search text stays inside the literal
			query = query + " AND person.search_ascii LIKE \"%" + mSearch.replace("\"", "\"\"") + "%\" ";
		}
		
		if (mFilterSubtypes != 0) {
			// For example, if the value expands to codes 1 and 3, this appends " AND
			// person.premium IN(1, 3) ".
			query = query + " AND person.premium IN(" + joinSubtypes(mFilterSubtypes) + ") ";
		}
		
		return query;
	}
	
	private void configureList() {
		Cursor cursorPerson = AppgradeDatabase.getInstance().retrieveAllPersonsByType(mPersonType, 
				configureQuery(), mIsFavorite, mCategoryIds, mInteraction);
		
		if (cursorPerson.getCount() > 0) {
			hideEmptySearch();
			PersonCursorAdapter personCursorAdapter = new PersonCursorAdapter(getActivity(), cursorPerson, true);
			// The replaced adapter's cursor is closed.
			PersonCursorAdapter oldAdapter = (PersonCursorAdapter) mListView.getAdapter();
	        mListView.setAdapter(personCursorAdapter);
	        if (oldAdapter != null) {
	        	oldAdapter.changeCursor(null);
	        }
	        
	        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					KeyboardResources.hideKeyboard(getActivity());
					// id is CursorAdapter's item id, taken from the cursor's _id column.
					NavigationManager.open(getBaseActivity(), "person", id);
				}
			});
		} else {
			// The empty-search view is shown only when at least one filter is active, e.g.
			// favorites alone.
			cursorPerson.close();
			if (!TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds) || mFilterSubtypes != 0 || mIsFavorite ) {
				showEmptySearch();
			}
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == FILTER_REQUEST_CODE) {
            // Rows reload only when the result carries RESULT_KEY.
            if(data.hasExtra(RESULT_KEY)){
                mFilterSubtypes = data.getExtras().getInt(RESULT_KEY);
                configureList();
            }
       }
    }
	
	/**
	 * SubtypeGetter.getAll must return at least one entry, because get(0) runs unconditionally.
	 * This is met when the method is called only for a non-zero value. For example, [1, 3] gives
	 * "1, 3".
	 */
	private String joinSubtypes(int resultSubtypes) {
		List<Integer> subtypesList = SubtypeGetter.getAll(resultSubtypes);
		String result = String.valueOf(subtypesList.get(0));
		for (int i = 1; i < subtypesList.size(); i++) {	
			result += ", " + String.valueOf(subtypesList.get(i));
		}
		return result;
	}
	
	@Override
	protected String getEmptyMessage() {
		// Priority order: favorites first, then likes lists, then the type's own key, e.g.
		// "participant_empty".
		return mIsFavorite ? ResourceManager.getString(R.string.empty_favorite) : 
			isLikeList() ? ResourceManager.getString(R.string.like_empty) : ResourceManager.getString(mPersonType + "_empty");
	}

	private boolean isLikeList() {
		// mPersonType must be set, which onCreateView does from the arguments.
		return mPersonType.equals("participant") && (mInteraction != null && mInteraction.getId() != 0);
	}

	@Override
	protected void update() {
	    // Reruns the query with whatever filters the setters have stored so far.
	    configureList();
	}
	
	public void setFavorite(boolean isFavorite) {
		this.mIsFavorite = isFavorite;
	}
	
	public void setSearch(String query) {
        mSearch = query;
    }
	
	public void setCategoryIds(String categoryId) {
		this.mCategoryIds = categoryId;
	}
	
	public void setInteraction(Interaction interaction) {
		this.mInteraction = interaction;
	}
    
}
