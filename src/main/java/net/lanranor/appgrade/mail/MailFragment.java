/*
 * Mail screen with two tabs, inbox first and sent second, each a MailListFragment chosen by a
 * sender flag. The refresh menu item starts UpdateMailManager when online. A receiver for
 * "MESSAGE_UPDATE_DONE" shows a toast and updates both lists. That receiver is registered in
 * onAttach and unregistered in onDetach, so the two list fields are always set while it can fire.
 */
package net.lanranor.appgrade.mail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.contentmanager.UpdateMailManager;
import net.lanranor.framework.app.TabFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

public class MailFragment extends TabFragment {

	private MailListFragment sentMailFragment;
	private MailListFragment inboxMailFragment;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The inbox list gets false and the sent list gets true. Tabs appear in the order they are
		// added.
		boolean isSender = true;

		mEntityType = "mail";
		mEntityName = "mail";

		ArrayList<Tab> tabs = new ArrayList<>();

		inboxMailFragment = MailListFragment.newInstance(!isSender);
		tabs.add(new Tab(ResourceManager.getString(R.string.mail_inbox), inboxMailFragment, "Inbox Mail List"));

		sentMailFragment = MailListFragment.newInstance(isSender);
		tabs.add(new Tab(ResourceManager.getString(R.string.mail_sent), sentMailFragment, "Sent Mail List"));

		// MESSAGE_UPDATE_DONE triggers a refresh of both lists, until onDetach.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateMailReceiver, new IntentFilter("MESSAGE_UPDATE_DONE"));

		// Tabs are set only after both list fragments exist, because the update receiver refers to
		// both fields.
		setTabs(tabs);
	}

	@Override
	public void onDetach() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMailReceiver);
		super.onDetach();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Reuses the home menu, of which only menu_refresh is handled here.
		inflater.inflate(R.menu.fragment_home, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, so any selection counts as handled, even when it is not
		// refresh.
		if (item.getItemId() == R.id.menu_refresh) {
			if (Reachability.isConnected()) {
				Analytics.sendClickEvent("Mail", "Refresh", "Online");

				Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.updating), android.widget.Toast.LENGTH_LONG).show();

				// The lists are not updated here. They refresh when MESSAGE_UPDATE_DONE reaches
				// mUpdateMailReceiver.
				getActivity().startService(new Intent(getActivity(), UpdateMailManager.class));
			} else {
				Analytics.sendClickEvent("Mail", "Refresh", "Offline");
				Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), android.widget.Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	/**
	 * Any exception from the toast or the list updates is printed and swallowed, so a failed
	 * refresh does not propagate out of onReceive.
	 */
	private BroadcastReceiver mUpdateMailReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.mails_up_to_date), android.widget.Toast.LENGTH_SHORT).show();

				sentMailFragment.update();
				inboxMailFragment.update();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
