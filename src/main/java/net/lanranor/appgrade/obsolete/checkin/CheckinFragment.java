/*
 * Shows either a check-in form or a countdown to the event, chosen when the view is created.
 * onCreateView asks Countdown for the time left until the start date held in a string resource.
 * That call also sets the static Countdown.eventStarted flag, which is read right afterwards, so
 * the two steps must stay in this order. Whichever view is built sets mPageName, which getPageName
 * and the share analytics report.
 */
package net.lanranor.appgrade.obsolete.checkin;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.util.ResourceManager;

public class CheckinFragment extends ContentFragment {

	/**
	 * Set only by showCheckin. publishStory reads it and is reachable only from the check-in
	 * button, so it is non-null whenever it is used.
	 */
	private EditText mEditTextCheckin;

	private static final String CHECKIN = "Checkin";
	private static final String COUNT_DOWN = "Count Down";
	private String mPageName;
	/**
	 * Captured once when the class is loaded, so a later change to
	 * AppgradeApplication.listSectionColor is not picked up.
	 */
	private static final int LIST_SECTION_COLOR = AppgradeApplication.listSectionColor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getBaseActivity().setBannerBehavior(View.VISIBLE);
		getBaseActivity().configureActionBar(ResourceManager.getString(R.string.checkin));

		// The resource holds seconds, which Countdown multiplies by 1000. It returns {days, hours,
		// minutes} by truncating division, so a start 90,061 seconds away gives {1, 1, 1}.
		long[] result = Countdown.getDaysToEvent(Long.parseLong(ResourceManager.getString(R.string.event_start_date)));
		View view = null;
		// eventStarted is true only when all three counts are <= 0. That includes the last minute
		// before the start: 30 seconds left gives {0, 0, 0}, so the check-in view already appears
		// then.
		if (Countdown.eventStarted == true) {
			view = showCheckin(inflater);
		}
		else {
			view = showCountdown(inflater, result);
		}

		return view;
	}

	private View showCountdown(LayoutInflater inflater, long[] result) {
		mPageName = COUNT_DOWN;

		View view = inflater.inflate(R.layout.fragment_countdown, null, false);
		TextView alarmText = (TextView) view.findViewById(R.id.alarm_countdown_text);
		alarmText.setText(ResourceManager.getString(R.string.alarm_countdown));

		// Days
		TextView dayText = (TextView) view.findViewById(R.id.alarm_day_text);
		dayText.setText(ResourceManager.getString(R.string.alarm_day));

		TextView textViewDay = (TextView) view.findViewById(R.id.textViewDays);
		textViewDay.setText(String.valueOf(result[0]));
		// The cast requires the layout to give this view a nine-patch background, otherwise it
		// throws ClassCastException. SRC_ATOP tints only the drawn pixels, keeping the shape. The
		// hours and minutes below work the same way.
		NinePatchDrawable backgroundDay = (NinePatchDrawable) textViewDay.getBackground();
		backgroundDay.setColorFilter(LIST_SECTION_COLOR, PorterDuff.Mode.SRC_ATOP);

		// Hours
		TextView hourText = (TextView) view.findViewById(R.id.alarm_hour_text);
		hourText.setText(ResourceManager.getString(R.string.alarm_hour));

		TextView textViewHour = (TextView) view.findViewById(R.id.textViewHours);
		textViewHour.setText(String.valueOf(result[1]));
		NinePatchDrawable backgroundHour = (NinePatchDrawable) textViewHour.getBackground();
		backgroundHour.setColorFilter(LIST_SECTION_COLOR, PorterDuff.Mode.SRC_ATOP);

		// Minutes
		TextView minuteText = (TextView) view.findViewById(R.id.alarm_minute_text);
		minuteText.setText(ResourceManager.getString(R.string.alarm_minute));

		TextView textViewMinute = (TextView) view.findViewById(R.id.textViewMinutes);
		textViewMinute.setText(String.valueOf(result[2]));
		NinePatchDrawable backgroundMinute = (NinePatchDrawable) textViewMinute.getBackground();
		backgroundMinute.setColorFilter(LIST_SECTION_COLOR, PorterDuff.Mode.SRC_ATOP);

		// Countdown
		TextView textViewCountdown = (TextView) view.findViewById(R.id.textCountdown);
		// The format string is filled with the event name first and the app name second.
		textViewCountdown.setText(String.format(ResourceManager.getString(R.string.alarm_countdown_text),
				ResourceManager.getString(R.string.event_name), ResourceManager.getString(R.string.app_name_comp)));

		return view;
	}

	private View showCheckin(LayoutInflater inflater) {
		mPageName = CHECKIN;

		View view = inflater.inflate(R.layout.fragment_checkin, null, false);

		Button checkinButton = (Button) view.findViewById(R.id.checkin_button);
		checkinButton.setText(ResourceManager.getString(R.string.checkin_button));
		checkinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckinFragment.this.publishStory();
			}
		});

		mEditTextCheckin = (EditText) view.findViewById(R.id.checkin_message);

		// Text
		TextView checkinText = (TextView) view.findViewById(R.id.checkin_title);
		checkinText.setText(ResourceManager.getString(R.string.checkin_title));

		return view;
	}

	private void publishStory() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The trimmed text is attached only when it is non-empty, so a blank field sends the share
		// intent with no text at all.
		if (!mEditTextCheckin.getText().toString().trim().equals("")) {
			intent.putExtra(Intent.EXTRA_TEXT, mEditTextCheckin.getText().toString().trim());
		}
		Analytics.sendShareEvent(mPageName, mPageName, ResourceManager.getString(R.string.checkin));
		// The chooser lets the user pick among apps that accept ACTION_SEND for text/plain, titled
		// with the check-in string.
		startActivity(Intent.createChooser(intent, ResourceManager.getString(R.string.checkin)));
	}

	@Override
	protected String getPageName() {
		return mPageName;
	}

}
