/*
 * Lets the user write a timeline post with an optional picked image, and sends it in one or two
 * requests whose results come back as local broadcasts. send() checks the input and the
 * connection, shows a progress dialog, and then either posts the text directly or uploads the
 * bitmap. mUploadReceiver reacts to the upload result by posting the text with the returned URLs.
 * mPostReceiver closes the dialog and leaves the screen on success. Both receivers are registered
 * only between onStart and onStop.
 */
package net.lanranor.appgrade.entry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.CreateEntryCallback;
import net.lanranor.contentmanager.callback.post.UploadImageCallback;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.ImagePicker;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Form to post a text, with an optional photo, to the timeline. A photo is uploaded first and the
 * post then carries the returned image and thumbnail URLs.
 */
public class EntryPostFragment extends ContentFragment {

	/**
	 * Request code passed to startActivityForResult and checked in onActivityResult to recognise
	 * the picker's result.
	 */
	private static final int SELECT_IMAGE = 2388;

	private EditText mText;
	private ImageView mImagePreview;
	/**
	 * Picked image, or null for a text-only post. It is kept on the fragment rather than on the
	 * view, so onCreateView can restore the preview when the view is rebuilt.
	 */
	private Bitmap mImage;
	/**
	 * Null until the first send. Dismissed by either receiver on a result, or by onStop.
	 */
	private ProgressDialog mProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_entry_post, container, false);

		getBaseActivity().configureActionBar(ResourceManager.getString(R.string.timeline_post));
		getBaseActivity().setBannerBehavior(View.GONE);

		mText = (EditText) view.findViewById(R.id.entry_post_text);
		mImagePreview = (ImageView) view.findViewById(R.id.entry_post_image);
		// Restores the preview when the view is recreated after an image was already picked.
		if (mImage != null) {
			mImagePreview.setImageBitmap(mImage);
			mImagePreview.setVisibility(View.VISIBLE);
		}

		view.findViewById(R.id.entry_post_photo_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(ImagePicker.getPickImageIntent(getActivity()), SELECT_IMAGE);
			}
		});

		view.findViewById(R.id.entry_post_send_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or any result other than RESULT_OK, leaves the previously picked
		// image, if any, in place.
		if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
			mImage = ImagePicker.getImageFromResult(getActivity(), resultCode, data);
			// The preview is null if the result arrives before the view exists; the image is still
			// kept and onCreateView shows it.
			if (mImage != null && mImagePreview != null) {
				mImagePreview.setImageBitmap(mImage);
				mImagePreview.setVisibility(View.VISIBLE);
			}
		}
	}

	private void send() {
		// Trimmed, so whitespace-only text counts as empty: "  " with no image is rejected below.
		String text = mText.getText().toString().trim();

		// A post needs text or an image. An image alone is allowed and is posted with empty text.
		if (TextUtils.isEmpty(text) && mImage == null) {
			Toast.makeText(getActivity(), ResourceManager.getString(R.string.entry_post_empty), android.widget.Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Reachability.isConnected()) {
			Toast.makeText(getActivity(), ResourceManager.getString(R.string.no_connection_alt), android.widget.Toast.LENGTH_SHORT).show();
			return;
		}

		KeyboardResources.hideKeyboard(getActivity());
		// Indeterminate dialog that stays up until a result broadcast or onStop dismisses it.
		mProgress = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.entry_post_loading), true);

		if (mImage != null) {
			// The post is sent from mUploadReceiver once the image URLs are known.
			RequestsManager.uploadImage(mImage);
		} else {
			// Empty strings stand for a post with no image and no thumbnail.
			RequestsManager.postTimeline(text, "", "");
		}
	}

	private void finishWithError() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
		Toast.makeText(getActivity(), ResourceManager.getString(R.string.entry_post_error), android.widget.Toast.LENGTH_SHORT).show();
	}

	/**
	 * Takes the text from mText again, trimmed as in send(). Success without an image URL is
	 * treated as failure, and a missing thumbnail is sent as an empty string. On success the
	 * progress dialog stays up until mPostReceiver handles the post result.
	 */
	private final BroadcastReceiver mUploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String image = intent.getStringExtra("image");
			String thumbnail = intent.getStringExtra("thumbnail");
			if (intent.getBooleanExtra("success", false) && !TextUtils.isEmpty(image)) {
				RequestsManager.postTimeline(mText.getText().toString().trim(), image, thumbnail != null ? thumbnail : "");
			} else {
				finishWithError();
			}
		}
	};

	/**
	 * Ends both paths, the direct post and the post after an upload. On success it dismisses the
	 * dialog, confirms with a toast and pops this screen off the back stack.
	 */
	private final BroadcastReceiver mPostReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("success", false)) {
				if (mProgress != null) {
					mProgress.dismiss();
				}
				Toast.makeText(getActivity(), ResourceManager.getString(R.string.entry_post_sent), android.widget.Toast.LENGTH_SHORT).show();
				getFragmentManager().popBackStack();
			} else {
				finishWithError();
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so results reach the fragment only while it
		// is started.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUploadReceiver, new IntentFilter(UploadImageCallback.BROADCAST_UPLOAD_IMAGE));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPostReceiver, new IntentFilter(CreateEntryCallback.BROADCAST_ENTRY_POST));
	}

	@Override
	public void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUploadReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPostReceiver);
		// The receivers are gone after this, so a result that arrives later never dismisses the
		// dialog; it is closed here instead.
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}

	@Override
	protected String getPageName() {
		return "Timeline Post";
	}
}
