/*
 * Builds one compose screen whose shape depends on its arguments. type picks the request, to picks
 * the recipient, parent marks a reply, and start/end add a time slot. Every newInstance overload
 * funnels into the private one that writes all the arguments, and onCreate copies them into
 * fields. onCreateView uses isAnswer() to choose between a message-only meeting answer and the
 * full form. send() validates, shows a progress dialog and sends either a MeetingResponse or a
 * CreateMail to one of four RequestsManager calls. mResultReceiver handles both the mail and the
 * meeting-reply broadcasts while the fragment is started.
 */
package net.lanranor.appgrade.mail;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.CreateMailCallback;
import net.lanranor.contentmanager.callback.post.ReplyMeetingCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Writes a message, a meeting request or an appointment, or answers a meeting (status 1 accept,
 * 2 decline, 3 cancel). A reply to a message quotes it and links it through parent.
 */
public class NewMailFragment extends DetailFragment {

	/**
	 * Argument keys, one for each value the private newInstance writes.
	 */
	private static final String TO = "to";
	private static final String TYPE = "type";
	private static final String PARENT = "parent";
	private static final String NAME = "name";
	private static final String INFO = "info";
	private static final String STATUS = "status";
	private static final String START = "start";
	private static final String END = "end";

	/**
	 * Recipient participant id. 0 means no recipient, as for an appointment, and hides the
	 * recipient cell.
	 */
	private long mTo;
	private String mType;
	/**
	 * Id of the mail being answered, or 0 for a new mail.
	 */
	private long mParent;
	/**
	 * Subject and body of the parent mail, used for the title, the reply subject and the quote.
	 */
	private String mParentName;
	private String mParentInfo;
	/** The answer's status when replying to a meeting; a message reply passes the message's status. */
	private int mStatus;
	/** Milliseconds; 0 when not set. */
	private long mStart;
	/**
	 * End of the slot in milliseconds. It is only shown when mStart is set.
	 */
	private long mEnd;

	/**
	 * Null for a meeting answer, which has no subject field.
	 */
	private EditText mSubject;
	/**
	 * Place field, created only when a time slot is set; null otherwise.
	 */
	private EditText mLocal;
	private EditText mMessage;
	private ProgressDialog mDialog;

	public static NewMailFragment newInstance(long toParticipantId, String type) {
		// New mail without parent or slot. Status -1 is not sent, because a new mail is sent with
		// status 0.
		return newInstance(toParticipantId, 0, null, null, type, -1, 0, 0);
	}

	/**
	 * Reply form: mailId becomes the parent. With type "meeting" this makes an answer that carries
	 * status.
	 */
	public static NewMailFragment newInstance(long contactId, long mailId, String name, String info, String type, int status) {
		return newInstance(contactId, mailId, name, info, type, status, 0, 0);
	}

	/**
	 * A meeting request (to a participant) or an appointment (to 0) for a time slot in ms.
	 */
	public static NewMailFragment newInstance(long toParticipantId, String type, long start, long end) {
		return newInstance(toParticipantId, 0, null, null, type, -1, start, end);
	}

	/**
	 * Writes every key, so onCreate can read each one without checking for it.
	 */
	private static NewMailFragment newInstance(long to, long parent, String name, String info, String type, int status, long start, long end) {
		NewMailFragment fragment = new NewMailFragment();
		Bundle args = new Bundle();
		args.putLong(TO, to);
		args.putLong(PARENT, parent);
		args.putString(NAME, name);
		args.putString(INFO, info);
		args.putString(TYPE, type);
		args.putInt(STATUS, status);
		args.putLong(START, start);
		args.putLong(END, end);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		mTo = args.getLong(TO);
		mParent = args.getLong(PARENT);
		mParentName = args.getString(NAME);
		mParentInfo = args.getString(INFO);
		mType = args.getString(TYPE);
		mStatus = args.getInt(STATUS);
		mStart = args.getLong(START);
		mEnd = args.getLong(END);
		mModuleType = mType;
		// Type and screen name are used by the analytics click events in send().
		mScreenName = "New Mail - " + mType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		// The type string doubles as the string resource key for the title.
		getBaseActivity().configureActionBar(ResourceManager.getString(mType));

		View view = inflater.inflate(R.layout.fragment_entity_detail, container, false);
		view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
		view.findViewById(R.id.imageCirclePhoto).setVisibility(View.GONE);
		mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

		((TextView) view.findViewById(R.id.textViewTitle)).setText(isAnswer() ? mParentName : ResourceManager.getString(mType));
		TextView subtitle = (TextView) view.findViewById(R.id.textViewSubtitle);
		// For an answer, the subtitle shows the chosen status: status 2 shows the declined label.
		subtitle.setText(isAnswer() ? statusLabel() : "");

		addInformationCard();
		addFormCard();
		return view;
	}

	private void addInformationCard() {
		LinearLayout card = addCard(ResourceManager.getString(R.string.section_info));
		if (mTo != 0) {
			// Looked up only for a non-zero recipient. A tap on the cell opens that person.
			final Person person = Person.retrieveSimpleData(mTo);
			addCell(card, ResourceManager.getString(R.string.sb_mail_to), person.getName(), "participant", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NavigationManager.open(getBaseActivity(), "person", mTo);
				}
			});
		}
		if (mStart != 0) {
			SimpleDateFormat day = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
			SimpleDateFormat hour = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());
			// Shows the start day, then the start hour, the attraction_hour string and the end
			// hour. The end is formatted as a time only.
			addText(card, day.format(mStart), hour.format(mStart) + " " + ResourceManager.getString(R.string.attraction_hour) + " " + hour.format(mEnd));
		}
		if (isAnswer()) {
			// A meeting answer shows the original meeting's text above the reply field.
			addSimpleTextView(card, mParentInfo);
		}
	}

	private void addFormCard() {
		LinearLayout card = addCard();
		// A meeting answer only carries a text; everything else has a subject.
		if (!isAnswer()) {
			mSubject = addEditText(card, R.string.sb_mail_subject_hint, false);
			// Reply subject is the reply prefix resource followed by the parent's subject.
			if (mParent != 0 && mParentName != null) {
				mSubject.setText(ResourceManager.getString(R.string.sb_mail_reply_prefix) + mParentName);
			}
		}
		if (mStart != 0) {
			mLocal = addEditText(card, R.string.sb_mail_local_hint, false);
		}
		mMessage = addEditText(card, R.string.sb_mail_message_hint, true);
		if (mParent != 0 && !isAnswer() && mParentInfo != null) {
			// Quotes each line of the parent with "> " after two blank lines: "a\nb" becomes
			// "\n\n> a\n> b".
			mMessage.setText("\n\n> " + mParentInfo.replace("\n", "\n> "));
		}

		addButton(card, R.drawable.icon_mail, R.color.main_bar_color, ResourceManager.getString(R.string.sb_send), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardResources.hideKeyboard(getActivity());
				send();
			}
		});
	}

	/**
	 * Single-line fields keep EditText's default input type. multiLine enables line breaks and
	 * sentence capitalisation, with at least four lines.
	 */
	private EditText addEditText(LinearLayout card, int hint, boolean multiLine) {
		EditText editText = new EditText(getActivity());
		editText.setHint(ResourceManager.getString(hint));
		if (multiLine) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			editText.setMinLines(4);
		}
		card.addView(editText);
		return editText;
	}

	private void send() {
		// Only the message is required, in every mode. Whitespace-only counts as empty.
		if (mMessage.getText().toString().trim().isEmpty()) {
			showDialog(ResourceManager.getString(R.string.mail_send_error_title), ResourceManager.getString(R.string.login_warning_empty));
			return;
		}
		if (!Reachability.isConnected()) {
			Analytics.sendClickEvent(mScreenName, mModuleType, "send error: no connection");
			showDialog(ResourceManager.getString(R.string.login_error_bad_connection_title), ResourceManager.getString(R.string.mail_send_no_connection));
			return;
		}
		Analytics.sendClickEvent(mScreenName, mModuleType, "send");
		mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.sb_sending), true);

		// Answers go to replyMeeting and return early, since this mode has no subject field to
		// read.
		if (isAnswer()) {
			MeetingResponse response = new MeetingResponse();
			response.parent = mParent;
			response.from_person = User.getParticipantId();
			response.to_person = mTo;
			response.status = mStatus;
			response.info = mMessage.getText().toString();
			RequestsManager.replyMeeting(response);
			return;
		}

		CreateMail mail = new CreateMail();
		mail.type = mType;
		mail.name = mSubject.getText().toString();
		mail.info = mMessage.getText().toString();
		// Null when there is no slot, so messages carry no place.
		mail.local = mLocal != null ? mLocal.getText().toString() : null;
		mail.from_person = User.getParticipantId();
		mail.to_person = mTo;
		mail.parent = mParent;
		// Milliseconds to seconds for the request: 90000 becomes 90, and an unset 0 stays 0.
		mail.startdate = mStart / 1000;
		mail.enddate = mEnd / 1000;
		// A new mail always starts at status 0, the value the list shows as pending.
		mail.status = 0;

		// Dispatch by type. Any type other than meeting or appointment is sent as a message.
		if ("meeting".equals(mType)) {
			RequestsManager.sendMeeting(mail);
		} else if ("appointment".equals(mType)) {
			RequestsManager.createAppointment(mail);
		} else {
			RequestsManager.sendMessage(mail);
		}
	}

	/**
	 * An answer to an existing meeting; a new meeting request has no parent.
	 */
	private boolean isAnswer() {
		return "meeting".equals(mType) && mParent != 0;
	}

	/**
	 * Maps 1, 2 and 3 to confirmed, declined and cancelled. Any other value, including the -1 of a
	 * new mail, shows pending.
	 */
	private String statusLabel() {
		switch (mStatus) {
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

	private void showDialog(String title, String message) {
		new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
				.setNeutralButton(ResourceManager.getString(R.string.mail_got_it), null).show();
	}

	/**
	 * Result of the send from the mail callbacks. On success: toast and back to the previous
	 * screen (for a meeting answer, the screen before the meeting). On failure the form stays.
	 */
	private final BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dismissed on both outcomes, so the form is usable again after a failure.
			if (mDialog != null) {
				mDialog.dismiss();
			}
			if (intent.getBooleanExtra("success", false)) {
				Toast.makeText(getActivity(), ResourceManager.getString(R.string.sb_mail_send_success), android.widget.Toast.LENGTH_SHORT).show();
				getActivity().getSupportFragmentManager().popBackStack();
				if (isAnswer()) {
					// the meeting's detail under this screen still shows the old status
					getActivity().getSupportFragmentManager().popBackStack();
				}
			} else {
				showDialog(ResourceManager.getString(R.string.mail_send_error_title), ResourceManager.getString(R.string.sb_mail_send_error));
			}
		}
	};

	@Override
	public void onStart() {
		// One filter for both actions, because this screen sends either a mail or a meeting reply
		// and the receiver handles their results the same way.
		IntentFilter filter = new IntentFilter(CreateMailCallback.BROADCAST_MAIL_SEND);
		filter.addAction(ReplyMeetingCallback.BROADCAST_MEETING_REPLY);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mResultReceiver, filter);
		super.onStart();
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mResultReceiver);
		super.onStop();
	}

	@Override
	protected String getPageName() {
		// Returns the name built in onCreate from the type.
		return mScreenName;
	}
}
