/*
 * Builds a feedback form inside the shared detail layout and sends it through RequestsManager,
 * with the outcome delivered by local broadcast. newInstance stores the request type in the
 * arguments and onCreate reads it back. onCreateView builds one card of three EditTexts plus a
 * send button. send() validates the form, posts a CreateFeedback and saves the name and e-mail to
 * the event's preferences file. mResultReceiver, registered between onStart and onStop, dismisses
 * the progress dialog and either leaves the screen or shows an error.
 */
package net.lanranor.appgrade.feedback;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.CreateFeedbackCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateFeedback;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Person;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Feedback form: name and e-mail (kept in the event preferences, else taken from the user's
 * profile) and a message, sent as a CreateFeedback whose type (and name) is the menu's request type.
 */
public class FeedbackFragment extends DetailFragment {

	/**
	 * Argument key under which newInstance stores the request type.
	 */
	private static final String TYPE = "type";

	/**
	 * May be null when no arguments were set. The title then falls back to the "feedback" key, but
	 * the feedback is still sent with a null type and name.
	 */
	private String mType;
	private EditText mUserName;
	private EditText mUserMail;
	private EditText mInfo;
	/**
	 * Shown by send() and dismissed by mResultReceiver on either outcome.
	 */
	private ProgressDialog mDialog;

	public static FeedbackFragment newInstance(String requestType) {
		FeedbackFragment fragment = new FeedbackFragment();
		Bundle args = new Bundle();
		args.putString(TYPE, requestType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Guards against a fragment created without newInstance, which has no arguments bundle.
		mType = getArguments() != null ? getArguments().getString(TYPE) : null;
		mModuleType = "Feedback";
		mScreenName = "Feedback";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		String title = ResourceManager.getTitle(mType != null ? mType : "feedback");
		getBaseActivity().configureActionBar(title);

		View view = inflater.inflate(R.layout.fragment_entity_detail, container, false);
		view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
		view.findViewById(R.id.imageCirclePhoto).setVisibility(View.GONE);
		view.findViewById(R.id.textViewSubtitle).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.textViewTitle)).setText(title);
		mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

		// Saved values come first, and the profile only fills a field whose saved value is missing
		// or empty. A name saved by an earlier send therefore wins over the profile name.
		SharedPreferences preferences = getPreferences();
		Person me = Person.retrieveMyData();

		LinearLayout card = addCard();
		mUserName = addEditText(card, R.string.sb_feedback_name_hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
				preferences.getString("feedback_user_name", ""), me.getName());
		mUserMail = addEditText(card, R.string.sb_feedback_mail_hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				preferences.getString("feedback_user_mail", ""), me.getMail());
		// The message has no saved value and no fallback, so it always starts blank.
		mInfo = addEditText(card, R.string.sb_feedback_info_hint,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, "", null);
		mInfo.setMinLines(5);

		addButton(card, R.drawable.icon_mail, R.color.main_bar_color, ResourceManager.getString(R.string.sb_send), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardResources.hideKeyboard(getActivity());
				send();
			}
		});
		return view;
	}

	/**
	 * Puts value in the field unless it is null or empty. In that case fallback is used, and a
	 * null fallback leaves the field blank.
	 */
	private EditText addEditText(LinearLayout card, int hint, int inputType, String value, String fallback) {
		EditText editText = new EditText(getActivity());
		editText.setHint(ResourceManager.getString(hint));
		editText.setInputType(inputType);
		editText.setText(TextUtils.isEmpty(value) ? fallback : value);
		card.addView(editText);
		return editText;
	}

	/**
	 * One preferences file per event, named by the current event slug, so saved contact details do
	 * not carry over between events.
	 */
	private SharedPreferences getPreferences() {
		return AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);
	}

	private void send() {
		// Only the message is required, and whitespace-only counts as empty. Name and e-mail may
		// be left blank.
		if (TextUtils.isEmpty(mInfo.getText().toString().trim())) {
			showDialog(null, ResourceManager.getString(R.string.login_warning_empty));
			return;
		}
		if (!Reachability.isConnected()) {
			showDialog(ResourceManager.getString(R.string.login_error_bad_connection_title), ResourceManager.getString(R.string.no_connection_message));
			return;
		}
		Analytics.sendClickEvent(mScreenName, mModuleType, "Send");
		mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.sb_sending), true);

		// Both type and name carry the request type. The message is sent untrimmed.
		CreateFeedback feedback = new CreateFeedback();
		feedback.type = mType;
		feedback.name = mType;
		feedback.info = mInfo.getText().toString();
		feedback.user_name = mUserName.getText().toString();
		feedback.user_mail = mUserMail.getText().toString();
		RequestsManager.createFeedback(feedback);

		// Saved as soon as the request is made, before its result is known, so the fields are
		// prefilled next time whatever the outcome. commit() writes synchronously.
		getPreferences().edit()
				.putBoolean("feedback_saved", true)
				.putString("feedback_user_name", feedback.user_name)
				.putString("feedback_user_mail", feedback.user_mail)
				.commit();
	}

	/**
	 * Result of the post: on success a thank-you toast and back; on failure the form stays.
	 */
	private final BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dismissed on both outcomes, so the form is usable again after a failure.
			if (mDialog != null) {
				mDialog.dismiss();
			}
			if (intent.getBooleanExtra("success", false)) {
				Toast.makeText(getActivity(), ResourceManager.getString(R.string.sb_feedback_sent), android.widget.Toast.LENGTH_SHORT).show();
				getActivity().getSupportFragmentManager().popBackStack();
			} else {
				showDialog(ResourceManager.getString(R.string.mail_send_error_title), ResourceManager.getString(R.string.sb_mail_send_error));
			}
		}
	};

	@Override
	public void onStart() {
		// A result broadcast while the fragment is stopped is not received here.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mResultReceiver, new IntentFilter(CreateFeedbackCallback.BROADCAST_FEEDBACK_SEND));
		super.onStart();
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mResultReceiver);
		super.onStop();
	}

	/**
	 * title may be null for a message-only dialog, as with the empty-message warning.
	 */
	private void showDialog(String title, String message) {
		new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
				.setNeutralButton(android.R.string.ok, null).show();
	}

	@Override
	protected String getPageName() {
		// The value set in onCreate, "Feedback".
		return mScreenName;
	}
}
