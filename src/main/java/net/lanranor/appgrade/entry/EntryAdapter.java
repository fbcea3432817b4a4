/*
 * Backs the timeline list with an in-memory list of Entry objects. updateData swaps in a new list
 * and refreshes the view. updateCount writes like and comment counts back into an Entry so later
 * getView calls show them. getView inflates or reuses a cell_entry row, then sets each part on
 * every call and hides what the entry lacks: person header, source label, image, title, info, date
 * and counts. Setting every part each time keeps a recycled row from showing the previous entry's
 * values.
 */
package net.lanranor.appgrade.entry;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Entry;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

/**
 * Timeline rows, one per Entry in the order given (pinned first, as the query sorts them). The
 * item id is the entry id, which EntryItemClickListener uses as the key.
 */
public class EntryAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final BaseActivity mBaseActivity;
	/**
	 * Never null: updateData replaces null with an empty list, so getCount then returns 0.
	 */
	private List<Entry> mEntries = new ArrayList<>();

	/**
	 * Computed once in the constructor; a flag change after that does not affect this adapter.
	 */
	private final boolean mShowCounts;
	private final SimpleDateFormat mDateFormat;
	/**
	 * Built once and shared by every row's person image options.
	 */
	private final Drawable mLoadingPhotoPlaceholder = Placeholder.loadingPersonImage();
	private final Drawable mEmptyPhotoPlaceholder = Placeholder.emptyPersonImage();

	public EntryAdapter(Context context, BaseActivity baseActivity) {
		mInflater = LayoutInflater.from(context);
		mBaseActivity = baseActivity;
		// Counts are shown under the same flags EntryFragment uses before asking for them.
		mShowCounts = !ResourceManager.getFlag("event_login_disable") && ResourceManager.getFlag("entry_interaction_enable");
		mDateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.complete_date_format), Locale.getDefault());
	}

	public void updateData(List<Entry> entries) {
		mEntries = entries != null ? entries : new ArrayList<Entry>();
		notifyDataSetChanged();
	}

	/**
	 * Keeps the counts that came back for the row at position, so a recycled row shows them too.
	 */
	public void updateCount(int position, int likes, int comments) {
		// Out-of-range positions are ignored, for example counts arriving after updateData shrank
		// the list. No notifyDataSetChanged is called, so a visible row shows new counts only when
		// it is redrawn.
		if (position >= 0 && position < mEntries.size()) {
			Entry entry = mEntries.get(position);
			entry.setLikes(likes);
			entry.setComments(comments);
		}
	}

	@Override
	public int getCount() {
		return mEntries.size();
	}

	@Override
	public Entry getItem(int position) {
		return mEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mEntries.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_entry, parent, false);
		}

		final Entry entry = getItem(position);
		// A null type becomes "", so every type comparison below simply fails instead of throwing.
		String type = entry.getType() != null ? entry.getType() : "";

		configPerson(convertView, entry, type);

		// Social and feed rows name their source (e.g. "Twitter") when the app has that text.
		String source = "";
		if (Entry.TYPE_TWITTER.equals(type) || Entry.TYPE_FACEBOOK.equals(type)
				|| Entry.TYPE_INSTAGRAM.equals(type) || Entry.TYPE_RSS.equals(type)) {
			// For any other type, source stays empty and setText hides the label.
			source = ResourceManager.getString(type);
		}
		setText(convertView, R.id.entry_type, source);

		ImageView imageView = (ImageView) convertView.findViewById(R.id.entry_image);
		if (!TextUtils.isEmpty(entry.getImage())) {
			imageView.setVisibility(View.VISIBLE);
			// Same product placeholder for loading, failure and empty URL, cached in memory and on
			// disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.product_placeholder)
					.showImageOnLoading(R.drawable.product_placeholder).showImageForEmptyUri(R.drawable.product_placeholder)
					.cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(entry.getImage(), imageView, options);
		} else {
			imageView.setVisibility(View.GONE);
		}

		setText(convertView, R.id.entry_title, entry.getName());
		setText(convertView, R.id.entry_info, entry.getInfo());

		TextView dateView = (TextView) convertView.findViewById(R.id.entry_date);
		// A pub date of 0 means the entry has none, and the date view is hidden.
		if (entry.getPubDate() != 0) {
			dateView.setVisibility(View.VISIBLE);
			// pub_date is in seconds.
			dateView.setText(mDateFormat.format(entry.getPubDate() * 1000));
		} else {
			dateView.setVisibility(View.GONE);
		}

		View countsLayout = convertView.findViewById(R.id.entry_counts_layout);
		// short_post and push rows open no entry screen, so they carry no likes or comments.
		if (mShowCounts && !Entry.TYPE_SHORT_POST.equals(type) && !Entry.TYPE_PUSH.equals(type)) {
			countsLayout.setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.like_count)).setText(String.valueOf(entry.getLikes()));
			((TextView) convertView.findViewById(R.id.comment_count)).setText(String.valueOf(entry.getComments()));
		} else {
			countsLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	private void configPerson(View row, final Entry entry, String type) {
		View personLayout = row.findViewById(R.id.entry_person_layout);
		// The person header shows only for person posts that carry a Person; every other row hides
		// it.
		if (Entry.TYPE_PERSON_POST.equals(type) && entry.getPerson() != null) {
			personLayout.setVisibility(View.VISIBLE);
			((TextView) row.findViewById(R.id.entry_person_name)).setText(entry.getPerson().getName());

			ImageView personImage = (ImageView) row.findViewById(R.id.entry_person_image);
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(mEmptyPhotoPlaceholder)
					.showImageOnLoading(mLoadingPhotoPlaceholder).showImageForEmptyUri(mEmptyPhotoPlaceholder)
					.cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(entry.getPerson().getPhoto(), personImage, options);
			personImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The person mode is opened with the entry's from-person value as the link.
					NavigationManager.open(mBaseActivity, "person", entry.getFromPerson());
				}
			});
		} else {
			personLayout.setVisibility(View.GONE);
		}
	}

	private void setText(View row, int id, String text) {
		TextView textView = (TextView) row.findViewById(id);
		// Null and empty text both hide the view; otherwise it is shown again, in case a recycled
		// row had hidden it.
		if (TextUtils.isEmpty(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}
}
