/*
 * Lets the user set or cancel a reminder notification for one schedule entry when its alarm icon
 * is clicked. A click on an entry whose end date has passed only shows a toast. Otherwise it opens
 * either a confirm-cancel dialog or a three-option dialog, depending on the entry's alarm flag.
 * Setting and cancelling both update the database row, the in-memory entity and the icon colour.
 * Both also build a broadcast PendingIntent to AlarmReceiver with the entity id as request code,
 * so a cancel finds the same alarm that was scheduled.
 */
package net.lanranor.appgrade.ongoing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Date;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.ScheduleEntity;
import net.lanranor.notification.AlarmReceiver;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

public class AlarmOnClickListener implements View.OnClickListener {

	private Context mContext;
	private AppgradeDatabase mDatabase;
	private ScheduleEntity mEntity;
	/**
	 * Index of the chosen reminder option; the choice listener writes it and the OK listener of
	 * the same dialog reads it.
	 */
	private int mAlarmOption;
	private String mScreenName;

	public AlarmOnClickListener(Context context, ScheduleEntity entity, String screenName) {
		mContext = context;
		mDatabase = AppgradeDatabase.getInstance();
		mEntity = entity;
		mScreenName = screenName;
	}

	@Override
	public void onClick(View v) {
		// Clicks are judged by the end date, but createAlarm checks the start date, so an entry
		// already under way can open the dialog and still get no alarm.
		Date alarmDay = new Date(mEntity.getEndDate());

		if (alarmDay.after(new Date())) {
			if (mEntity.hasAlarm())
				showCancelDialog((ImageView) v.findViewById(R.id.imageViewAction));
			else
				showCreateDialog((ImageView) v.findViewById(R.id.imageViewAction));
		} else {
			// Handler() binds to the click thread's looper, so the toast runs after the click
			// handling returns.
			Handler handler = new Handler();
			handler.post(showMessage(ResourceManager.getString(R.string.alarm_disable)));
		}
	}

	private void showCancelDialog(final ImageView v) {
		new AlertDialog.Builder(mContext)
				.setTitle(ResourceManager.getString(R.string.alarm_title_cancel))
				.setMessage(ResourceManager.getString(R.string.alarm_message_cancel))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cancelAlarm(v);
					}
				}).setNegativeButton(android.R.string.no, null).show();

	}

	private void showCreateDialog(final ImageView v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		String[] alarmList = { ResourceManager.getString(R.string.alarm_setting_1_hour),
				ResourceManager.getString(R.string.alarm_setting_15_minutes),
				ResourceManager.getString(R.string.alarm_setting_at_time) };

		// The dialog opens on the first option, so a choice left from an earlier dialog is dropped.
		mAlarmOption = 0;
		builder.setTitle(ResourceManager.getString(R.string.alarm_title))
				.setSingleChoiceItems(alarmList, 0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mAlarmOption = which;
					}
				}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						createAlarm(mAlarmOption);
						// Coloured only when an alarm was set; none is once the start has passed.
						if (mEntity.hasAlarm())
							BitmapUtils.applyColor(v, ResourceManager.getColor(R.color.alarm_on));
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// dialog canceled
					}
				});

		builder.create();
		builder.show();
	}

	private Runnable showMessage(final String message) {
		return new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, message, android.widget.Toast.LENGTH_SHORT).show();
			}
		};
	}

	/**
	 * The option index matches the order of alarmList in showCreateDialog; the default branch is
	 * not reached from that dialog, which offers three items.
	 */
	private void createAlarm(int option) {
		Date alarmDay = new Date(mEntity.getStartDate());
		String subtitle = "";
		String label = "";

		if (alarmDay.after(new Date())) {
			switch (option) {
			case 0:
				subtitle = ResourceManager.getString(R.string.alarm_1_hour);
				// 3600000 ms is one hour, so a start of 10:00 rings at 09:00.
				alarmDay.setTime(alarmDay.getTime() - 3600000L);
				label = "1 hour";
				break;
			case 1:
				subtitle = ResourceManager.getString(R.string.alarm_15_minutes);
				// 900000 ms is fifteen minutes, so a start of 10:00 rings at 09:45.
				alarmDay.setTime(alarmDay.getTime() - 900000L);
				label = "15 minutes";
				break;
			case 2:
				subtitle = ResourceManager.getString(R.string.alarm_0_minutes);
				label = "In time";
				break;
			default:
				label = "something went wrong";
				break;
			}
			scheduleNotification(alarmDay, subtitle);
			Analytics.sendEvent(mScreenName, mEntity.getType(), "Alarm set", label);
		}
	}

	private void cancelAlarm(ImageView v) {
		Intent intent = new Intent(mContext, AlarmReceiver.class);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// With the same request code and an Intent to the same component, this matches the
		// PendingIntent made in scheduleNotification, since extras are not used in matching, so
		// cancel removes that alarm.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, (int) mEntity.getId(), intent, 0);

		am.cancel(sender);
		mDatabase.updateAlarmByEntityId(mEntity.getEntity(), mEntity.getId(), false);
		mEntity.setAlarm(false);
		v.setImageResource(R.drawable.icon_alarm);
		BitmapUtils.applyColor(v, AppgradeApplication.listSectionColor);
		// This event passes getEntity() as its category, while the "Alarm set" event passes
		// getType().
		Analytics.sendEvent(mScreenName, mEntity.getEntity(), "Alarm cancel", "Alarm cancel");
	}

	private void scheduleNotification(Date alarm, String subtitle) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(alarm);

		// The alarm flag is stored before the system alarm is set, so the OK button in
		// showCreateDialog sees hasAlarm() true and colours the icon.
		mDatabase.updateAlarmByEntityId(mEntity.getEntity(), mEntity.getId(), true);
		mEntity.setAlarm(true);

		Intent intent = new Intent(mContext, AlarmReceiver.class);
		// The alarm_message array has a fixed index order: name, subtitle, entity id as text,
		// entity kind and type.
		String[] texts = new String[5];

		texts[0] = mEntity.getName();
		texts[1] = subtitle;
		texts[2] = String.valueOf(mEntity.getId());
		texts[3] = mEntity.getEntity();
		texts[4] = mEntity.getType();

		intent.putExtra("alarm_message", texts);

		// FLAG_UPDATE_CURRENT puts this alarm's texts into a PendingIntent left from an earlier alarm.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, (int) mEntity.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

		// RTC_WAKEUP counts in wall-clock milliseconds and wakes the device when the alarm fires.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}

}
