/*
 * Lets the user pick categories and a favorite flag as a filter, then returns the choice as the
 * activity result. The starting comma-separated ids are parsed into mCategoryCheckedID before any
 * rows exist. One checkbox row is then built per database category, checked when its id is in that
 * list. Row clicks add or remove ids in the same list. Apply joins the list back into a string and
 * finishes with RESULT_OK; clear unchecks everything without closing.
 */
package net.lanranor.appgrade.category;

import android.app.ActivityManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

public class CategoryList extends AppCompatActivity
{
	/**
	 * Extra keys for the incoming and returned filter; MODE and LINK are only read, to choose
	 * which categories are listed.
	 */
	public static final String PARAM_CATEGORY_IDS = "CATEGORY_IDS";
	public static final String PARAM_FAVORITE_SELECTED = "FAVORITE_SELECTED";
	public static final String PARAM_MODE = "MODE";
	public static final String PARAM_LINK = "LINK";

	/**
	 * Ids of the checked categories, shared by the parser, the row listeners, concatenation and
	 * clearing; the listeners keep each id in it at most once.
	 */
	List<Long> mCategoryCheckedID = new ArrayList();

	@Bind(R.id.linearLayoutTextViews)
	LinearLayout mCategoryListLayout;

	@Bind(R.id.fav_checkBox_id)
	CheckBox mFavoriteCheckBox;

	@Bind(R.id.textViewTitle)
	TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		configActionBar();

		setContentView(R.layout.category_card_layout);
		ButterKnife.bind(this);

		mTitle.setText(ResourceManager.getString(R.string.categories));
		mTitle.setTextColor(AppgradeApplication.listSectionColor);

		// These defaults stand when the activity starts with no extras; a missing id key yields
		// null, which splitCategoryIds treats like an empty string.
		String categoryIds = "";
		boolean isFavoriteSelected = false;

		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			categoryIds = extras.getString(PARAM_CATEGORY_IDS);
			isFavoriteSelected = extras.getBoolean(PARAM_FAVORITE_SELECTED);
		}

		// Must run before createCategoryRows, which reads this list to set each row's initial
		// checked state.
		mCategoryCheckedID = splitCategoryIds(categoryIds);
		mFavoriteCheckBox.setChecked(isFavoriteSelected);

		createCategoryRows();
	}

	private void createCategoryRows()
	{
		Cursor cursorCategories = getCategoriesFromBD();
		while(cursorCategories.moveToNext())
		{
			View view = getLayoutInflater().inflate(R.layout.row_category, null);
			String category = cursorCategories.getString(cursorCategories.getColumnIndex("name"));
			TextView text = (TextView) view.findViewById(R.id.category_id);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox_id);
			String categoryName = cursorCategories.getString(cursorCategories.getColumnIndex("name"));
			Long categoryID = cursorCategories.getLong(cursorCategories.getColumnIndex("_id"));
			text.setText(category);

			checkBox.setChecked(mCategoryCheckedID.contains(categoryID));

			checkBox.setOnClickListener(new CategoryCheckListener(cursorCategories.getLong(cursorCategories.getColumnIndex("_id")), categoryName));
			mCategoryListLayout.addView(view);
		}
		cursorCategories.close();
	}

	private List<Long> splitCategoryIds(String categoryIDList)
	{
		if(!TextUtils.isEmpty(categoryIDList))
		{
			// Pieces are not trimmed, so "3,7" gives [3, 7] while "3, 7" makes parseLong throw
			// NumberFormatException; the ids are appended to the field, and that same list is
			// returned.
			String[] ids = categoryIDList.split(",");
			for(int i = 0; i < ids.length; i++)
			{
				mCategoryCheckedID.add(Long.parseLong(ids[i]));
			}
		}
		return mCategoryCheckedID;
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.fragment_category_menu, menu);

		MenuItem applyItem = menu.findItem(R.id.menu_apply);
		applyItem.setTitle(ResourceManager.getString(R.string.filter_apply));

		MenuItem cancelItem = menu.findItem(R.id.menu_cancel);
		cancelItem.setTitle(ResourceManager.getString(R.string.filter_clear));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.menu_cancel:

				cancelAllCheckedValues();
				break;
			case R.id.menu_apply:

				closeActivity();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void closeActivity()
	{
		// Results go back on the same intent that started the activity, so its MODE and LINK
		// extras travel with them.
		getIntent().putExtra(PARAM_FAVORITE_SELECTED, mFavoriteCheckBox.isChecked());
		getIntent().putExtra(PARAM_CATEGORY_IDS, concatCategoryIds());

		setResult(RESULT_OK, getIntent());
		super.finish();
	}

	public String concatCategoryIds()
	{
		// For ids [3, 7] this builds "3,7," and then cuts the final comma to give "3,7"; an empty
		// list returns an empty string.
		String checkedIDValues = "";
		if(mCategoryCheckedID.size() > 0)
		{
			for(Long id : mCategoryCheckedID)
			{
				checkedIDValues += id + ",";
			}
			checkedIDValues = checkedIDValues.substring(0, checkedIDValues.length() - 1);
		}
		return checkedIDValues;
	}

	public void cancelAllCheckedValues()
	{
		// Unchecks row checkboxes from child index 2 onward; clearing the list and the favorite
		// box as well means a following apply returns an empty id string and false.
		for(int i = 2; i < mCategoryListLayout.getChildCount(); i++)
		{
			LinearLayout layout = (LinearLayout) mCategoryListLayout.getChildAt(i);
			CheckBox cb = (CheckBox) layout.findViewById(R.id.checkBox_id);
			cb.setChecked(false);
		}
		mCategoryCheckedID.clear();
		mFavoriteCheckBox.setChecked(false);
	}

	private void configActionBar()
	{
		int mainColor = AppgradeApplication.mainColor;

		getSupportActionBar().setElevation(0);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(mainColor));

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setStatusBarColor(mainColor);
			setTaskDescription(new ActivityManager.TaskDescription(ResourceManager.getString(R.string.app_name), BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), mainColor));
		}
	}

	private Cursor getCategoriesFromBD()
	{
		return AppgradeDatabase.getInstance().retrieveCategoryByEntity(getIntent().getStringExtra(PARAM_MODE), getIntent().getStringExtra(PARAM_LINK));
	}

	public class CategoryCheckListener implements View.OnClickListener
	{
		CheckBox checkBox;
		long id;
		String category;

		public CategoryCheckListener(long id, String category)
		{
			this.id = id;
			this.category = category;
		}

		/**
		 * A click has already toggled the box, so isChecked gives the new state; the contains
		 * checks keep the shared list free of repeats, and the long id is boxed, so remove deletes
		 * the value rather than an index.
		 */
		public void onClick(View view)
		{
			checkBox = (CheckBox) view.findViewById(R.id.checkBox_id);

			if(checkBox.isChecked())
			{
				if(!mCategoryCheckedID.contains(id))
					mCategoryCheckedID.add(id);
			}
			else  // if is unchecked
			{
				if(mCategoryCheckedID.contains(id))
					mCategoryCheckedID.remove(id);
			}
		}
	}

}
