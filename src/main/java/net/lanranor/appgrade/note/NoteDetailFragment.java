package net.lanranor.appgrade.note;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Entity;
import net.lanranor.model.Note;
import net.lanranor.model.User;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ImagePicker;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Shows, writes and deletes one note: its text, photos and linked entities. A note is saved
 * locally first and then sent to the server when the user is logged in. A new note can come
 * linked to an entity (mode + id), e.g. the company it was written from.
 */
public class NoteDetailFragment extends DetailFragment {

	private static final String NOTE_ID = "noteId";
	private static final String MODE = "mode";
	private static final String ASSOC_ID = "assocId";
	private static final int SELECT_IMAGE = 2388;

	private Note mNote;
	private EditText mInfo;
	private LinearLayout mPhotoCard;

	public static NoteDetailFragment newInstance(long noteId) {
		NoteDetailFragment fragment = new NoteDetailFragment();
		Bundle args = new Bundle();
		args.putLong(NOTE_ID, noteId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * A new note linked to the entity mode/assocId.
	 */
	public static NoteDetailFragment newInstance(String mode, long assocId) {
		NoteDetailFragment fragment = newInstance(0);
		fragment.getArguments().putString(MODE, mode);
		fragment.getArguments().putLong(ASSOC_ID, assocId);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNote = Note.retrieveNoteDetail(getArguments().getLong(NOTE_ID));
		if (getArguments().containsKey(MODE)) {
			mNote.addAssoc(getArguments().getString(MODE), getArguments().getLong(ASSOC_ID));
		}
		mModuleType = "Note";
		mScreenName = "Note Detail";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		getBaseActivity().configureActionBar(ResourceManager.getTitle(R.string.note));

		View view = inflater.inflate(R.layout.fragment_entity_detail, container, false);
		view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
		view.findViewById(R.id.imageCirclePhoto).setVisibility(View.GONE);
		mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

		((TextView) view.findViewById(R.id.textViewTitle)).setText(ResourceManager.getString(mNote.getId() == 0 ? R.string.sb_note_new : R.string.note));
		TextView subtitle = (TextView) view.findViewById(R.id.textViewSubtitle);
		if (mNote.getPubDate() != 0) {
			// pub_date is stored in seconds.
			subtitle.setText(new SimpleDateFormat(ResourceManager.getString(R.string.complete_date_format), Locale.getDefault()).format(mNote.getPubDate() * 1000L));
		} else {
			subtitle.setVisibility(View.GONE);
		}

		LinearLayout textCard = addCard();
		mInfo = new EditText(getActivity());
		mInfo.setHint(ResourceManager.getString(R.string.sb_note_hint));
		mInfo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		mInfo.setMinLines(4);
		mInfo.setText(mNote.getInfo());
		textCard.addView(mInfo);

		mPhotoCard = addCard(ResourceManager.getString(R.string.sb_note_photos));
		showPhotos();

		addLinksCard();

		LinearLayout buttons = addCard();
		addButton(buttons, R.drawable.icon_note, R.color.main_bar_color, ResourceManager.getString(R.string.sb_note_save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardResources.hideKeyboard(getActivity());
				save();
			}
		});
		if (mNote.getId() != 0) {
			addButton(buttons, R.drawable.icon_note, R.color.alarm_on, ResourceManager.getString(R.string.sb_note_delete), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete();
				}
			});
		}
		return view;
	}

	private void showPhotos() {
		mPhotoCard.removeAllViews();
		int size = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		for (String photo : mNote.getPhotoArrayList()) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size * 2));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(photo, imageView);
			mPhotoCard.addView(imageView);
		}
		addCell(mPhotoCard, "", ResourceManager.getString(R.string.sb_note_add_photo), R.drawable.icon_add_picture, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(ImagePicker.getPickImageIntent(getActivity()), SELECT_IMAGE);
			}
		});
	}

	/**
	 * One cell per linked entity; a tap opens it.
	 */
	private void addLinksCard() {
		if (mNote.getAssocHashMap().isEmpty()) {
			return;
		}
		LinearLayout card = addCard(ResourceManager.getString(R.string.sb_note_links));
		for (String mode : mNote.getAssocHashMap().keySet()) {
			for (Long id : mNote.getAssocHashMap().get(mode)) {
				addEntityCell(card, Entity.getDataByEntityNameAndEntityId(mode, id));
			}
		}
	}

	/**
	 * The picked picture is kept as a file of the app, so that the image loader can read it again
	 * when the note is sent.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = ImagePicker.getImageFromResult(getActivity(), resultCode, data);
			if (bitmap == null) {
				return;
			}
			File file = new File(getActivity().getFilesDir(), "note_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				mNote.getPhotoArrayList().add("file://" + file.getAbsolutePath());
				showPhotos();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void save() {
		Analytics.sendClickEvent(mScreenName, mModuleType, "Save");
		mNote.setInfo(mInfo.getText().toString());
		if (mNote.isEmpty()) {
			// Nothing to keep: an empty stored note is removed, an empty new one is dropped.
			if (mNote.getId() != 0) {
				delete();
			}
			getActivity().getSupportFragmentManager().popBackStack();
			return;
		}
		mNote.setActive(1);
		mNote.setPubDate(System.currentTimeMillis() / 1000);
		mNote.setIsSynced(false);
		// Saved locally first: the server answer is matched to the local id.
		if (mNote.getId() == 0) {
			AppgradeDatabase.getInstance().createNote(mNote);
		} else {
			AppgradeDatabase.getInstance().updateNote(mNote);
		}
		if (User.isLoggedIn()) {
			RequestsManager.createOrUpdateNote(mNote);
		}
		Toast.makeText(getActivity(), ResourceManager.getString(R.string.sb_note_saved), android.widget.Toast.LENGTH_SHORT).show();
		getActivity().getSupportFragmentManager().popBackStack();
	}

	private void confirmDelete() {
		new AlertDialog.Builder(getActivity())
				.setMessage(ResourceManager.getString(R.string.sb_note_delete_confirm))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Analytics.sendClickEvent(mScreenName, mModuleType, "Delete");
						delete();
						getActivity().getSupportFragmentManager().popBackStack();
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
	}

	/**
	 * A note the server knows is kept inactive and unsynced until the server has deleted it (the
	 * note sync retries); a note only stored here is removed at once.
	 */
	private void delete() {
		if (mNote.getRalfId() != 0) {
			mNote.setActive(0);
			mNote.setIsSynced(false);
			AppgradeDatabase.getInstance().updateNote(mNote);
			RequestsManager.deleteNote(mNote);
		} else {
			AppgradeDatabase.getInstance().deleteNote(mNote);
		}
	}

	@Override
	protected String getPageName() {
		return mScreenName;
	}
}
