/*
 * Shows the participant's received or sent mails from the local database in a list, with the query
 * chosen by the isSender argument. update() rebuilds the adapter from a fresh cursor each time it
 * runs. With rows, it installs a MailCursorAdapter and a click handler that opens the mail's
 * detail by row id. Without rows, it closes the cursor and shows the empty message.
 */
package net.lanranor.appgrade.mail;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.User;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.ResourceManager;

/**
 * Inbox (isSender false) or sent (isSender true) mails of the logged-in participant, newest first.
 * Appointments are not listed here; they appear in the calendar.
 */
public class MailListFragment extends ListFragment {

	/**
	 * Argument key for the inbox or sent choice.
	 */
	private static final String IS_SENDER = "isSender";

	/**
	 * Read in onCreateView, before update() first runs from onActivityCreated.
	 */
	private boolean mIsSender;

	public static MailListFragment newInstance(boolean isSender) {
		MailListFragment fragment = new MailListFragment();
		Bundle args = new Bundle();
		args.putBoolean(IS_SENDER, isSender);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mIsSender = getArguments().getBoolean(IS_SENDER);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// First load, once the activity exists. Later reloads come through update().
		update();
	}

	/**
	 * Reloads the list; MailFragment calls it when the mails were refreshed. Does nothing before
	 * the list view exists.
	 */
	@Override
	protected void update() {
		if (mListView == null) {
			return;
		}
		AppgradeDatabase database = AppgradeDatabase.getInstance();
		Cursor cursor = mIsSender ? database.retrieveSentMailsWithPerson(User.getParticipantId())
				: database.retrieveInboxMailsWithPerson(User.getParticipantId());

		// A non-empty cursor is handed to the adapter. An empty one is closed here because nothing
		// else owns it.
		if (cursor.getCount() > 0) {
			mListView.setAdapter(new MailCursorAdapter(getActivity(), cursor));
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// id is the row's _id, which CursorAdapter passes to click listeners.
					getBaseActivity().switchContent(MailDetailFragment.newInstance(id));
				}
			});
		} else {
			cursor.close();
			// Clears a listener left over from an earlier non-empty load.
			mListView.setOnItemClickListener(null);
			showEmptyMessage();
		}
	}

	@Override
	protected String getEmptyMessage() {
		return ResourceManager.getString(R.string.sb_mail_empty);
	}

	/**
	 * Row: other party and date as title, subject (bold while unread in the inbox) and, for
	 * meetings, their status.
	 */
	private class MailCursorAdapter extends CursorAdapter {

		/**
		 * Built once per adapter from the localised date pattern resource.
		 */
		private final SimpleDateFormat mFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.complete_date_format), Locale.getDefault());

		MailCursorAdapter(Context context, Cursor cursor) {
			// Passing true makes the adapter requery when the cursor's observed content changes.
			super(context, cursor, true);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.card_cell_detail_full, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String type = cursor.getString(cursor.getColumnIndex("type"));
			// createddate is stored in seconds.
			long createdDate = cursor.getLong(cursor.getColumnIndex("createddate")) * 1000L;
			// Only inbox rows can be unread, and a readdate of 0 means not read yet. Sent rows are
			// never bold.
			boolean unread = !mIsSender && cursor.getLong(cursor.getColumnIndex("readdate")) == 0;

			TextView title = (TextView) view.findViewById(R.id.textViewTitle);
			title.setText(cursor.getString(cursor.getColumnIndex("person_name")) + " - "
					+ DateFormatter.correctTime(mFormatter.format(createdDate)));

			String subject = cursor.getString(cursor.getColumnIndex("name"));
			if ("meeting".equals(type)) {
				// For meetings, the status goes on a second line under the subject.
				subject += "\n" + getStatus(cursor.getInt(cursor.getColumnIndex("status")));
			}
			TextView content = (TextView) view.findViewById(R.id.textViewContent);
			content.setText(subject);
			content.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);

			((ImageView) view.findViewById(R.id.imageViewAction)).setImageResource(ResourceManager.getDetailIcon(type));
		}

		/**
		 * Maps 1, 2 and 3 to confirmed, declined and cancelled. Any other value, such as 0, is
		 * shown as pending.
		 */
		private String getStatus(int status) {
			switch (status) {
				case 1:
					return ResourceManager.getString(R.string.meeting_status_confirmed);
				case 2:
					return ResourceManager.getString(R.string.meeting_status_declined);
				case 3:
					return ResourceManager.getString(R.string.meeting_status_cancelled);
				default:
					return ResourceManager.getString(R.string.meeting_status_pending);
			}
		}
	}
}
