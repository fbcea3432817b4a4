/*
 * Shows one session's questions as cards built from the local database: an ask box, approved and
 * answered questions sorted by likes, and for super users a pending card. Actions either send
 * requests through RequestsManager, which later broadcast "update_question", or for likes update
 * the bookmark and count locally. The receiver closes the progress dialog, reports the result, and
 * every broadcast triggers fillQuestions, which rebuilds the cards. The receiver is registered in
 * onStart before the refresh request and removed in onStop.
 */
package net.lanranor.appgrade.question;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateQuestion;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.OnGoing;
import net.lanranor.model.Question;
import net.lanranor.model.User;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Questions of one session: a box to ask, the approved and answered questions sorted by likes,
 * and for super users the pending ones. Anyone logged in can like a question; its author or a
 * super user can delete it; a super user approves, declines or marks it answered.
 */
public class QuestionOnGoingFragment extends DetailFragment {

	/**
	 * Loaded in onCreate from the id argument. Its id, name and dates are used throughout.
	 */
	private OnGoing mOnGoing;
	/**
	 * Read when the view is built. It decides the pending card and the moderation and delete
	 * buttons.
	 */
	private boolean mIsSuperUser;

	private EditText mQuestionText;
	private LinearLayout mQuestionsCard;
	private LinearLayout mPendingCard;
	private ProgressDialog mProgress;
	/**
	 * True only between a question being sent and its answer. It lets the receiver tell an ask
	 * apart from a delete or status change.
	 */
	private boolean mAsking;
	/**
	 * Elapsed-realtime ms of the last like tap, used to ignore taps less than a second apart.
	 */
	private long mLastLikeClickTime;
	// the like bookmark sent for each question: its create answer gives the server id to it alone
	private final Map<Long, Bookmark> mSentLikes = new HashMap<>();

	public static QuestionOnGoingFragment newInstance(long onGoingId) {
		QuestionOnGoingFragment fragment = new QuestionOnGoingFragment();
		Bundle args = new Bundle();
		args.putLong(OBJECT_ID, onGoingId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title of the screen includes the session name, so the session must exist before the
		// view is built.
		mOnGoing = OnGoing.retrieveData(getArguments().getLong(OBJECT_ID));
		mModuleType = "Question";
		mScreenName = "Questions - " + mOnGoing.getName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		// Read on each view creation, so a change of user rights shows after the view is rebuilt.
		mIsSuperUser = User.hasSuperUserAccess();

		View view = inflater.inflate(R.layout.fragment_entity_detail, null);
		view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
		mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

		getBaseActivity().configureActionBar(ResourceManager.getString(R.string.detail_title_question));
		getBaseActivity().setBannerBehavior(View.GONE);

		configHeader(view);

		LinearLayout askCard = addCard(ResourceManager.getString(R.string.question_ask_title));
		addSendComment(askCard, new AskClickListener());
		mQuestionText = (EditText) askCard.findViewById(R.id.comment_text);
		mQuestionText.setHint(ResourceManager.getString(R.string.question_hint));
		// The ask box reuses the comment layout, so the comment-list progress and empty text are
		// hidden.
		askCard.findViewById(R.id.progressbar).setVisibility(View.GONE);
		askCard.findViewById(R.id.empty_comments_text).setVisibility(View.GONE);

		mQuestionsCard = addCard(ResourceManager.getString(R.string.question_list_title));
		// mPendingCard stays null for other users, which fillQuestions checks.
		if (mIsSuperUser) {
			mPendingCard = addCard(ResourceManager.getString(R.string.question_pending_title));
		}

		// The cards are filled right away from the database. onStart then asks the server for
		// fresh questions.
		fillQuestions();

		return view;
	}

	private void configHeader(View view) {
		((TextView) view.findViewById(R.id.textViewTitle)).setText(mOnGoing.getName());

		SimpleDateFormat dayFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
		SimpleDateFormat hourFormat = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());
		// OnGoing dates are in milliseconds.
		String subtitle = dayFormat.format(mOnGoing.getStartDate()) + "  "
				+ DateFormatter.correctTime(hourFormat.format(mOnGoing.getStartDate())) + " - "
				+ DateFormatter.correctTime(hourFormat.format(mOnGoing.getEndDate()));
		((TextView) view.findViewById(R.id.textViewSubtitle)).setText(subtitle);
	}

	private void fillQuestions() {
		List<Question> questions = new ArrayList<>();
		// Approved questions are added before answered ones. Collections.sort is stable, so
		// questions with equal likes keep that order.
		questions.addAll(Question.retrieveQuestionsByOnGoing(mOnGoing.getId(), Question.STATUS_APPROVED));
		questions.addAll(Question.retrieveQuestionsByOnGoing(mOnGoing.getId(), Question.STATUS_ANSWERED));
		Collections.sort(questions, new java.util.Comparator<Question>() {
			@Override
			public int compare(Question a, Question b) {
				// Descending by likes: a question with 7 likes comes before one with 3.
				return b.getLikes() - a.getLikes();
			}
		});
		fillCard(mQuestionsCard, questions, R.string.question_empty);

		if (mPendingCard != null) {
			fillCard(mPendingCard, Question.retrieveQuestionsByOnGoing(mOnGoing.getId(), Question.STATUS_PENDING),
					R.string.question_pending_empty);
		}
	}

	private void fillCard(LinearLayout card, List<Question> questions, int emptyText) {
		// Every fill replaces the card's rows, so repeated calls after broadcasts or likes do not
		// duplicate them.
		card.removeAllViews();

		// An empty list shows one padded text row with the given message instead of an empty card.
		if (questions.isEmpty()) {
			TextView empty = new TextView(getActivity());
			empty.setText(ResourceManager.getString(emptyText));
			int padding = (int) getResources().getDimension(R.dimen.margin_size_medium);
			empty.setPadding(padding, padding, padding, padding);
			card.addView(empty);
			return;
		}

		for (Question question : questions) {
			card.addView(createRow(question));
		}
	}

	private View createRow(final Question question) {
		// Inflated with no parent, so the root layout's parameters are not applied.
		View row = mInflater.inflate(R.layout.cell_question, null);

		((TextView) row.findViewById(R.id.question_person)).setText(
				question.getPerson() != null ? question.getPerson().getName() : "");
		((TextView) row.findViewById(R.id.question_info)).setText(question.getInfo());

		TextView status = (TextView) row.findViewById(R.id.question_status);
		// Only answered questions show a status label; for the others it is hidden.
		if (question.getStatus() == Question.STATUS_ANSWERED) {
			status.setText(ResourceManager.getString(R.string.question_status_answered));
		} else {
			status.setVisibility(View.GONE);
		}

		ImageView likeButton = (ImageView) row.findViewById(R.id.question_like_button);
		// The icon reflects this device's "like" bookmark; the number next to it is the stored
		// total.
		likeButton.setImageResource(isLiked(question) ? R.drawable.icon_like_on : R.drawable.icon_like_off);
		((TextView) row.findViewById(R.id.question_like_count)).setText(String.valueOf(question.getLikes()));

		if (question.getStatus() == Question.STATUS_PENDING) {
			// Pending questions are moderated, not liked.
			likeButton.setVisibility(View.GONE);
			row.findViewById(R.id.question_like_count).setVisibility(View.GONE);
		} else {
			likeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					like(question);
				}
			});
		}

		// Moderation buttons are configured before the delete button.
		configModeration(row, question);

		View delete = row.findViewById(R.id.question_delete);
		// Delete is offered to super users and to the author of the question.
		if (mIsSuperUser || User.isUserOwner(question.getFromPerson())) {
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete(question);
				}
			});
		} else {
			delete.setVisibility(View.GONE);
		}

		return row;
	}

	private void configModeration(View row, final Question question) {
		View approve = row.findViewById(R.id.question_approve);
		View decline = row.findViewById(R.id.question_decline);
		View answered = row.findViewById(R.id.question_answered);

		// Approve and decline appear only on pending questions, "answered" only on approved ones,
		// and all three only for super users. Listeners are attached to all three anyway, but
		// hidden buttons cannot be tapped.
		boolean pending = question.getStatus() == Question.STATUS_PENDING;
		approve.setVisibility(mIsSuperUser && pending ? View.VISIBLE : View.GONE);
		decline.setVisibility(mIsSuperUser && pending ? View.VISIBLE : View.GONE);
		answered.setVisibility(mIsSuperUser && question.getStatus() == Question.STATUS_APPROVED ? View.VISIBLE : View.GONE);

		approve.setOnClickListener(new StatusClickListener(question, Question.STATUS_APPROVED));
		decline.setOnClickListener(new StatusClickListener(question, Question.STATUS_DECLINED));
		answered.setOnClickListener(new StatusClickListener(question, Question.STATUS_ANSWERED));
	}

	private boolean isLiked(Question question) {
		// A missing bookmark counts as not liked; only value 1 counts as liked.
		Bookmark bookmark = question.getBookmarks().get("like");
		return bookmark != null && bookmark.getValue() == 1;
	}

	/**
	 * Same steps as InteractionFragment.setLike: save the bookmark, count locally, store the count.
	 */
	private void like(Question question) {
		// Taps at 5000 ms and 5600 ms: the second is ignored. The time is stored before the login
		// check, so a tap right after the login dialog is also ignored.
		if (SystemClock.elapsedRealtime() - mLastLikeClickTime < 1000) {
			return;
		}
		mLastLikeClickTime = SystemClock.elapsedRealtime();

		if (!User.isLoggedIn()) {
			showLoginDialog();
			return;
		}

		// fillQuestions rebuilds Question objects from the database, so a row's bookmark can be a
		// different object from the one sent. Putting the sent one back lets an unlike act on the
		// bookmark that gets the server id.
		Bookmark sent = mSentLikes.get(question.getId());
		if (sent != null && isLiked(question)) {
			question.getBookmarks().put("like", sent);
		}
		// The new state is the opposite of the current one: liked turns to unliked and back.
		boolean liked = !isLiked(question);
		BookmarkManager.saveActionAsync(question, "like", liked ? 1 : 0);
		if (liked) {
			// Only likes are remembered. The entry stays after an unlike and is reused on the next
			// toggle.
			mSentLikes.put(question.getId(), question.getBookmarks().get("like"));
		}
		Analytics.sendLikeEvent(mOnGoing.getName(), Question.ENTITY, liked);

		// The count is adjusted by ±1 locally and stored, so the rebuilt cards show it without a
		// server round trip. The like may also move the row in the sort.
		question.setLikes(question.getLikes() + (liked ? 1 : -1));
		AppgradeDatabase.getInstance().updateBookmarkCount("like", Question.ENTITY,
				String.valueOf(question.getId()), question.getLikes());

		fillQuestions();
	}

	private void ask() {
		// The text is trimmed, so a question of only spaces counts as empty.
		String text = mQuestionText.getText().toString().trim();

		// Checks run in order: login, then connection, then empty text. Only the first failing one
		// is reported.
		if (!User.isLoggedIn()) {
			showLoginDialog();
		} else if (!Reachability.isConnected()) {
			showNoConnectionDialog();
		} else if (TextUtils.isEmpty(text)) {
			Toast.makeText(getActivity(), ResourceManager.getString(R.string.question_send_empty), android.widget.Toast.LENGTH_SHORT).show();
		} else {
			CreateQuestion createQuestion = new CreateQuestion();
			createQuestion.type = Question.ENTITY;
			createQuestion.mode = OnGoing.ENTITY;
			createQuestion.link = String.valueOf(mOnGoing.getId());
			createQuestion.info = text;
			// The question is created under the current participant's id and linked to this
			// session.
			createQuestion.from_person = User.getParticipantId();

			// Set before the request so the receiver knows the next result answers an ask.
			mAsking = true;
			showProgress(R.string.question_send_loading);
			Analytics.sendClickEvent(mScreenName, mModuleType, "Ask");
			RequestsManager.postQuestion(createQuestion);
		}
	}

	private void confirmDelete(final Question question) {
		// The connection is checked before the dialog is shown, not after confirming.
		if (!Reachability.isConnected()) {
			showNoConnectionDialog();
			return;
		}

		new AlertDialog.Builder(getActivity())
				.setTitle(ResourceManager.getString(R.string.question_delete))
				.setMessage(ResourceManager.getString(R.string.question_delete_confirm))
				.setPositiveButton(ResourceManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						showProgress(R.string.question_update_loading);
						// The delete request takes a list; here it holds the single question id.
						RequestsManager.deleteQuestion(Collections.singletonList(question.getId()));
					}
				})
				.setNegativeButton(ResourceManager.getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.show();
	}

	private void showProgress(int message) {
		// The dialog is indeterminate. Its reference is kept so the receiver and onStop can
		// dismiss it.
		mProgress = ProgressDialog.show(getActivity(), "", ResourceManager.getString(message), true);
	}

	private class AskClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ask();
		}
	}

	/**
	 * Sends one status change (approved, declined or answered) for one question. The receiver's
	 * broadcast then refreshes the cards.
	 */
	private class StatusClickListener implements View.OnClickListener {
		private final Question mQuestion;
		private final int mStatus;

		StatusClickListener(Question question, int status) {
			mQuestion = question;
			mStatus = status;
		}

		@Override
		public void onClick(View v) {
			if (!Reachability.isConnected()) {
				showNoConnectionDialog();
				return;
			}
			UpdateQuestion updateQuestion = new UpdateQuestion();
			updateQuestion.id = mQuestion.getId();
			updateQuestion.status = mStatus;

			showProgress(R.string.question_update_loading);
			RequestsManager.updateStatusQuestion(updateQuestion);
		}
	}

	/**
	 * "update_question" comes from the question refresh (no extra) and from ask, delete and
	 * moderate, which carry the boolean "success".
	 */
	private final BroadcastReceiver mQuestionUpdated = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Results are handled only while the progress dialog is showing. A broadcast without
			// "success" just rebuilds the cards.
			if (intent.hasExtra("success") && mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
				// A missing value is read as failure.
				boolean success = intent.getBooleanExtra("success", false);

				if (!success) {
					Toast.makeText(getActivity(), ResourceManager.getString(R.string.question_send_error), android.widget.Toast.LENGTH_SHORT).show();
				} else if (mAsking) {
					mQuestionText.setText("");
					KeyboardResources.hideKeyboard(getActivity());
					mQuestionText.clearFocus();
					Toast.makeText(getActivity(), ResourceManager.getString(R.string.question_sent), android.widget.Toast.LENGTH_LONG).show();
				}
				mAsking = false;
			}
			// This runs for every broadcast, so the cards show whatever the database now holds.
			fillQuestions();
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// The receiver is registered before the refresh request, so its broadcast is not missed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mQuestionUpdated, new IntentFilter("update_question"));
		RequestsManager.getQuestions();
	}

	@Override
	public void onStop() {
		super.onStop();
		// After unregistering, results no longer arrive, so the dialog is closed and the ask flag
		// reset here rather than left hanging.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mQuestionUpdated);
		if (mProgress != null) {
			mProgress.dismiss();
		}
		mAsking = false;
		KeyboardResources.hideKeyboard(getActivity());
	}

	@Override
	protected String getPageName() {
		return mScreenName;
	}
}
