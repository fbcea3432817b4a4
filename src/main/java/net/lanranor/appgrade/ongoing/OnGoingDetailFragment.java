/*
 * Shows the detail screen of one ongoing entry, loaded by the id that newInstance stores under
 * "objectId". onCreate must load the entry before onCreateView, because the header, the cards and
 * the action bar title all read it. The visitation card attaches an AlarmOnClickListener tied to
 * this screen's name. The options menu covers favouriting and sharing. When an external API is
 * active, a favourite toggle is also sent on through NovaFavoriteSender.
 */
package net.lanranor.appgrade.ongoing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.OnGoing;
import net.lanranor.novadirectories.NovaFavoriteSender;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ExternalAPI;
import net.lanranor.util.ResourceManager;

@SuppressLint("InflateParams")
public class OnGoingDetailFragment extends DetailFragment {

	private OnGoing mOnGoing;

	public static OnGoingDetailFragment newInstance(long entityId) {
		OnGoingDetailFragment detailFragment = new OnGoingDetailFragment();

		Bundle args = new Bundle();
		args.putLong("objectId", entityId);
		detailFragment.setArguments(args);

		return detailFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mOnGoing = OnGoing.retrieveData(getArguments().getLong("objectId"));
		// Capitalises only the first letter of the type, e.g. "session" becomes "Session" and the
		// screen name becomes "Session Detail - <name>". charAt(0) needs the type to have at least
		// one character.
		mModuleType = Character.toUpperCase(mOnGoing.getType().charAt(0)) + mOnGoing.getType().substring(1);
		mScreenName = mModuleType + " Detail - " + mOnGoing.getName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;

		View view = mInflater.inflate(R.layout.fragment_entity_detail, null);
		view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
		mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

		// The title comes from a resource key built from the type plus "_detail", the same key the
		// share subject uses.
		getBaseActivity().configureActionBar(ResourceManager.getString(mOnGoing.getType() + "_detail"));
		setHasOptionsMenu(true);

		// The cards appear in the order they are added: visitation, hyperlinks, persons, about.
		configHeader(view);
		addVisitationCard();
		addHyperlinksCard();
		addPersonsCard();
		addAboutCard(mOnGoing.getInfo());

		return view;
	}

	private void addHyperlinksCard() {
		addHyperlinksCard(mOnGoing.getHyperlinks());
	}

	private void addPersonsCard() {
		addTypedListCard(mOnGoing.getPersons());
	}

	private void configHeader(View view) {
		TextView title = (TextView) view.findViewById(R.id.textViewTitle);
		title.setText(mOnGoing.getName());

		TextView subtitle = (TextView) view.findViewById(R.id.textViewSubtitle);
		// Only the first category's name is shown; with a null or empty category list the subtitle
		// is removed from the layout.
		if (mOnGoing.getCategory() != null && !mOnGoing.getCategory().isEmpty())
			subtitle.setText(mOnGoing.getCategory().get(0).getName());
		else
			subtitle.setVisibility(View.GONE);
	}

	private void addVisitationCard() {
		LinearLayout cardView = addCard(ResourceManager.getString(R.string.section_visitation));

		int count = mOnGoing.getQuestionCount();
		// Only a count of exactly 1 takes the singular text, so 0 and 3 both use the plural one,
		// e.g. a plural format filled with 3.
		int quantity = (count == 1) ? R.string.quantity_question_singular : R.string.quantity_question_plural;

		addAlarmView(cardView, mOnGoing.getStartDate(), mOnGoing.getEndDate(), mOnGoing.hasAlarm(),
				new AlarmOnClickListener(getActivity(), mOnGoing, mScreenName));
		addCompanyView(cardView, mOnGoing.getCompany().getName(), mOnGoing.getCompany().getId(), mOnGoing
				.getCompany().getPhoto());

		addFloorplanView(cardView, ResourceManager.getString(R.string.detail_title_local), mOnGoing.getPlaceName(),
				mOnGoing.getPlace());

		// The question row and its count appear only when questions are enabled for the entry.
		if (mOnGoing.isQuestionEnable())
			addQuestionView(cardView, ResourceManager.getString(R.string.detail_title_question),
					String.format(ResourceManager.getString(quantity), count), mOnGoing.getId());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_entity_ongoing_detail, menu);

		// The checked state and the star icon both come from the "favorite" bookmark, so they
		// always agree when the menu is built.
		boolean isFavorite = getBooleanFavorite(mOnGoing.getBookmarks().get("favorite"));
		menu.findItem(R.id.menu_favorite).setChecked(isFavorite);
		menu.findItem(R.id.menu_favorite).setIcon(getStar(isFavorite));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_favorite:
			saveOnGoingFavorite(item);
			break;
		case R.id.menu_share:
			showShareDialog();
			break;
		}
		// Every item, handled or not, still goes to the base class, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	private void showShareDialog() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");

		String onGoingTypeName = ResourceManager.getString(mOnGoing.getType() + "_detail");
		String shareSubject = onGoingTypeName + " - " + ResourceManager.getString(R.string.app_name);
		intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);

		SimpleDateFormat dayFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format),
				Locale.getDefault());
		SimpleDateFormat hourFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.time_format),
				Locale.getDefault());

		String start = DateFormatter.correctTime(hourFormatter.format(mOnGoing.getStartDate()));
		// The text reads "Name - day, time. " and then the info with its own ". " and the place
		// name; info and place are added only when non-empty.
		String content = mOnGoing.getName() + " - " + dayFormatter.format(mOnGoing.getStartDate()) + ", " + start
				+ ". ";

		if (!TextUtils.isEmpty(mOnGoing.getInfo()))
			content += mOnGoing.getInfo() + ". ";

		if (!TextUtils.isEmpty(mOnGoing.getPlaceName()))
			content += mOnGoing.getPlaceName();

		intent.putExtra(Intent.EXTRA_TEXT, content);

		Analytics.sendShareEvent(mScreenName, mModuleType, mOnGoing.getName());
		startActivity(Intent.createChooser(intent, ResourceManager.getString(R.string.menu_share)));
	}

	private void saveOnGoingFavorite(MenuItem item) {
		saveFavorite(item, mOnGoing);

		if (ExternalAPI.isExternalAPI()) {
			// The favourite state is read again after saveFavorite, so the value sent is whatever
			// saveFavorite left in the bookmarks.
			boolean isFavorite = getBooleanFavorite(mOnGoing.getBookmarks().get("favorite"));
			NovaFavoriteSender.saveOnGoingFavorite(mOnGoing.getExtId(), mOnGoing.getType(), isFavorite);
		}
	}

	@Override
	protected String getPageName() {
		return mScreenName;
	}

}
