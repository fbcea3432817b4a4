package net.lanranor.appgrade.note;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

import net.lanranor.R;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.Note;
import net.lanranor.util.ResourceManager;

/**
 * The user's notes, newest first: text, first photo and what each note is linked to. The menu
 * starts a new note.
 */
public class NoteFragment extends ListFragment {

	private static final int MENU_NEW = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getBaseActivity().configureActionBar(ResourceManager.getTitle(R.string.note));
		setHasOptionsMenu(true);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		update();
	}

	@Override
	protected void update() {
		final ArrayList<Note> notes = Note.retrieveAllData();
		if (notes.isEmpty()) {
			mListView.setOnItemClickListener(null);
			showEmptyMessage();
			return;
		}
		mListView.setAdapter(new NoteAdapter(notes));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				getBaseActivity().switchContent(NoteDetailFragment.newInstance(notes.get(position).getId()));
			}
		});
	}

	@Override
	protected String getEmptyMessage() {
		return ResourceManager.getString(R.string.empty_note_detail);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem item = menu.add(Menu.NONE, MENU_NEW, Menu.NONE, ResourceManager.getString(R.string.sb_note_new));
		item.setIcon(R.drawable.icon_note);
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_NEW) {
			getBaseActivity().switchContent(NoteDetailFragment.newInstance(0));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected String getPageName() {
		return "Note List";
	}

	/**
	 * Same cell as the notes card of a company: text cut to three lines (or the no-text message),
	 * then one line of link counts, and the first photo.
	 */
	private class NoteAdapter extends ArrayAdapter<Note> {

		private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.note_placeholder).showImageOnLoading(R.drawable.note_placeholder)
				.showImageForEmptyUri(R.drawable.note_placeholder).cacheInMemory(true).cacheOnDisk(true).build();

		NoteAdapter(ArrayList<Note> notes) {
			super(getActivity(), R.layout.card_cell_detail_notes, notes);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.card_cell_detail_notes, parent, false);
			}
			Note note = getItem(position);

			TextView content = (TextView) convertView.findViewById(R.id.textViewContent);
			if (!TextUtils.isEmpty(note.getInfo())) {
				content.setText(note.getInfo());
			} else {
				content.setText(Html.fromHtml(ResourceManager.getString(R.string.note_no_text_attached)));
			}
			content.setMaxLines(3);
			content.setEllipsize(TextUtils.TruncateAt.END);
			if (!note.getAssocCount().isEmpty()) {
				StringBuilder counts = new StringBuilder();
				for (Map.Entry<String, Integer> entry : note.getAssocCount().entrySet()) {
					counts.append(counts.length() > 0 ? ", " : "").append(ResourceManager.getTitle(entry.getKey())).append(" (").append(entry.getValue()).append(")");
				}
				content.setMaxLines(4);
				content.setText(TextUtils.concat(counts, "\n", content.getText()));
			}

			((ImageView) convertView.findViewById(R.id.imageViewAction)).setImageResource(R.drawable.icon_note);

			ImageView photo = (ImageView) convertView.findViewById(R.id.imagePhoto);
			if (note.getPhotoArrayList().isEmpty()) {
				photo.setVisibility(View.GONE);
			} else {
				photo.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(note.getPhotoArrayList().get(0), photo, mOptions);
			}
			return convertView;
		}
	}
}
