package net.lanranor.framework.app;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

/**
 * An activity with a content frame (R.id.content_frame) for the screens, an action bar in the
 * event colour, an optional bottom banner (R.id.banner) and a progress dialog.
 */
public class BaseActivity extends AppCompatActivity {

	private ProgressDialog mProgressDialog;

	/**
	 * Shows the fragment in the content frame; back returns to the screen before. null is ignored.
	 */
	public void switchContent(Fragment fragment) {
		if (fragment == null) {
			return;
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment)
				.addToBackStack(null)
				.commitAllowingStateLoss();
	}

	public void configureActionBar(String title) {
		configureActionBar(title, true);
	}

	/**
	 * showHome false hides the home/drawer button (the restricted-event forms).
	 */
	public void configureActionBar(String title, boolean showHome) {
		int mainColor = AppgradeApplication.mainColor;

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
			actionBar.setElevation(0);
			actionBar.setBackgroundDrawable(new ColorDrawable(mainColor));
			actionBar.setDisplayHomeAsUpEnabled(showHome);
			actionBar.setHomeButtonEnabled(showHome);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(mainColor);
			setTaskDescription(new ActivityManager.TaskDescription(ResourceManager.getString(R.string.app_name),
					BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), mainColor));
		}
	}

	/**
	 * View.VISIBLE shows the event's banner advertisement, when it has one; any other value hides
	 * it.
	 */
	public void setBannerBehavior(int visibility) {
		ImageView banner = (ImageView) findViewById(R.id.banner);
		if (banner == null) {
			return;
		}
		banner.setVisibility(View.GONE);
		if (visibility != View.VISIBLE) {
			return;
		}

		Cursor cursor = AppgradeDatabase.getInstance().retrieveAdvertisementsByType("banner");
		if (cursor.moveToFirst()) {
			String photo = cursor.getString(cursor.getColumnIndex("photo"));
			final String mode = cursor.getString(cursor.getColumnIndex("mode"));
			final String link = cursor.getString(cursor.getColumnIndex("link"));
			if (!TextUtils.isEmpty(photo)) {
				banner.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(photo, banner);
				banner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NavigationManager.open(BaseActivity.this, mode, link);
					}
				});
			}
		}
		cursor.close();
	}

	public void showProgressDialog(String message) {
		dismissProgressDialog();
		mProgressDialog = ProgressDialog.show(this, null, message, true);
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}

	/**
	 * Asks the screen in the content frame to reload its data.
	 */
	protected void updateContent() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (fragment instanceof ContentFragment && fragment.getView() != null) {
			((ContentFragment) fragment).update();
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();
	}
}
