/*
 * Offline placeholder for a screen that needs the network. It shows a fixed message and a retry
 * button, with the title passed to newInstance in the action bar. On tap, if Reachability reports
 * a connection, it removes itself from the back stack when there is an entry to pop and asks
 * NavigationManager to open the stored mode and request type. Otherwise it only shows a short
 * toast.
 */
package net.lanranor.appgrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Shown instead of a screen that needs the network while offline. Retry opens that screen once
 * the device is online.
 */
public class TryConnectionFragment extends ContentFragment {

	private static final String TITLE = "title";
	private static final String MODE = "mode";
	private static final String REQUEST_TYPE = "request_type";

	/**
	 * All three values go into the arguments Bundle, so they outlive the fragment instance;
	 * onCreateView and the click handler read them back from there.
	 */
	public static TryConnectionFragment newInstance(String title, String mode, String requestType) {
		TryConnectionFragment fragment = new TryConnectionFragment();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		bundle.putString(MODE, mode);
		bundle.putString(REQUEST_TYPE, requestType);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getBaseActivity().configureActionBar(getArguments().getString(TITLE));

		View view = inflater.inflate(R.layout.try_connection, container, false);
		((TextView) view.findViewById(R.id.try_connection_message)).setText(ResourceManager.getString(R.string.no_connection_message));

		TextView retryButton = (TextView) view.findViewById(R.id.try_connection_button);
		retryButton.setText(ResourceManager.getString(R.string.shell_retry));
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Reachability.isConnected()) {
					// This screen makes way for the one it stands in for.
					if (getFragmentManager().getBackStackEntryCount() > 0) {
						getFragmentManager().popBackStack();
					}
					// The mode and request type go back to NavigationManager exactly as they were
					// given, so retry opens the same target that sent the user here.
					NavigationManager.open(getBaseActivity(), getArguments().getString(MODE), getArguments().getString(REQUEST_TYPE));
				} else {
					// Still offline: the screen stays where it is and only the toast tells the
					// user.
					Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), android.widget.Toast.LENGTH_SHORT).show();
				}
			}
		});

		return view;
	}
}
