/*
 * Holds the session list and builds one cell_session row per entry. The super-user flag and both
 * date formats are read once in the constructor and then reused for every row. updateData replaces
 * the whole list and redraws everything. onBindViewHolder resets every view it touches because
 * rows are recycled.
 */
package net.lanranor.appgrade.question;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.OnGoing;
import net.lanranor.model.Question;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.ResourceManager;

/**
 * Rows of sessions with questions: name, day and time, category and question counts. Pending
 * counts are shown only to super users, who moderate. A tap opens the session's questions.
 */
public class SessionListAdapter extends RecyclerView.Adapter<SessionListAdapter.ViewHolder> {

	private List<OnGoing> mSessions;
	private final BaseActivity mBaseActivity;
	private final boolean mIsSuperUser;
	private final SimpleDateFormat mDayFormat;
	private final SimpleDateFormat mHourFormat;

	public SessionListAdapter(List<OnGoing> sessions, BaseActivity baseActivity) {
		// A null list becomes an empty one, so getItemCount and get never have to handle null.
		mSessions = sessions != null ? sessions : new ArrayList<OnGoing>();
		mBaseActivity = baseActivity;
		// Read once, so a later change in access doesn't show or hide pending counts until a new
		// adapter is made.
		mIsSuperUser = User.hasSuperUserAccess();
		// Both patterns come from string resources and are built once, not per row, because
		// onBindViewHolder formats three values for every row.
		mDayFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
		mHourFormat = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());
	}

	public void updateData(List<OnGoing> sessions) {
		mSessions = sessions != null ? sessions : new ArrayList<OnGoing>();
		// A full refresh; a SessionListSectionedAdapter wrapping this one hears it through its
		// observer and places its headers again.
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_session, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Final so the click listener below can capture this row's session.
		final OnGoing session = mSessions.get(position);

		holder.name.setText(session.getName());

		// Start and end are in milliseconds.
		holder.time.setText(mDayFormat.format(session.getStartDate()) + "  "
				+ DateFormatter.correctTime(mHourFormat.format(session.getStartDate())) + " - "
				+ DateFormatter.correctTime(mHourFormat.format(session.getEndDate())));

		// Both branches set visibility because holders are recycled; without the VISIBLE branch a
		// row with a category could stay hidden after showing a row without one.
		if (TextUtils.isEmpty(session.getCategorySession())) {
			holder.category.setVisibility(View.GONE);
		} else {
			holder.category.setVisibility(View.VISIBLE);
			holder.category.setText(session.getCategorySession());
		}

		int count = session.getQuestionCount();
		// Only a count of exactly 1 takes the singular string; 0 and 2 or more take the plural,
		// e.g. 0 is formatted into the plural text.
		int quantity = (count == 1) ? R.string.quantity_question_singular : R.string.quantity_question_plural;
		holder.questionCount.setText(String.format(ResourceManager.getString(quantity), count));

		// A super user with zero pending questions sees no pending line, same as other users.
		if (mIsSuperUser && session.getQuestionCountPending() > 0) {
			holder.questionPending.setVisibility(View.VISIBLE);
			holder.questionPending.setText(String.format(ResourceManager.getString(R.string.session_question_pending),
					session.getQuestionCountPending()));
		} else {
			holder.questionPending.setVisibility(View.GONE);
		}

		// Set again on every bind so a recycled row opens the session it now shows, not the one it
		// was first made for.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavigationManager.open(mBaseActivity, Question.ONGOING, session.getId());
			}
		});
	}

	@Override
	public int getItemCount() {
		return mSessions.size();
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the session, so position must be a valid index into the current list.
		return mSessions.get(position).getId();
	}

	/**
	 * Looks up the five text views once per created row so binding doesn't search the layout
	 * again.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView name;
		final TextView time;
		final TextView category;
		final TextView questionCount;
		final TextView questionPending;

		ViewHolder(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.session_name);
			time = (TextView) itemView.findViewById(R.id.session_time);
			category = (TextView) itemView.findViewById(R.id.session_category);
			questionCount = (TextView) itemView.findViewById(R.id.session_question_count);
			questionPending = (TextView) itemView.findViewById(R.id.session_question_pending);
		}
	}
}
