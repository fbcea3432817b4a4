/*
 * Shows one mail item of type message, meeting, meeting_response or appointment, loaded by the id
 * in its arguments. onCreate loads the mail and attaches the other party as its person.
 * onCreateView builds the header, an information card and a content card. The action buttons
 * depend on type, status, direction and start time. It also marks unread incoming mail as read.
 * Deleting an appointment goes from a confirmation dialog to a progress dialog to
 * RequestsManager.deleteAppointment. The result comes back as a local broadcast, which is only
 * received between onStart and onStop. On success a toast is shown and the back stack is popped.
 */
package net.lanranor.appgrade.mail;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ongoing.AlarmOnClickListener;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Mail;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

public class MailDetailFragment extends DetailFragment {

	/**
	 * Argument key that newInstance writes and onCreate reads.
	 */
	private static final String MAIL_ID = "mailId";

	/**
	 * The extra key and the action listened for by mDeleteAppointmentBroadcastReceiver. The intent
	 * must carry this boolean under DELETE_APPOINTMENT_STATUS.
	 */
	public static final String DELETE_APPOINTMENT_STATUS = "delete_appointment_status";
	public static final String DELETE_APPOINTMENT_BROADCAST = "delete_appointment_broadcast";

	private final Handler mHandler = new Handler();
	/**
	 * Set when the delete request starts, and dismissed by the delete broadcast receiver, which
	 * assumes it was set.
	 */
	private ProgressDialog mDialog;

	private Mail mMail;
	private String mScreenName;

	/**
	 * The id goes into the fragment arguments rather than a field, so onCreate can read it when
	 * the fragment is created.
	 */
	public static MailDetailFragment newInstance(long id) {
		MailDetailFragment mailDetailFragment = new MailDetailFragment();

		Bundle args = new Bundle();
		args.putLong(MAIL_ID, id);
		mailDetailFragment.setArguments(args);

		return mailDetailFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMail = Mail.retrieveData(getArguments().getLong(MAIL_ID));
		// The attached person is always the other side: the recipient when the current participant
		// sent the mail, otherwise the sender.
		if(isSender()){
			mMail.setPerson(Person.retrieveSimpleData(mMail.getTo()));
		} else {
			mMail.setPerson(Person.retrieveSimpleData(mMail.getFrom()));
		}

		// Capitalises the first letter of the type, so "meeting" gives "Meeting" and the screen
		// name "Meeting Detail". The type must be non-empty, because charAt(0) is called.
		mModuleType = Character.toUpperCase(mMail.getType().charAt(0)) + mMail.getType().substring(1);
		mScreenName = mModuleType + " Detail";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		setHasOptionsMenu(true);

		getBaseActivity().configureActionBar(ResourceManager.getString(mMail.getType()));

		View view = inflater.inflate(R.layout.fragment_entity_detail, container, false);

		view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);

		mLinearLayoutInformation = (LinearLayout)view.findViewById(R.id.linearLayoutInformation);

		configHeader(view);

		addInformationCard();

		addContentCard();

		// Only received mail with a zero read date is marked, so opening sent mail never marks
		// anything.
		if(!isRead() && !isSender()){
			markMailAsRead();
		}

		return view;
	}

	/**
	 * The button status codes match the status checks below: accept sends 1 (confirmed) and
	 * decline sends 2 (declined).
	 */
	private void configReplyMeetingButtons(View cardViewFull) {
		TextView declineButton = (TextView) cardViewFull.findViewById(R.id.declineButton);
		declineButton.setVisibility(View.VISIBLE);
		declineButton.setOnClickListener(new ReplyMeetingClickListener(2));

		TextView acceptButton = (TextView) cardViewFull.findViewById(R.id.acceptButton);
		acceptButton.setVisibility(View.VISIBLE);
		acceptButton.setOnClickListener(new ReplyMeetingClickListener(1));
	}

	private void configCancelMeetingButton(LinearLayout cardViewFull) {
		TextView cancelButtonMessage = (TextView) cardViewFull.findViewById(R.id.cancelButton);
		cancelButtonMessage.setVisibility(View.VISIBLE);
		cancelButtonMessage.setText(ResourceManager.getString(R.string.meeting_cancel));

		// Status 3 is the value isCancelled checks for.
		cancelButtonMessage.setOnClickListener(new ReplyMeetingClickListener(3));
	}

	private void configReplyMessageButton(LinearLayout cardViewFull) {
		TextView replyButton = (TextView) cardViewFull.findViewById(R.id.replyButton);
		replyButton.setVisibility(View.VISIBLE);
		replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.sendOpenDataEvent(mScreenName, mMail.getType(), "New Mail");
				// The reply goes to the original sender and carries over the mail's id, name,
				// info, type and current status.
				getBaseActivity().switchContent(NewMailFragment.newInstance(mMail.getFrom(), mMail.getId(), mMail.getName(), mMail.getInfo(), mMail.getType(), mMail.getStatus()));
			}
		});
	}

	private void configCancelAppointmentButton(LinearLayout cardViewFull) {
		TextView cancelButtonMessage = (TextView) cardViewFull.findViewById(R.id.cancelButton);
		cancelButtonMessage.setVisibility(View.VISIBLE);
		cancelButtonMessage.setText(ResourceManager.getString(R.string.appointment_delete));
		cancelButtonMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked before the confirmation dialog, so the user is never
				// asked to confirm a delete that cannot be sent.
				if(!Reachability.isConnected()){
					showNoConnectionDialog();
				}else{
					showConfirmCancelDialog();
				}
			}

			public void showNoConnectionDialog() {

				Analytics.sendClickEvent(mScreenName, mScreenName, "send error: no connection");

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title))
						.setMessage(ResourceManager.getString(R.string.mail_send_no_connection))
						.setCancelable(true)
						.setNeutralButton(ResourceManager.getString(R.string.mail_got_it),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
				builder.show();
			}

			private void showConfirmCancelDialog() {
				new AlertDialog.Builder(getActivity())
						.setTitle(ResourceManager.getString(R.string.appointment_delete_title))
						.setMessage(ResourceManager.getString(R.string.appointment_delete_confirmation))
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Analytics.sendOpenDataEvent(mScreenName, mMail.getType(), "Delete Appointment");
								showSendingProgressDialog();
								// The outcome is not returned here. The progress dialog stays open
								// until mDeleteAppointmentBroadcastReceiver handles the delete
								// broadcast.
								RequestsManager.deleteAppointment(mMail.getId());
							}
						})
						.setNegativeButton(android.R.string.no, null)
						.show();
			}

			private void showSendingProgressDialog() {
				mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.appointment_remove), true);
				mDialog.show();
			}
		});

	}

	/**
	 * The request to the server is sent and the local database row is updated, so the list shows
	 * the mail as read without waiting for a sync.
	 */
	private void markMailAsRead() {
		RequestsManager.markMailAsRead(mMail.getId());
		AppgradeDatabase.getInstance().readMail(mMail.getId());
	}

	private void addInformationCard(){
		// The card is added only if at least one of these holds: a non-zero start date, a
		// non-empty location, or a non-zero person id. Appointments never get the person row.
		if(mMail.getStartDate() != 0 || !TextUtils.isEmpty(mMail.getLocal()) || mMail.getPerson().getId() != 0) {

			LinearLayout linearLayout = addCard(ResourceManager.getString(R.string.section_info));
			if(!isAppointment() && mMail.getPerson() != null){
				addPersonView(linearLayout);
			}

			if(mMail.getStartDate() != 0){
				addAlarmCustomView(linearLayout);
			}

			if(!TextUtils.isEmpty(mMail.getLocal())){
				addLocalView(linearLayout);
			}
		}
	}

	/**
	 * Maps status 0 to pending, 1 to confirmed, 2 to declined and 3 to cancelled. Any other status
	 * leaves resource at 0.
	 */
	private String getStatus(){

		int resource = 0;

		if(isConfirmed()){
			resource = R.string.meeting_status_confirmed;
		}else if(isDeclined()){
			resource = R.string.meeting_status_declined;
		}else if(isPending()){
			resource = R.string.meeting_status_pending;
		}else if(isCancelled()){
			resource = R.string.meeting_status_cancelled;
		}

		return ResourceManager.getString(resource);
	}

	private void addLocalView(LinearLayout linearLayout) {
		addSimpleTextView(linearLayout, ResourceManager.getString(R.string.detail_title_local), mMail.getLocal());
	}

	private void addPersonView(LinearLayout linearLayout) {
		addCell(linearLayout, mMail.getPerson().getName(), mMail.getPerson().getCompanyName(), "participant", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics.sendOpenDataEvent(mScreenName, mMail.getType(), "Participant");
						NavigationManager.open(getBaseActivity(), "person", mMail.getPerson().getId());
					}
				}
		);
	}

	private void configHeader(View view) {
		TextView textViewName = (TextView) view.findViewById(R.id.textViewTitle);
		textViewName.setText(mMail.getName());

		TextView textViewSubtitle = (TextView) view.findViewById(R.id.textViewSubtitle);
		// The created date is in seconds and is scaled to milliseconds. The 1000L keeps the
		// product in long arithmetic, so a value such as 1,500,000,000 becomes 1,500,000,000,000
		// without int overflow.
		textViewSubtitle.setText(formatDate(mMail.getCreatedDate() * 1000L));
	}

	private String formatDate(long createdDate) {
		SimpleDateFormat formatter = new SimpleDateFormat(ResourceManager.getString(R.string.complete_date_format), Locale.getDefault());
		// DateFormat.format(Object) treats the boxed Long as epoch milliseconds.
		return DateFormatter.correctTime(formatter.format(createdDate));
	}

	private void addContentCard(){
		LinearLayout cardViewFull = addCardButton();

		LinearLayout cardViewContent = (LinearLayout) cardViewFull.findViewById(R.id.card_content);

		// Meetings and meeting responses show their status text above the info. Other types show
		// the info alone. Empty info adds nothing.
		if(!TextUtils.isEmpty(mMail.getInfo())) {

			if(!isMeeting() && !isMeetingResponse()){
				addSimpleTextView(cardViewContent, mMail.getInfo());
			}else{
				addText(cardViewContent, getStatus(), mMail.getInfo());
			}
		}

		// Each type gets at most one set of buttons. Appointments get delete. Received messages
		// get reply. Future meetings get accept/decline if they are pending and received,
		// otherwise cancel unless already cancelled. Past meetings and meeting responses get none.
		if(isAppointment()){
			configCancelAppointmentButton(cardViewFull);
		}else if(isMessage() && isReceiver()){
			configReplyMessageButton(cardViewFull);
		}else if(isMeeting() && isFuture()){
			if(isPending() && isReceiver()){
				configReplyMeetingButtons(cardViewFull);
			}else{
				if(!isCancelled()){
					configCancelMeetingButton(cardViewFull);
				}
			}
		}
	}

	private void addAlarmCustomView(LinearLayout linearLayout){
		AlarmOnClickListener alarm = new AlarmOnClickListener(getActivity(), mMail, mScreenName);

		addAlarmView(linearLayout, mMail.getStartDate(), mMail.getEndDate(), mMail.hasAlarm(), alarm);
	}

	private boolean isFuture() {
		// The start date is compared directly with the current time in milliseconds, so it is
		// treated as milliseconds, unlike the created date in seconds.
		return mMail.getStartDate() > Calendar.getInstance().getTimeInMillis();
	}

	private boolean isMeeting(){
		return mMail.getType().equals("meeting");
	}

	private boolean isMeetingResponse(){
		return mMail.getType().equals("meeting_response");
	}

	private boolean isAppointment(){
		return mMail.getType().equals("appointment");
	}

	private boolean isMessage(){
		return mMail.getType().equals("message");
	}

	private boolean isPending(){
		return mMail.getStatus() == 0;
	}

	private boolean isConfirmed() {
		return mMail.getStatus() == 1;
	}

	private boolean isCancelled() {
		return mMail.getStatus() == 3;
	}

	private boolean isDeclined() {
		return mMail.getStatus() == 2;
	}

	/**
	 * A read date of 0 means the mail is unread.
	 */
	private boolean isRead(){
		return mMail.getReadDate() != 0;
	}

	private boolean isSender(){
		return mMail.getFrom() == User.getParticipantId();
	}

	private boolean isReceiver(){
		return mMail.getTo() == User.getParticipantId();
	}

	@Override
	protected String getPageName() {
		return mScreenName;
	}

	/**
	 * Carries the chosen reply status (1 accept, 2 decline, 3 cancel) into the new mail screen
	 * instead of the mail's current status.
	 */
	private class ReplyMeetingClickListener implements View.OnClickListener {

		int mStatus;

		public ReplyMeetingClickListener(int status) {
			this.mStatus = status;
		}

		@Override
		public void onClick(View v) {
			Analytics.sendClickEvent(mScreenName, mModuleType, "reply meeting - " + mStatus);

			// The new mail is addressed to whichever side is not the current participant.
			long contactId = (isSender()) ? mMail.getTo() : mMail.getFrom();

			getBaseActivity().switchContent(
					NewMailFragment.newInstance(contactId, mMail.getId(), mMail.getName(), mMail.getInfo(), mMail.getType(), mStatus)
			);
		}
	}

	private void showAppointmentNotCancelledError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ResourceManager.getString(R.string.mail_send_error_title))
				.setMessage(ResourceManager.getString(R.string.appointment_cancelled_error))
				.setCancelable(true)
				.setNeutralButton(ResourceManager.getString(R.string.mail_got_it),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		builder.show();
	}

	private BroadcastReceiver mDeleteAppointmentBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The progress dialog is dismissed first, so that it closes on both success and
			// failure.
			mDialog.dismiss();
			boolean status = intent.getExtras().getBoolean(DELETE_APPOINTMENT_STATUS);
			if(status){
				if (mHandler != null) {
					mHandler.post(showMessage(ResourceManager.getString(R.string.appointment_cancelled)));
				}

				// After a successful delete the detail screen is removed, because the appointment
				// it shows no longer exists.
				getActivity().getSupportFragmentManager().popBackStack();
			}else{
				showAppointmentNotCancelledError();
			}
		}
	};
		@Override
		public void onStart() {
			// Registered here and unregistered in onStop, so a delete result that arrives while
			// the fragment is stopped is not handled.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDeleteAppointmentBroadcastReceiver,
					new IntentFilter(DELETE_APPOINTMENT_BROADCAST));
			super.onStart();
		}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDeleteAppointmentBroadcastReceiver);
		super.onStop();
	}

	/**
	 * getActivity() is evaluated when the runnable runs, not when it is built.
	 */
	private Runnable showMessage(final String message) {
		return new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), message, android.widget.Toast.LENGTH_LONG).show();
			}
		};
	}
}
