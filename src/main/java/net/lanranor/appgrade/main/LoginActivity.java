package net.lanranor.appgrade.main;

import android.os.Bundle;
import android.view.MenuItem;

import net.lanranor.R;
import net.lanranor.appgrade.restricted.RestrictedFormLoginFragment;
import net.lanranor.framework.app.BaseActivity;

/**
 * The gate of a restricted event: login, then the profile form, then MainActivity (the forms move
 * on by themselves).
 */
public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, new RestrictedFormLoginFragment())
					.commit();
		}
	}

	/**
	 * The action bar's up button (shown by the forms opened from the login, e.g. password
	 * recovery) goes back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
