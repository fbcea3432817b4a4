/*
 * Abstract base fragment for detail screens, built as a vertical stack of cards. A subclass calls
 * addCard or addCardButton to append a card to mLinearLayoutInformation and gets back the card's
 * inner container. It then fills that container with cell helpers, most of which end in the
 * icon-based addCell. Each cell's click listener logs an Analytics event tagged with mScreenName
 * and mModuleType, then either navigates through NavigationManager or starts an ACTION_VIEW
 * intent. Favorite and visited toggles store their entity in mEntity before saveBookmark reads it,
 * so those calls must run in that order.
 */
package net.lanranor.util;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.floorplan.FloorplanManager;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Floorplan;
import net.lanranor.model.Hyperlink;
import net.lanranor.model.Place;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

/**
 * Every inflate call in this class passes a null root and attaches the view with addView
 * afterwards, so the lint warning about inflating without a parent is suppressed for the whole
 * class.
 */
@SuppressLint("InflateParams")
public abstract class DetailFragment extends ContentFragment {

	/**
	 * Argument key for subclasses; nothing in this class reads it.
	 */
	protected final static String OBJECT_ID = "objectId";

	/**
	 * Must be assigned by the subclass before any add helper runs, because every helper inflates
	 * through it.
	 */
	protected LayoutInflater mInflater;
	/**
	 * Root container that receives every card, in the order the add calls are made; it must be set
	 * before addCard or addCardButton.
	 */
	protected LinearLayout mLinearLayoutInformation;
	/**
	 * This field and mModuleType are the first two arguments of every Analytics event sent from
	 * this class.
	 */
	protected String mScreenName;
	protected String mModuleType;
	private AppgradeDatabase mDatabase = AppgradeDatabase.getInstance();
	/**
	 * Holds the elapsedRealtime of the last accepted favorite toggle. It starts at zero, so the
	 * first toggle passes the 500 ms check.
	 */
	private long mLastFavoriteClickTime;
	private String entity;
	/**
	 * Bookmark target read by saveBookmark; saveFavorite and saveVisited assign it just before
	 * saving.
	 */
	protected Entity mEntity;

	/**
	 * Returns the card's inner card_content layout, not the card itself, so callers add rows
	 * inside the card body. A null or empty title hides the header.
	 */
	protected LinearLayout addCard(String title) {
		LinearLayout cardView = (LinearLayout) mInflater.inflate(R.layout.card_view, null);

		TextView textViewCardHeader = (TextView) cardView.findViewById(R.id.textViewCardHeader);

		if (TextUtils.isEmpty(title)) {
			textViewCardHeader.setVisibility(View.GONE);
		} else {
			// The header is normalised to sentence case, so "SPEAKERS list" becomes "Speakers
			// list"; a one-character title is just upper-cased.
			textViewCardHeader
					.setText(title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase());

			textViewCardHeader.setTextColor(AppgradeApplication.listSectionColor);

		}
		// Cards are appended at the end, so they appear on screen in call order.
		mLinearLayoutInformation.addView(cardView);
		return (LinearLayout) cardView.findViewById(R.id.card_content);
	}

	protected LinearLayout addCard() {
		return addCard(null);
	}

	/**
	 * Unlike addCard, the header is always hidden and the returned container is card_full, which
	 * is meant for button rows.
	 */
	protected LinearLayout addCardButton() {
		LinearLayout cardView = (LinearLayout) mInflater.inflate(R.layout.card_view_buttons, null);
		TextView textViewCardHeader = (TextView) cardView.findViewById(R.id.textViewCardHeader);
		textViewCardHeader.setVisibility(View.GONE);

		mLinearLayoutInformation.addView(cardView);
		return (LinearLayout) cardView.findViewById(R.id.card_full);
	}

	/**
	 * Builds an ordinary row first, then reveals a photo only when a photo URL is given. The
	 * entity value "person" selects the circular image view; any other value, including null, uses
	 * the square one.
	 */
	protected View addCell(ViewGroup cardView, String title, String content, String photo, int icon, String entity,
			View.OnClickListener onClickListener) {
		this.entity = entity;
		View cell = addCell(cardView, title, content, icon, onClickListener);
		if (!TextUtils.isEmpty(photo)) {
			ImageView imagePhoto;
			if ("person".equals(entity)) {
				imagePhoto = (ImageView) cell.findViewById(R.id.CircleImagePhoto);
			} else {
				imagePhoto = (ImageView) cell.findViewById(R.id.imagePhoto);
			}
			imagePhoto.setVisibility(View.VISIBLE);

			// The same placeholder shows for an empty URI, a failed load and during loading;
			// results are cached in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.photos_placeholder)
					.showImageOnFail(R.drawable.photos_placeholder).showImageOnLoading(R.drawable.photos_placeholder)
					.cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(photo, imagePhoto, options);
		}
		return cell;
	}

	/**
	 * Core row builder that the other cell helpers reach. The listener is set on the whole row,
	 * and the icon is always applied.
	 */
	protected View addCell(final ViewGroup cardView, final String title, final String content, final int icon,
			View.OnClickListener onClickListener) {

		View view = mInflater.inflate(R.layout.card_cell_detail_full, null);
		view.setOnClickListener(onClickListener);

		TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		// A title that is null, empty or only whitespace such as "  " hides the title view.
		// Content is hidden only when it is null or empty.
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(title.trim())) {
			textViewTitle.setText(title);
		} else {
			textViewTitle.setVisibility(View.GONE);
		}

		TextView textViewContent = (TextView) view.findViewById(R.id.textViewContent);
		if (TextUtils.isEmpty(content)) {
			textViewContent.setVisibility(View.GONE);
		} else {
			textViewContent.setText(content);
		}
		ColoredImageView imageViewAction = (ColoredImageView) view.findViewById(R.id.imageViewAction);
		imageViewAction.setImageResource(icon);

		cardView.addView(view);

		return view;
	}

	/**
	 * Resolves the icon from a type string through ResourceManager.getDetailIcon and then builds
	 * the row like the icon overload.
	 */
	protected View addCell(ViewGroup cardView, String title, String content, String type,
			View.OnClickListener onClickListener) {
		int resource = ResourceManager.getDetailIcon(type);
		return addCell(cardView, title, content, resource, onClickListener);
	}

	/**
	 * The title must not be null, because it is compared with equals; an empty title hides the
	 * title view.
	 */
	protected void addText(ViewGroup cardView, String title, String content) {
		View cellLayout = mInflater.inflate(R.layout.card_cell_detail_text, null);

		TextView textViewTitle = (TextView) cellLayout.findViewById(R.id.textViewTitle);
		if (title.equals("")) {
			textViewTitle.setVisibility(View.GONE);
		} else {
			textViewTitle.setText(title);
		}

		// When content is empty, the content view keeps whatever text the layout defines.
		if (!TextUtils.isEmpty(content)) {
			TextView textViewContent = (TextView) cellLayout.findViewById(R.id.textViewContent);
			// Content is treated as HTML, so plain line breaks are turned into <br /> first. With
			// "\r\n" tried before "\n", a CRLF pair becomes one break, not two.
			Spanned text = Html.fromHtml(content.replaceAll("(\r\n|\n)", "<br />"));
			textViewContent.setText(text);
		}
		cardView.addView(cellLayout);
	}

	/**
	 * Adds a row whose title is the formatted start day and whose content is "start
	 * <attraction_hour> end". Both dates are epoch milliseconds, and the row is clickable.
	 */
	protected void addAlarmView(LinearLayout cardView, long startDate, long endDate, boolean isAlarmOn,
			final View.OnClickListener onClickListener) {
		SimpleDateFormat dayFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
		SimpleDateFormat hourFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());
		String start = hourFormatter.format(startDate);
		String end = hourFormatter.format(endDate);
		String dateTitle = dayFormatter.format(startDate);
		String dateContent = start + " " + ResourceManager.getString(R.string.attraction_hour) + " " + end;

		View cell = addCell(cardView, dateTitle, dateContent, R.drawable.icon_alarm, onClickListener);
		// An event that has already started gets a grey icon even when its alarm is on, because
		// this check is made first. Only future events show the alarm_on colour.
		if (Calendar.getInstance().getTimeInMillis() > startDate) {
			ImageView imageView = (ImageView) cell.findViewById(R.id.imageViewAction);
			BitmapUtils.applyColor(imageView, AppgradeApplication.disabledColor);
		} else if (isAlarmOn) {
			ImageView imageView = (ImageView) cell.findViewById(R.id.imageViewAction);
			BitmapUtils.applyColor(imageView, ResourceManager.getColor(R.color.alarm_on));
		}
	}

	/**
	 * Skipped when content is empty. The icon type comes from Floorplan.retrieveFloorplanType(),
	 * and a tap opens the place with the given id.
	 */
	protected void addPlaceView(ViewGroup cardView, String content, final long id) {
		if (!TextUtils.isEmpty(content)) {
			addCell(cardView, ResourceManager.getString(R.string.detail_title_local), content, Floorplan.retrieveFloorplanType(),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Analytics.sendClickEvent(mScreenName, mModuleType, "place");
							NavigationManager.open(getBaseActivity(), "place", id);
						}
					});
		}
	}

	protected void addCompanyView(ViewGroup cardView, String content, final long id, String companyPhoto) {
		if (!TextUtils.isEmpty(content)) {
			int resource = ResourceManager.getDetailIcon("exhibitor");
			// Passes "product" as the entity kind, so any company photo goes into the square image
			// view rather than the circular one.
			addCell(cardView, ResourceManager.getString("exhibitor_detail"), content, companyPhoto, resource, "product",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Analytics.sendClickEvent(mScreenName, mModuleType, "Exhibitor");
							NavigationManager.open(getBaseActivity(), "company", id);
						}
					});
		}
	}

	protected void addProductView(ViewGroup cardView, String content, final long id) {
		if (!TextUtils.isEmpty(content)) {
			addCell(cardView, ResourceManager.getString("showcase_detail"), content, "showcase", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.sendClickEvent(mScreenName, mModuleType, "Product");
					NavigationManager.open(getBaseActivity(), "product", id);
				}
			});
		}
	}

	protected void addOnGoingView(ViewGroup cardView, final String onGoingType, String content, final long id) {
		// The title resource key is derived from the type, so a type "session" looks up
		// "session_detail". The icon comes from the same type.
		String title = ResourceManager.getString(onGoingType + "_detail");
		int icon = ResourceManager.getDetailIcon(onGoingType);
		if (!TextUtils.isEmpty(content)) {
			addCell(cardView, title, content, icon, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.sendClickEvent(mScreenName, mModuleType, onGoingType);
					NavigationManager.open(getBaseActivity(), "ongoing", id);
				}
			});
		}
	}

	/**
	 * Returns true only when a tappable floorplan row is added. With the floorplan menu and text
	 * present, it adds a clickable cell. Without the menu but with text, it adds plain text and
	 * returns false. Without text, it adds nothing.
	 */
	protected boolean addFloorplanView(LinearLayout cardView, String title, String meta_content, final ArrayList<Place> placeList) {

		boolean shown = false;

		if (TextUtils.isEmpty(meta_content)) {
			// When no explicit text is given, the non-empty place names are joined instead.
			meta_content = concatStands(placeList);
		}

		boolean hasFloorplan = mDatabase.hasMenuByMode("floorplan");
		if (hasFloorplan && !TextUtils.isEmpty(meta_content)) {
			addCell(cardView, title, meta_content, Floorplan.retrieveFloorplanType(), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.sendOpenDataEvent(mScreenName, mModuleType, "Floorplan");
					// The whole place list is passed on, so the floorplan can show every place in
					// it.
					getBaseActivity().switchContent(FloorplanManager.showFloorplan(placeList));
				}
			});
			shown = true;
		} else {
			if (!hasFloorplan && !TextUtils.isEmpty(meta_content)) {
				addText(cardView, title, meta_content);
			}
			shown = false;
		}
		return shown;
	}

	protected void addQuestionView(LinearLayout cardView, String title, String totalQuestions, final long id) {
		// Unlike most helpers, this adds the row without checking for empty text.
		addCell(cardView, title, totalQuestions, R.drawable.icon_question, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.sendOpenDataEvent(mScreenName, mModuleType, "Question");
				NavigationManager.open(getBaseActivity(), "question:ongoing", id);
			}
		});
	}

	/**
	 * Joins the non-empty place names with commas.
	 */
	private String concatStands(ArrayList<Place> placeList) {
		// For example, the names "Hall 1", "" and "Hall 2" give "Hall 1, Hall 2", and an empty
		// list gives "".
		boolean firstTime = true;
		StringBuilder sb = new StringBuilder();
		for (Place place : placeList) {
			if (place.getName() != null && !place.getName().equals("")) {
				if (firstTime) {
					firstTime = false;
				} else {
					sb.append(", ");
				}
				sb.append(place.getName());
			}
		}
		return sb.toString();
	}

	/**
	 * The row is only added when name is non-empty. showPersonType only controls whether the type
	 * label is shown as the title.
	 */
	protected void addPersonView(ViewGroup cardView, final String personType, String name, final long id, boolean showPersonType) {
		String title = ResourceManager.getString(personType + "_detail");
		// An empty title makes addCell hide the title row entirely.
		if (!showPersonType) {
			title = "";
		}
		int icon = ResourceManager.getDetailIcon(personType);

		if (!TextUtils.isEmpty(name)) {
			addCell(cardView, title, name, icon, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.sendClickEvent(mScreenName, mModuleType, personType);
					NavigationManager.open(getBaseActivity(), "person", id);
				}
			});
		}
	}

	/**
	 * Returns null when content is empty and no card is added, so callers must check before adding
	 * more rows.
	 */
	protected LinearLayout addAboutCard(final String content) {
		LinearLayout layout;
		if (!TextUtils.isEmpty(content)) {
			layout = addCard(ResourceManager.getString(R.string.section_about));
			addText(layout, "", content);
		} else {
			layout = null;
		}
		return layout;
	}

	protected void addAddressView(LinearLayout cardView, final String content) {
		if (!TextUtils.isEmpty(content)) {
			addCell(cardView, ResourceManager.getString(R.string.detail_title_address), content, R.drawable.icon_address, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.sendOpenDataEvent(mScreenName, mModuleType, "Address");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The address is URI-encoded into a geo query with zero coordinates, so spaces
					// and commas survive and the receiving map app searches for the text.
					intent.setData(Uri.parse("geo:0,0?q=" + Uri.encode(content)));
					startActivity(intent);
				}
			});
		}
	}

	protected void addPhoneView(LinearLayout cardView, final String content) {
		if (!TextUtils.isEmpty(content)) {
			addCell(cardView, ResourceManager.getString(R.string.detail_title_phone), content, R.drawable.icon_phone, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.sendOpenDataEvent(mScreenName, mModuleType, "Phone");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// ACTION_VIEW with a tel: URI shows the number in a dialer rather than placing
					// the call.
					intent.setData(Uri.parse("tel:" + content));
					startActivity(intent);
				}
			});
		}
	}

	protected void addWebsiteView(ViewGroup cardView, final String content) {
		if (!TextUtils.isEmpty(content)) {
			addCell(cardView, ResourceManager.getString(R.string.detail_title_website), content, R.drawable.icon_site, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.sendOpenDataEvent(mScreenName, mModuleType, "Site");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The text is parsed as-is, with no scheme added, unlike the hyperlink cells
					// below.
					intent.setData(Uri.parse(content));
					startActivity(intent);
				}
			});
		}
	}

	protected void addMailView(LinearLayout cardView, final String content) {
		if (!TextUtils.isEmpty(content)) {
			addCell(cardView, ResourceManager.getString(R.string.detail_title_email), content, R.drawable.icon_mail, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.sendOpenDataEvent(mScreenName, mModuleType, "Email");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The address goes into the to query parameter of a mailto URI with an empty
					// recipient part.
					intent.setData(Uri.parse("mailto:?to=" + content));
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Wrapper that drops empty content before addText, so no empty text cell is added.
	 */
	protected void addSimpleTextView(LinearLayout cardView, String title, String content) {
		if (!TextUtils.isEmpty(content))
			addText(cardView, title, content);
	}

	protected void addSimpleTextView(ViewGroup cardView, String content) {
		if (!TextUtils.isEmpty(content)) {
			addText(cardView, "", content);
		}
	}

	/**
	 * List-style rows show the generic description_list text and navigate by a type string instead
	 * of an id.
	 */
	protected void addOnGoingListView(ViewGroup cardView, final String onGoingType) {
		final String title = ResourceManager.getString(onGoingType);
		addCell(cardView, title, ResourceManager.getString(R.string.description_list), onGoingType, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.sendClickEvent(mScreenName, mModuleType, onGoingType);
				NavigationManager.open(getBaseActivity(), "ongoing", onGoingType);
			}
		});

	}

	protected void addProductListView(ViewGroup cardView) {
		final String title = ResourceManager.getString("showcase");
		addCell(cardView, title, ResourceManager.getString(R.string.description_list), "showcase", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.sendClickEvent(mScreenName, mModuleType, "Product");
				NavigationManager.open(getBaseActivity(), "product", "showcase");
			}
		});

	}

	protected void addCompanyListView(ViewGroup cardView) {
		final String title = ResourceManager.getString("exhibitor");
		addCell(cardView, title, ResourceManager.getString(R.string.description_list), "exhibitor", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.sendClickEvent(mScreenName, mModuleType, "Exhibitor");
				NavigationManager.open(getBaseActivity(), "company", "exhibitor");
			}
		});

	}

	/**
	 * Opens the whole floorplan screen rather than a specific place.
	 */
	protected void addFloorplanView(ViewGroup cardView) {
		addCell(cardView, ResourceManager.getString(R.string.detail_title_local), ResourceManager.getString(R.string.description_list), "place",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytics.sendClickEvent(mScreenName, mModuleType, "Floorplan");
						NavigationManager.open(getBaseActivity(), "floorplan", "floorplan");
					}
				});
	}

	/**
	 * Only the send icon gets the listener; it is tinted with the section colour so it matches the
	 * card headers.
	 */
	protected void addSendComment(ViewGroup cardView, View.OnClickListener onClickListener) {
		View view = mInflater.inflate(R.layout.card_comment, null);
		ImageView commentSend = (ImageView) view.findViewById(R.id.comment_send);
		commentSend.setOnClickListener(onClickListener);
		BitmapUtils.applyColor(commentSend, AppgradeApplication.listSectionColor);
		cardView.addView(view);
	}

	protected void addPersonListView(ViewGroup cardView, final String personType) {
		addCell(cardView, ResourceManager.getString(personType), ResourceManager.getString(R.string.description_list), personType,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytics.sendClickEvent(mScreenName, mModuleType, personType);
						NavigationManager.open(getBaseActivity(), "person", personType);
					}
				});
	}

	/**
	 * Opens a person's detail screen for a fixed id captured at construction, so one instance can
	 * be attached to a photo view.
	 */
	protected class PersonImageClickListener implements View.OnClickListener {

		private long mPersonId;

		public PersonImageClickListener(long personId) {
			mPersonId = personId;
		}

		@Override
		public void onClick(View v) {
			NavigationManager.open(getBaseActivity(), "person", mPersonId);
		}
	}

	/**
	 * Returns the bookmark icon according to the bookmark state.
	 * 
	 * @param state
	 *            A boolean indicating whether or not the bookmark is set.
	 * @return The bookmark icon.
	 */
	protected int getStar(boolean state) {
		return (state) ? R.drawable.ic_menu_star_on : R.drawable.ic_menu_star_off;
	}

	/**
	 * Ignores a toggle that comes within 500 ms of the last accepted one. For example, with clicks
	 * at 1000 ms and 1300 ms the second is dropped (300 < 500), and one at 1600 ms is accepted. An
	 * accepted click inverts the item's checked state and updates its icon, the stored bookmark
	 * and Analytics together.
	 */
	protected void saveFavorite(MenuItem item, Entity entity) {
		// Avoid double clicks
		if (SystemClock.elapsedRealtime() - mLastFavoriteClickTime < 500) {
			return;
		}
		// The timestamp is updated only on accepted clicks, so the window is measured from the
		// last accepted toggle.
		mLastFavoriteClickTime = SystemClock.elapsedRealtime();
		mEntity = entity;
		boolean isFavorite = !item.isChecked();

		item.setIcon(getStar(isFavorite));
		item.setChecked(isFavorite);
		saveBookmark("favorite", isFavorite);
		Analytics.sendFavoriteEvent(mScreenName, mModuleType, isFavorite);
	}

	/**
	 * Unlike saveFavorite, this does not invert the state. It records whatever checked state the
	 * button holds when called, and there is no debounce.
	 */
	protected void saveVisited(CompoundButton view, Entity entity) {
		mEntity = entity;
		boolean isActive = view.isChecked();
		view.setChecked(isActive);
		saveBookmark("visited", isActive);
		Analytics.sendVisitEvent(mScreenName, mModuleType, isActive);
	}

	/**
	 * Depends on mEntity being set first. The flag is stored as 1 or 0, and the save runs
	 * asynchronously.
	 */
	protected void saveBookmark(String type, boolean isActive) {
		int value = (isActive) ? 1 : 0;

		BookmarkManager.saveActionAsync(mEntity, type, value);
	}

	/**
	 * A missing bookmark counts as false, and only a stored value of exactly 1 counts as true.
	 */
	protected boolean getBooleanFavorite(Bookmark bookmarkFavorite) {
		boolean state = false;
		if (bookmarkFavorite != null && bookmarkFavorite.getValue() == 1) {
			state = true;
		}
		return state;
	}

	/**
	 * Same mapping as getBooleanFavorite: null or any value other than 1 gives false.
	 */
	protected boolean getBooleanVisited(Bookmark bookmarkVisited) {
		boolean state = false;
		if (bookmarkVisited != null && bookmarkVisited.getValue() == 1) {
			state = true;
		}
		return state;
	}

	/**
	 * The dialog cannot be dismissed with back or an outside tap. The positive button switches to
	 * the login form, and the negative one cancels.
	 */
	protected void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(ResourceManager.getString(R.string.login_required)).setCancelable(false)
				.setPositiveButton(ResourceManager.getString(R.string.login_message_title), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						getBaseActivity().switchContent(new FormLoginFragment());
					}
				}).setNegativeButton(ResourceManager.getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * This dialog can be cancelled and has only one neutral button, which dismisses it.
	 */
	protected void showNoConnectionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title));

		builder.setMessage(ResourceManager.getString(R.string.comment_send_no_connection)).setCancelable(true)
				.setNeutralButton(ResourceManager.getString(R.string.comment_got_it), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Adds one titled card per type, with one entity cell per entity. The card order follows
	 * HashMap iteration, which does not keep insertion order.
	 */
	protected void addTypedListCard(HashMap<String, List<Entity>> entitiesByType) {

		if (!entitiesByType.isEmpty()) {
			for (final String type : entitiesByType.keySet()) {
				List<Entity> list = entitiesByType.get(type);

				LinearLayout cardView = addCard(ResourceManager.getTitle(type));
				for (final Entity entity : list) {
					addEntityCell(cardView, entity);
				}
			}
		}
	}

	/**
	 * The list must not be null. An empty list adds no card at all.
	 */
	protected void addHyperlinksCard(List<Hyperlink> hyperlinks) {

		if (!hyperlinks.isEmpty()) {
			LinearLayout cardView = addCard(ResourceManager.getString(R.string.links));
			for (final Hyperlink hyperlink : hyperlinks) {
				addHyperlinkCell(cardView, hyperlink);
			}
		}
	}

	protected void addHyperlinkCell(ViewGroup cardView, final Hyperlink hyperlink) {
		// The icon is found by resource name, so an icon value "pdf" looks up icon_pdf.
		int icon = ResourceManager.getDrawableIdByName("icon_" + hyperlink.getIcon());

		if (!TextUtils.isEmpty(hyperlink.getName())) {
			// The info text becomes the title and the name becomes the content. Hyperlinks without
			// a name get no row.
			addCell(cardView, hyperlink.getInfo(), hyperlink.getName(), icon, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.sendClickEvent(mScreenName, mModuleType, hyperlink.getType());
					String url = hyperlink.getUrl();
					if (!url.startsWith("http")) {
						url = "http://" + url;
					}
					// Each tap sends two events: a click tagged with the hyperlink type, and an
					// open-data "Site" event.
					Analytics.sendOpenDataEvent(mScreenName, mModuleType, "Site");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Entities without a name are skipped. The first thumbnail is preferred over the photo as the
	 * image source.
	 */
	protected void addEntityCell(ViewGroup cardView, final Entity entity) {
		int icon = ResourceManager.getDetailIcon(entity.getType());

		if (!TextUtils.isEmpty(entity.getName())) {
			String imageSource;
			if (entity.getAttachment() != null && entity.getAttachment().getThumbnail() != null
					&& entity.getAttachment().getThumbnail().size() > 0) {
				imageSource = entity.getAttachment().getThumbnail().get(0);
			} else {
				imageSource = entity.getPhoto();
			}
			// getEntity() does two jobs here: "person" selects the circular photo, and the same
			// value picks the navigation target on tap.
			addCell(cardView, entity.getInfo(), entity.getName(), imageSource, icon, entity.getEntity(), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.sendClickEvent(mScreenName, mModuleType, entity.getType());
					NavigationManager.open(getBaseActivity(), entity.getEntity(), entity.getId());
				}
			});
		}
	}

	/**
	 * Only the text view inside the inflated button gets the listener, and the button is appended
	 * to the given card.
	 */
	protected void addButton(LinearLayout cardView, int icon, int color, String text, View.OnClickListener listener) {

		View button = mInflater.inflate(R.layout.card_button_send, null);
		ColoredTextView textView = (ColoredTextView) button.findViewById(R.id.text_send_button);
		tintButton(textView, icon, color, text);
		textView.setOnClickListener(listener);

		cardView.addView(button);
	}

	/**
	 * color is a colour resource id used for both the text and the tint of the left drawable. The
	 * icon is placed at its intrinsic size.
	 */
	protected void tintButton(TextView textView, int icon, int color, String text) {
		textView.setText(text);
		textView.setTextColor(ResourceManager.getColor(color));
		Drawable drawableLeft = AppgradeApplication.getContext().getResources().getDrawable(icon);
		textView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
		BitmapUtils.tintCompoundDrawables(textView, color);
	}

}
