package net.lanranor.appgrade.question;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;

/**
 * Wraps SessionListAdapter and puts a title row before given positions of it. A section's
 * firstPosition is an index in the wrapped adapter; with sections at 0 and 3, the wrapped rows
 * 0..2 show at 1..3 and row 3 at 5.
 */
public class SessionListSectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_SECTION = -1;

	private final SessionListAdapter mBaseAdapter;
	/** All sections given, sorted by firstPosition. */
	private final List<Section> mAllSections = new ArrayList<>();
	/** The sections that fall inside the wrapped rows, each with its position in this adapter. */
	private final List<Section> mSections = new ArrayList<>();

	public static class Section {
		int firstPosition;
		int sectionedPosition;
		CharSequence title;

		public Section(int firstPosition, CharSequence title) {
			this.firstPosition = firstPosition;
			this.title = title;
		}

		public CharSequence getTitle() {
			return title;
		}
	}

	public SessionListSectionedAdapter(SessionListAdapter baseAdapter) {
		mBaseAdapter = baseAdapter;
		mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				placeSections();
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				placeSections();
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				placeSections();
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				placeSections();
				notifyDataSetChanged();
			}
		});
	}

	public void setSections(List<Section> sections) {
		mAllSections.clear();
		mAllSections.addAll(sections);
		Collections.sort(mAllSections, new Comparator<Section>() {
			@Override
			public int compare(Section a, Section b) {
				return a.firstPosition - b.firstPosition;
			}
		});

		placeSections();
		notifyDataSetChanged();
	}

	/**
	 * A section past the last wrapped row (the wrapped list got shorter) is left out, so every
	 * position maps to a header or a wrapped row.
	 */
	private void placeSections() {
		mSections.clear();
		int offset = 0;
		for (Section section : mAllSections) {
			if (section.firstPosition < mBaseAdapter.getItemCount()) {
				section.sectionedPosition = section.firstPosition + offset;
				mSections.add(section);
				offset++;
			}
		}
	}

	private Section sectionAt(int position) {
		for (Section section : mSections) {
			if (section.sectionedPosition == position) {
				return section;
			}
		}
		return null;
	}

	private int toBasePosition(int position) {
		int offset = 0;
		for (Section section : mSections) {
			if (section.sectionedPosition > position) {
				break;
			}
			offset++;
		}
		return position - offset;
	}

	@Override
	public int getItemViewType(int position) {
		return sectionAt(position) != null ? TYPE_SECTION : mBaseAdapter.getItemViewType(toBasePosition(position));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_SECTION) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_section_header, parent, false);
			return new SectionViewHolder(view);
		}
		return mBaseAdapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Section section = sectionAt(position);
		if (section != null) {
			((SectionViewHolder) holder).title.setText(section.title);
		} else {
			mBaseAdapter.onBindViewHolder((SessionListAdapter.ViewHolder) holder, toBasePosition(position));
		}
	}

	@Override
	public int getItemCount() {
		return mBaseAdapter.getItemCount() + mSections.size();
	}

	static class SectionViewHolder extends RecyclerView.ViewHolder {
		final TextView title;

		SectionViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.section_header_title);
			title.setTextColor(AppgradeApplication.listSectionColor);
		}
	}
}
