/*
 * Detail screen for one timeline entry, built on InteractionFragment. onCreate loads the Entry
 * from the id in the arguments, passes it to setEntity, and reads the two flags that decide
 * whether likes and comments apply. onCreateView inflates the entry body into the information
 * layout first, then configures the content, person and image parts, the like count, an optional
 * link card and the comments card. Deletion goes through the options menu: confirmDelete checks
 * connectivity, asks for confirmation, shows a progress dialog and sends the delete request.
 */
package net.lanranor.appgrade.entry;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;

import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Attachment;
import net.lanranor.model.Entity;
import net.lanranor.model.Entry;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.InteractionFragment;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;

/**
 * Shows one timeline entry: author, image, text and date, its like count and button, an optional
 * link cell and the comments card. The author of a person post, or a super user, can delete it.
 */
public class EntryDetailFragment extends InteractionFragment {

	/**
	 * Menu item id matched in onOptionsItemSelected.
	 */
	private static final int MENU_DELETE = 1;

	private Entry mEntry;

	public static EntryDetailFragment newInstance(long id) {
		EntryDetailFragment fragment = new EntryDetailFragment();
		Bundle args = new Bundle();
		args.putLong(OBJECT_ID, id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every later step reads mEntry; the screen name below already calls getName on it.
		mEntry = Entry.retrieveData(getArguments().getLong(OBJECT_ID));
		// InteractionFragment.onStart reads the entity, so it is set here.
		setEntity(mEntry);

		// Together these two flags gate the like count and actions row in onCreateView, the same
		// test EntryAdapter uses for its counts.
		mFlagEntryInteractionEnable = ResourceManager.getFlag("entry_interaction_enable");
		mEventLoginDisable = ResourceManager.getFlag("event_login_disable");

		mModuleType = "Timeline";
		// Includes the entry name; it serves as the page name and as the screen in the link card's
		// analytics event.
		mScreenName = "Timeline Detail - " + mEntry.getName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;

		View view = inflater.inflate(R.layout.fragment_entry_detail, null);
		mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

		// As the other detail screens, the title is "<type>_detail" (e.g. news_detail) when defined.
		String title = ResourceManager.getString(mEntry.getType() + "_detail");
		// An empty lookup means the type has no detail title of its own, so the generic entry
		// title is used.
		if (TextUtils.isEmpty(title)) {
			title = ResourceManager.getString(R.string.entry_detail_title);
		}
		getBaseActivity().configureActionBar(title);
		// Detail screens hide the banner.
		getBaseActivity().setBannerBehavior(View.GONE);
		// The options menu is requested only when the user may delete; onCreateOptionsMenu checks
		// the same rule again.
		setHasOptionsMenu(canDelete());

		// The body goes in first, so its card_content is the one InteractionFragment finds.
		View body = inflater.inflate(R.layout.entry_detail_body, mLinearLayoutInformation, false);
		mLinearLayoutInformation.addView(body);

		configContentCard();
		configPersonInfo();
		configImage(body);

		// Likes and actions need login enabled and interaction enabled; otherwise the body's
		// actions row is hidden.
		if (!mEventLoginDisable && mFlagEntryInteractionEnable) {
			configBookmarkCount();
		} else {
			body.findViewById(R.id.actionsLayout).setVisibility(View.GONE);
		}

		addLinkCard();
		configCommentsCard();

		return view;
	}

	private void configImage(View body) {
		String image = mEntry.getImage();
		if (TextUtils.isEmpty(image)) {
			// When the entry has no image of its own, the first image attached to it is used. When
			// there is none either, the image view is left as the layout has it.
			Attachment attachment = Attachment.retrieveAttachmentByEntityId(Entry.ENTITY, mEntry.getId());
			if (!attachment.getImage().isEmpty()) {
				image = attachment.getImage().get(0);
			}
		}

		if (!TextUtils.isEmpty(image)) {
			ImageView imageView = (ImageView) body.findViewById(R.id.entry_detail_image);
			imageView.setVisibility(View.VISIBLE);
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.product_placeholder)
					.showImageOnLoading(R.drawable.product_placeholder).showImageForEmptyUri(R.drawable.product_placeholder)
					.cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(image, imageView, options);
		}
	}

	/**
	 * An entry with a mode opens that mode and link, as a short post does from the timeline.
	 */
	private void addLinkCard() {
		final String mode = mEntry.getMode();
		final String link = mEntry.getLink();
		// Both mode and link are required; without either one, no link card is added.
		if (TextUtils.isEmpty(mode) || TextUtils.isEmpty(link)) {
			return;
		}

		// URL mode shows the raw link; other modes show the title ResourceManager gives for the
		// link value.
		String content = Entity.MODE_URL.equals(mode) ? link : ResourceManager.getTitle(link);
		LinearLayout cardView = addCard();
		addCell(cardView, ResourceManager.getString(R.string.entry_detail_open), content, R.drawable.icon_site,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics.sendOpenDataEvent(mScreenName, mModuleType, mode);
						NavigationManager.open(getBaseActivity(), mode, link);
					}
				});
	}

	private boolean canDelete() {
		// Deletion applies only to person posts, and only for a super user or the owner of the
		// post's from-person.
		return Entry.TYPE_PERSON_POST.equals(mEntry.getType())
				&& (User.hasSuperUserAccess() || User.isUserOwner(mEntry.getFromPerson()));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The item is added under the same rule that enabled the menu, so no delete item appears
		// for other users.
		if (canDelete()) {
			menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, ResourceManager.getString(R.string.entry_delete));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_DELETE) {
			confirmDelete();
			return true;
		}
		// Other menu items are left to the parent's handling.
		return super.onOptionsItemSelected(item);
	}

	private void confirmDelete() {
		// Offline, the confirmation is never shown; the no-connection dialog appears instead and
		// nothing is sent.
		if (!Reachability.isConnected()) {
			showNoConnectionDialog();
			return;
		}

		new AlertDialog.Builder(getActivity())
				.setTitle(ResourceManager.getString(R.string.entry_delete))
				.setMessage(ResourceManager.getString(R.string.entry_delete_confirm))
				.setPositiveButton(ResourceManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Dismissed by InteractionFragment's INTERACTION_DELETE receiver.
						mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.entry_delete_loading), true);
						// deleteEntry takes a list, so the single id is wrapped in a one-element
						// list.
						RequestsManager.deleteEntry(Collections.singletonList(mEntry.getId()));
					}
				})
				.setNegativeButton(ResourceManager.getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.show();
	}

	@Override
	protected String getPageName() {
		return mScreenName;
	}
}
