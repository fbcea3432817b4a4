/*
 * Builds a day-by-day agenda in the shared detail layout. onCreateView collects Items from the
 * user's own meetings and appointments. In compare mode (non-zero participant id) it also adds the
 * participant's agenda as busy times and narrows the attending window to both people. It then
 * fills the window with one-hour free slots that overlap no collected item. showItems sorts
 * everything by start time, opens a new card each time the formatted day changes, and wires
 * clicks: free slots open NewMailFragment, own items open MailDetailFragment. Database times are
 * in seconds and are multiplied into milliseconds here.
 */
package net.lanranor.appgrade.calendar;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.mail.MailDetailFragment;
import net.lanranor.appgrade.mail.NewMailFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Person;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;

/**
 * Agenda per day: the user's appointments and pending or confirmed meetings, and one-hour free
 * slots inside the attending window. Opened for a participant (compare mode), it also shows his
 * busy times, limits the free slots to both windows, and a free slot requests a meeting with him;
 * otherwise a free slot adds an appointment.
 */
public class CalendarFragment extends DetailFragment {

	private static final String PARTICIPANT_ID = "participantId";
	private static final String TYPE = "type";
	/**
	 * One hour in milliseconds. Free slots are exactly this long, and the slot loop steps by one
	 * hour.
	 */
	private static final long HOUR = 60 * 60 * 1000L;
	/** Free slots are offered between these hours of the day. */
	private static final int FIRST_HOUR = 8;
	private static final int LAST_HOUR = 20;

	private long mParticipantId;
	private String mType;

	public static CalendarFragment newInstance(long participantId, String type) {
		CalendarFragment fragment = new CalendarFragment();
		Bundle args = new Bundle();
		args.putLong(PARTICIPANT_ID, participantId);
		args.putString(TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParticipantId = getArguments().getLong(PARTICIPANT_ID);
			mType = getArguments().getString(TYPE);
		}
		mModuleType = "Calendar";
		// A participant id of 0 means the plain agenda. The same test later picks the free-slot
		// text and the type of mail a free slot creates.
		mScreenName = mParticipantId != 0 ? "Compare Agenda" : "Agenda";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		getBaseActivity().configureActionBar(ResourceManager.getTitle(R.string.calendar));

		View view = inflater.inflate(R.layout.fragment_entity_detail, container, false);
		view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
		view.findViewById(R.id.imageCirclePhoto).setVisibility(View.GONE);
		mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

		((TextView) view.findViewById(R.id.textViewTitle)).setText(ResourceManager.getTitle(R.string.calendar));
		TextView subtitle = (TextView) view.findViewById(R.id.textViewSubtitle);

		List<Item> items = new ArrayList<>();
		addOwnItems(items);

		Person me = Person.retrieveMyData();
		long windowStart = me.getAttendingStartTime() * 1000L;
		long windowEnd = me.getAttendingEndTime() * 1000L;

		if (mParticipantId != 0) {
			Person participant = Person.retrieveSimpleData(mParticipantId);
			subtitle.setText(participant.getName());
			addBusyItems(items);
			// The shared window starts at the later start and ends at the earlier end. For
			// example, you at 9:00–17:00 and the participant at 10:00–18:00 gives 10:00–17:00. If
			// your own end is 0, the participant's end is used alone.
			windowStart = Math.max(windowStart, participant.getAttendingStartTime() * 1000L);
			windowEnd = windowEnd == 0 ? participant.getAttendingEndTime() * 1000L
					: Math.min(windowEnd, participant.getAttendingEndTime() * 1000L);
		} else {
			subtitle.setVisibility(View.GONE);
		}

		// Slots are computed only after every busy source has been added, so they avoid both
		// people's items.
		addFreeSlots(items, windowStart, windowEnd);
		showItems(items);
		return view;
	}

	private void addOwnItems(List<Item> items) {
		Cursor cursor = AppgradeDatabase.getInstance().retrieveMeetingsAndAppointments();
		while (cursor.moveToNext()) {
			Item item = new Item(cursor.getLong(cursor.getColumnIndex("startdate")) * 1000L,
					cursor.getLong(cursor.getColumnIndex("enddate")) * 1000L);
			// Own items keep their id and type, which makes them clickable and gives them a type
			// icon.
			item.mId = cursor.getLong(cursor.getColumnIndex("_id"));
			item.mType = cursor.getString(cursor.getColumnIndex("type"));
			item.mText = cursor.getString(cursor.getColumnIndex("name"));
			items.add(item);
		}
		cursor.close();
	}

	private void addBusyItems(List<Item> items) {
		Cursor cursor = AppgradeDatabase.getInstance().retrieveParticipantAgenda(mParticipantId);
		while (cursor.moveToNext()) {
			Item item = new Item(cursor.getLong(cursor.getColumnIndex("startdate")) * 1000L,
					cursor.getLong(cursor.getColumnIndex("enddate")) * 1000L);
			// Busy items keep id 0 and a null type, so they show the alarm icon and get no click
			// handler. Only a fixed text is shown, never the participant's entry names.
			item.mText = ResourceManager.getString(R.string.agenda_busy);
			items.add(item);
		}
		cursor.close();
	}

	/**
	 * Whole hours from the next full hour inside the window that overlap no item.
	 */
	private void addFreeSlots(List<Item> items, long windowStart, long windowEnd) {
		Calendar slot = Calendar.getInstance();
		// Rounds up to the next full hour. A start of 10:20 becomes 11:19:59.999, then 11:00 after
		// zeroing minutes. An exact 10:00:00.000 becomes 10:59:59.999, then stays 10:00. Because
		// of the max with now, past hours are never offered.
		slot.setTimeInMillis(Math.max(windowStart, System.currentTimeMillis()) + HOUR - 1);
		slot.set(Calendar.MINUTE, 0);
		slot.set(Calendar.SECOND, 0);
		slot.set(Calendar.MILLISECOND, 0);

		// A snapshot of the items present before any slot is added, so the overlap test compares
		// only against appointments, meetings and busy times.
		List<Item> busy = new ArrayList<>(items);
		// The loop runs only while a whole hour still fits before windowEnd. With windowEnd 0, or
		// an end at or before the first slot, no slot is made.
		for (; slot.getTimeInMillis() + HOUR <= windowEnd; slot.add(Calendar.HOUR_OF_DAY, 1)) {
			int hour = slot.get(Calendar.HOUR_OF_DAY);
			// Hours outside 8–20 are skipped but the loop keeps stepping. A multi-day window
			// therefore yields slots from 8:00 to the last one at 19:00–20:00 on each day.
			if (hour < FIRST_HOUR || hour >= LAST_HOUR) {
				continue;
			}
			Item free = new Item(slot.getTimeInMillis(), slot.getTimeInMillis() + HOUR);
			boolean overlaps = false;
			for (Item item : busy) {
				// Intervals are treated as half-open, so touching does not count. An item at
				// 9:00–10:00 and a slot at 10:00–11:00 fail 10:00 < 10:00, and the slot stays
				// free.
				overlaps |= item.mStart < free.mEnd && free.mStart < item.mEnd;
			}
			if (!overlaps) {
				free.mFree = true;
				free.mText = ResourceManager.getString(mParticipantId != 0 ? R.string.sb_calendar_meeting_slot : R.string.sb_calendar_appointment_slot);
				items.add(free);
			}
		}
	}

	private void showItems(List<Item> items) {
		// With no items of any kind, a single card shows the no-slots message.
		if (items.isEmpty()) {
			addText(addCard(), "", ResourceManager.getString(R.string.sb_calendar_no_slots));
			return;
		}
		Collections.sort(items, new Comparator<Item>() {
			@Override
			public int compare(Item a, Item b) {
				// Compares instead of subtracting, because the difference of two millisecond
				// values does not fit in the int result.
				return a.mStart < b.mStart ? -1 : (a.mStart == b.mStart ? 0 : 1);
			}
		});

		SimpleDateFormat dayFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
		SimpleDateFormat hourFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());
		String day = null;
		LinearLayout card = null;
		for (final Item item : items) {
			String itemDay = dayFormatter.format(item.mStart);
			// After sorting, equal days sit next to each other, so each new day string opens one
			// card. The first item always differs from the null day, so card is set before addCell
			// uses it.
			if (!itemDay.equals(day)) {
				day = itemDay;
				card = addCard(day);
			}
			String hours = hourFormatter.format(item.mStart) + " " + ResourceManager.getString(R.string.attraction_hour) + " " + hourFormatter.format(item.mEnd);
			// Only own items have a type; busy and free items fall back to the alarm icon.
			int icon = item.mType != null ? ResourceManager.getDetailIcon(item.mType) : R.drawable.icon_alarm;
			// Busy items (id 0 and not free) get no listener, so their cells cannot be clicked.
			addCell(card, hours, item.mText, icon, item.mId == 0 && !item.mFree ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.mFree) {
						Analytics.sendClickEvent(mScreenName, mModuleType, "free slot");
						// In compare mode the mail type comes from the type argument, defaulting
						// to "meeting". The plain agenda always asks for an "appointment", with
						// participant id 0.
						String type = mParticipantId != 0 ? (mType != null ? mType : "meeting") : "appointment";
						getBaseActivity().switchContent(NewMailFragment.newInstance(mParticipantId, type, item.mStart, item.mEnd));
					} else {
						getBaseActivity().switchContent(MailDetailFragment.newInstance(item.mId));
					}
				}
			});
		}
	}

	@Override
	protected String getPageName() {
		return mScreenName;
	}

	/**
	 * One agenda line; times in ms. mId is the mail id of the user's own items, 0 otherwise.
	 */
	private static class Item {
		final long mStart;
		final long mEnd;
		long mId;
		String mType;
		String mText;
		/**
		 * Marks the generated slots; this flag, not mId, decides which screen a click opens.
		 */
		boolean mFree;

		Item(long start, long end) {
			mStart = start;
			mEnd = end;
		}
	}
}
