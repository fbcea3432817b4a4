/*
 * Fallback screen showing the app name as its title and one fixed message. It takes no arguments
 * and reads no data, so every unknown section gets the same view.
 */
package net.lanranor.appgrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.ResourceManager;

/**
 * Shown for a menu section this version of the app does not know.
 */
public class UnknownEntityFragment extends ContentFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getBaseActivity().configureActionBar(ResourceManager.getString(R.string.app_name));

		// Inflated with attachToRoot false; the fragment framework adds the returned view to the
		// container.
		View view = inflater.inflate(R.layout.unknown_entity, container, false);
		((TextView) view.findViewById(R.id.unknown_entity_message)).setText(ResourceManager.getString(R.string.shell_unknown_entity));
		return view;
	}
}
