/*
 * Handles a tap on an entry row: it looks up the "entry" interaction row by the item id, sends an
 * analytics event with its mode and name, then navigates by the row's type. If no row matches, it
 * only closes the cursor.
 */
package net.lanranor.appgrade.entry;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.navigationmanager.NavigationManager;

public class EntryItemClickListener implements AdapterView.OnItemClickListener {

	private BaseActivity mBaseActivity;
	private AppgradeDatabase mDatabase;
	
	public EntryItemClickListener(BaseActivity baseActivity) {
		mBaseActivity = baseActivity;
		mDatabase = AppgradeDatabase.getInstance();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Cursor cursor = mDatabase.retrieveInteractionEntityById("entry",id);
		
		if(cursor.moveToFirst()) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String mode = cursor.getString(cursor.getColumnIndex("mode"));
			String link = cursor.getString(cursor.getColumnIndex("link"));
			String type = cursor.getString(cursor.getColumnIndex("type"));

			Analytics.sendEvent("Timeline", "Timeline", mode, name);

			// A "short_post" opens its own mode and link, and a "push" opens nothing. Every other
			// type opens the entry screen for this id.
			if (type.equals("short_post")) {
				NavigationManager.open(mBaseActivity, mode, link);

			} else if (!type.equals("push")) {
				NavigationManager.open(mBaseActivity, "entry", id);
			}
		}
		cursor.close();
	}
}
