/*
 * Password recovery screen for one event. A click on the send button checks connectivity first and
 * then the email format, and only then shows a cancelable progress dialog and asks RequestsManager
 * to send the recovery. The result comes back as a local SEND_RECOVERY broadcast. The receiver
 * listening for it is registered in onStart and unregistered in onStop, so it is heard only while
 * the fragment is started. On receipt it dismisses the progress dialog, shows the sent message and
 * pops this screen off the back stack.
 */
package net.lanranor.appgrade.login;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;

public class FormRecoveryPasswordFragment extends ContentFragment {
	protected String mEventSlug;
	private ProgressDialog mDialog;
	/**
	 * Action name of the local broadcast that signals the recovery request has completed.
	 */
	public static final String SEND_RECOVERY = "SEND_RECOVERY";
	protected static final String EVENT_SLUG = "event_slug";
	private EditText mRecoverEditText;

	private String mScreenName = "ForgotPassword";

	/**
	 * Stores the slug in the arguments, which Android keeps when it recreates the fragment, so
	 * onCreate can read it back.
	 */
	public static FormRecoveryPasswordFragment newInstance(String eventSlug) {
		FormRecoveryPasswordFragment recoveryPasswordFragment = new FormRecoveryPasswordFragment();

		Bundle args = new Bundle();
		args.putString(EVENT_SLUG, eventSlug);
		recoveryPasswordFragment.setArguments(args);

		return recoveryPasswordFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		trackPage(mScreenName);
		// A missing argument falls back to the current event's slug.
		if(getArguments() != null && getArguments().containsKey(EVENT_SLUG)) {
			mEventSlug = getArguments().getString(EVENT_SLUG);
		} else {
			mEventSlug = AppgradeApplication.getCurrentEventSlug();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recover, container,
				false);
		((TextView) view.findViewById(R.id.forgot_password_title))
				.setText(ResourceManager.getString(R.string.forgot_password_title));

		((TextView) view.findViewById(R.id.forgot_password_description))
				.setText(ResourceManager.getString(R.string.forgot_password_description));
		((EditText) view.findViewById(R.id.emailEditText))
				.setHint(ResourceManager.getString(R.string.forgot_password_email_hint));

		((TextView) view.findViewById(R.id.recoverButton))
				.setText(ResourceManager.getString(R.string.forgot_password_send_button));
		mRecoverEditText = (EditText) view.findViewById(R.id.emailEditText);
		mRecoverEditText.setHint(ResourceManager.getString(R.string.forgot_password_email_hint));
		Button recoverButton = (Button) view.findViewById(R.id.recoverButton);
		recoverButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no connection, the email is not validated at all; an invalid address shows
				// its own dialog, and only a valid one is sent.
				if (!Reachability.isConnected()) {
					showNoConnectionDialog();
				} else if (EmailValidator.isInvalid(mRecoverEditText.getText()
						.toString()))
					showIncorrectMail();
				else
					sendRecovery();
			}
		});

		return view;
	}

	private void sendRecovery() {
		// ProgressDialog.show already displays an indeterminate dialog; making it cancelable lets
		// the user close it before any reply arrives.
		mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.forgot_password_loading), true);
		mDialog.show();
		mDialog.setCancelable(true);
		// No result is handled here; completion is reported only through the SEND_RECOVERY
		// broadcast.
		RequestsManager.sendPasswordRecovery(mRecoverEditText.getText()
				.toString(), mEventSlug);
	}

	private void showIncorrectMail() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(null)
				.setMessage(ResourceManager.getString(R.string.forgot_password_incorrect_mail))
				.setCancelable(true)
				.setNeutralButton(ResourceManager.getString(R.string.forgot_password_got_it),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		builder.show();
	}

	private void showSentMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(null)
				.setMessage(ResourceManager.getString(R.string.forgot_password_email_sent))
				.setCancelable(true)
				.setNeutralButton(ResourceManager.getString(R.string.forgot_password_got_it),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		builder.show();
	}

	/**
	 * Uses mDialog, so it relies on sendRecovery having run before the broadcast arrives.
	 */
	private BroadcastReceiver mSendRecoveryBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mDialog.dismiss();
			showSentMessage();
			// Leaves this screen after the sent message is shown, going back to the previous
			// back-stack entry.
			getFragmentManager().popBackStack();
		}
	};

	private void showNoConnectionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ResourceManager.getString(R.string.no_connection_alt))
				.setMessage(ResourceManager.getString(R.string.no_connection_message))
				.setCancelable(true)
				.setNeutralButton(ResourceManager.getString(R.string.forgot_password_got_it),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		builder.show();
	}

	@Override
	public void onStart() {

		// Registered on every start and paired with the unregister in onStop; a broadcast sent
		// while the fragment is stopped is not received.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mSendRecoveryBroadcastReceiver, new IntentFilter(SEND_RECOVERY));

		super.onStart();
	}

	@Override
	public void onPause() {
		// Hides the keyboard whenever the screen pauses, for example when leaving after the
		// broadcast or through back navigation.
		KeyboardResources.hideKeyboard(getActivity());
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregistered after super.onStop(), which ends listening for SEND_RECOVERY until the next
		// onStart.
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(mSendRecoveryBroadcastReceiver);
	}
}
