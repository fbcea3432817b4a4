/*
 * Shows the detail of an interaction as cards: its name, text and date, its author, a like count
 * with a like button, and an optional comments card. setEntity must run before the fragment
 * starts, because onStart and the config methods read mInteraction and the photo placeholders.
 * onStart registers four local broadcast receivers and then either requests the interaction's
 * bookmarks or, when offline, lists the comments already stored; onStop unregisters them again.
 * Sending and deleting comments go through BookmarkManager behind a progress dialog kept in
 * mDialog, and the BOOKMARK_CREATE and BOOKMARK_DELETE receivers dismiss it and rebuild the
 * comment list. A like updates the count on the interaction, in AppgradeDatabase and on screen at
 * once.
 */
package net.lanranor.util;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.person.PersonListFragment;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Interaction;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

/**
 * Classe que apresenta o detalhe de uma interação em forma de cards.
 */

public class InteractionFragment extends DetailFragment {

    /**
     * Local broadcast action names; onStart registers exactly one receiver for each of these four
     * actions and onStop removes them.
     */
    public static final String INTERACTION_DELETE = "INTERACTION_DELETE";
    public static final String BOOKMARK_CREATE = "BOOKMARK_CREATE";
    public static final String BOOKMARK_DELETE = "BOOKMARK_DELETE";
    public static final String BOOKMARK_SAVE = "BOOKMARK_SAVE";

    protected static final String OBJECT_ID = "objectId";

    /**
     * Set only by configCommentsCard when the comment flags allow it; configCommentsCardContent
     * reads it without a null check, so its callers first check the same two flags or only run
     * after a comment action that needs the card.
     */
    private LinearLayout mCommentsCardView;
    /**
     * Shared by the send and delete flows; whichever receiver handles the result dismisses it.
     */
    protected ProgressDialog mDialog;
    private EditText mCommentText;
    private Drawable mEmptyPhotoPlaceholder;
    private Drawable mLoadingPhotoPlaceholder;

    /**
     * The comments card exists only while this is true and mEventLoginDisable is false;
     * configCommentsCard, onStart and mBookmarkBroadcastReceiver all test this same pair.
     */
    protected boolean mFlagEntryInteractionEnable = true;
    protected boolean mEventLoginDisable = false;

    /**
     * Time of the last accepted like click in SystemClock.elapsedRealtime milliseconds, used by
     * LikeClickListener for its one-second guard.
     */
    private long mLastClickTime = 0;
    /**
     * Colours are copied from the application statics when the fragment is created, so later
     * changes to those statics are not seen here.
     */
    private int mListSectionColor = AppgradeApplication.listSectionColor;
    private int mDisableColor = AppgradeApplication.disabledColor;

    private Interaction mInteraction;

    /**
     * Seta a interaction que iremos mostrar detalhes
     *
     * @param interaction interaction
     */
    public void setEntity(Interaction interaction) {
        // Must be called before onStart, which reads the interaction's entity and id to request
        // its bookmarks.
        mInteraction = interaction;
        // Both placeholders are reused by every image loader options object built in this class.
        mLoadingPhotoPlaceholder = Placeholder.loadingPersonImage();
        mEmptyPhotoPlaceholder = Placeholder.emptyPersonImage();
    }

    /**
     * A missing "status" extra reads as false and is treated as a failed delete; on success the
     * back stack is popped so the deleted interaction is no longer shown.
     */
    private BroadcastReceiver mDeleteInteractionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mDialog.dismiss();
            
            boolean success = intent.getBooleanExtra("status", false);
            if (success) {
                getFragmentManager().popBackStack();
            } else {
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.interaction_delete_error), android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Bundle.getLong returns 0 when "_id" is absent, so both a missing id and a zero id count as
     * an unsent comment and show the error dialog.
     */
    private BroadcastReceiver mSendBookmarkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mDialog.dismiss();

            Bundle extras = intent.getExtras();
            if (extras.getLong("_id") == 0) {
                showNotSentError();
            } else {
                // On success the text box is emptied, the keyboard hidden and focus dropped before
                // the list is rebuilt, leaving the field ready for a new comment.
                mCommentText.setText("");
                KeyboardResources.hideKeyboard(getActivity());
                mCommentText.clearFocus();
                configCommentsCardContent();
            }
        }
    };

    /**
     * Refreshes only when the comments card was created, since configCommentsCardContent works on
     * mCommentsCardView.
     */
    private BroadcastReceiver mBookmarkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!mEventLoginDisable && mFlagEntryInteractionEnable) {
                configCommentsCardContent();
            }
        }
    };

    /**
     * Same "_id" rule as the send receiver: 0 or missing means the delete failed and the list is
     * left as it is.
     */
    private BroadcastReceiver mDeleteBookmarkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mDialog.dismiss();

            Bundle extras = intent.getExtras();
            if (extras.getLong("_id") == 0) {
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.comment_delete_error), android.widget.Toast.LENGTH_SHORT).show();
            } else {
                configCommentsCardContent();
            }
        }
    };

    /**
     * Valida se o comentário está vazio ou nulo
     *
     * @return se true ainda não foi escrito nenhum comentario
     */
    private boolean isEmptyComment() {
        // Only an empty string counts as empty; a comment of only spaces passes and is sent.
        return TextUtils.isEmpty(mCommentText.getText().toString());
    }

    /**
     * Mostra o alerta que o usuário ainda não escreveu um comentário
     */
    private void showEmptyError() {
        Toast.makeText(getActivity(), ResourceManager.getString(R.string.comment_send_empty), android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * Valida se o dispositivo está conectado à Internet
     *
     * @return se true o dispositivo está conectado à Internet
     */
    private boolean isConnected() {
        return Reachability.isConnected();
    }

    /**
     * Valida se já houve um like para esta interaction
     *
     * @param  interaction
     * @return se true essa interaction já teve um like do usuário
     */
    private boolean isLiked(Interaction interaction) {
        // The like state comes from the bookmark keyed "like"; no such bookmark, or any value
        // other than 1, means not liked.
        Bookmark bookmark = interaction.getBookmarks().get("like");
        return bookmark != null && bookmark.getValue() == 1;
    }

    /**
     * Envia o comentário que o usuário escreveu
     *
     * @param entity referência a interaction
     */
    private void sendComment(Entity entity) {
        // Kept in mDialog so the BOOKMARK_CREATE receiver can dismiss it when the result arrives.
        mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.comment_send_loading), true);
        mDialog.show();

        String comment = mCommentText.getText().toString();
        // The comment is saved as a "comment" action with the typed text; the outcome is handled
        // by mSendBookmarkBroadcastReceiver, not here.
        BookmarkManager.saveActionSync(entity, "comment", "", comment);
    }

    /**
     * Adds the comments card with its send row and keeps the card's text field, which sendComment,
     * isEmptyComment and the send receiver read or clear later.
     */
    protected void configCommentsCard() {
        if (!mEventLoginDisable && mFlagEntryInteractionEnable) {
            mCommentsCardView = addCard(ResourceManager.getString(R.string.section_comment));
            addSendComment(mCommentsCardView, new SendCommentClickListener());
            mCommentText = (EditText) mCommentsCardView.findViewById(R.id.comment_text);
            mCommentText.setHint(ResourceManager.getString(R.string.comment_hint));
        }
    }

    /**
     * Toggles the like: the new state is the opposite of the current one. Example: 3 likes and not
     * yet liked gives likeValue 1, the count becomes 4 and the label uses the plural text; liked
     * with 1 like gives 0 likes, grey text and no click.
     */
    private void setLike(ColoredImageView likeButton, Interaction interaction) {
        boolean isLiked = !isLiked(interaction);
        int likeValue = isLiked ? 1 : 0;
        BookmarkManager.saveActionAsync(interaction, "like", likeValue);

        Analytics.sendLikeEvent(interaction.getName(), interaction.getType(), isLiked);

        if (isLiked) {
            interaction.setLikes(interaction.getLikes() + 1);
        } else {
            interaction.setLikes(interaction.getLikes() - 1);
        }

        // Stores the new count in the database under the entity name and the id as a string, so
        // the count shown locally and the stored count stay the same.
        AppgradeDatabase.getInstance().updateBookmarkCount("like", interaction.getEntity(),
                String.valueOf(interaction.getId()), interaction.getLikes());

        setTextLikeCount(interaction.getLikes());
        // The icon is chosen again from the interaction's bookmark state rather than from the
        // local isLiked flag.
        likeButton.setImageResource(isLiked(interaction) ? R.drawable.icon_like_on : R.drawable.icon_like_off);

    }

    /**
     * Picks the singular text only for exactly 1 like; 0, 2 or any other count uses the plural
     * text.
     */
    private void setTextLikeCount(int likes) {
        int resourceString = R.string.quantity_like_singular;
        if (likes != 1) {
            resourceString = R.string.quantity_like_plural;
        }

        String quantity = String.format(ResourceManager.getString(resourceString), likes);

        ColoredTextView textViewLikeCount = (ColoredTextView) mLinearLayoutInformation.findViewById(R.id.like_count);
        LinearLayout linearLayout = (LinearLayout) mLinearLayoutInformation.findViewById(R.id.actionsLayout);
        // The padding on actionsLayout is set again on every call, both at setup and after each
        // like.
        linearLayout.setPadding((int) getContext().getResources().getDimension(R.dimen.margin_size_large), (int) getContext().getResources().getDimension(R.dimen.margin_size_medium), 0, 0);

        textViewLikeCount.setText(quantity);

        // With at least one like the count is coloured and opens the list of likers; otherwise it
        // is greyed and its click listener removed.
        if (likes > 0) {
            textViewLikeCount.setTextColor(mListSectionColor);
            textViewLikeCount.setOnClickListener(new LikeListClickListener(mInteraction));
        } else if (likes <= 0) {
            textViewLikeCount.setTextColor(mDisableColor);
            textViewLikeCount.setOnClickListener(null);
        }
    }

    /**
     * Fills in the like count and like button, then moves the actions row into the card content.
     */
    protected void configBookmarkCount() {
        // Like
        setTextLikeCount(mInteraction.getLikes());

        // Like button
        ColoredImageView likeButton = (ColoredImageView) mLinearLayoutInformation.findViewById(R.id.like_button);
        likeButton.setImageResource(isLiked(mInteraction) ? R.drawable.icon_like_on : R.drawable.icon_like_off);
        likeButton.setOnClickListener(new LikeClickListener());

        // The view is detached from its current parent first because Android does not allow adding
        // a view that already has a parent.
        View view = mLinearLayoutInformation.findViewById(R.id.actionsLayout);
        ((ViewGroup) view.getParent()).removeView(view);

        LinearLayout cardContent = (LinearLayout) mLinearLayoutInformation.findViewById(R.id.card_content);
        cardContent.addView(view);

        // The comment count and button of the actions row are hidden, as comments have their own
        // card in this screen.
        mLinearLayoutInformation.findViewById(R.id.comment_count).setVisibility(View.GONE);
        mLinearLayoutInformation.findViewById(R.id.comment_button).setVisibility(View.GONE);
    }

    /**
     * A fromPerson of 0 means no author, and then the whole author block and its spacing view are
     * hidden.
     */
    protected void configPersonInfo() {
        if (!(mInteraction.getFromPerson() == 0)) {
            Person participant = Person.retrieveData(mInteraction.getFromPerson());

            TextView personName = (TextView) mLinearLayoutInformation.findViewById(R.id.personName);
            ImageView personImage = (ImageView) mLinearLayoutInformation.findViewById(R.id.correctorAvatarImage);

            personName.setText(participant.getName());
            personName.setTextColor(mListSectionColor);

            // Failed loads and empty photo URIs show the empty placeholder, loading shows the
            // loading one, and images are cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(mEmptyPhotoPlaceholder)
                    .showImageOnLoading(mLoadingPhotoPlaceholder)
                    .showImageForEmptyUri(mEmptyPhotoPlaceholder)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            ImageLoader.getInstance().displayImage(participant.getPhoto(), personImage, options);

            personImage.setOnClickListener(new PersonClickListener(mInteraction.getFromPerson()));
        } else {
            mLinearLayoutInformation.findViewById(R.id.personInfo).setVisibility(View.GONE);
            mLinearLayoutInformation.findViewById(R.id.person_adjust).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the comment list from scratch: hides the empty text and progress bar, removes old
     * rows, reloads the comments for this interaction into it and adds one inflated row per
     * comment.
     */
    protected void configCommentsCardContent() {

        TextView emptyComments = (TextView) mCommentsCardView.findViewById(R.id.empty_comments_text);
        emptyComments.setVisibility(View.GONE);
        mCommentsCardView.findViewById(R.id.progressbar).setVisibility(View.GONE);
        LinearLayout commentList = (LinearLayout) mCommentsCardView.findViewById(R.id.comment_list);
        commentList.removeAllViews();

        mInteraction.setCommentList(Entity.retrieveCommentsByEntityId(mInteraction));
        if (mInteraction.getCommentList().size() > 0) {
            for (Bookmark comment : mInteraction.getCommentList()) {
                View cellComment = mInflater.inflate(R.layout.cell_comment, null);

                TextView textComment = (TextView) cellComment.findViewById(R.id.comment_text);
                textComment.setText(comment.getInfo());

                TextView personName = (TextView) cellComment.findViewById(R.id.person_name);
                personName.setText(comment.getPerson().getName());

                ImageView imagePersonAvatar = (ImageView) cellComment.findViewById(R.id.person_image);
                imagePersonAvatar.setOnClickListener(new PersonImageClickListener(comment.getPerson().getId()));


                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnFail(mEmptyPhotoPlaceholder)
                        .showImageOnLoading(mLoadingPhotoPlaceholder)
                        .showImageForEmptyUri(mEmptyPhotoPlaceholder)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();

                ImageLoader.getInstance().displayImage(comment.getPerson().getPhoto(), imagePersonAvatar, options);

                ImageView deleteComment = (ImageView) cellComment.findViewById(R.id.delete_comment);
                // The delete listener is attached to every row; visibility alone decides whether
                // the user can reach it.
                deleteComment.setOnClickListener(new DeleteCommentClickListener(comment.getId()));

                // The delete icon is shown only to super users or to the owner of the comment.
                if (!User.hasSuperUserAccess() && !User.isUserOwner(comment.getPerson().getId())) {
                    deleteComment.setVisibility(View.GONE);
                } else {
                    deleteComment.setVisibility(View.VISIBLE);
                }

                commentList.addView(cellComment);
            }
        } else {
            // With no comments only the empty message is shown, and the list stays empty.
            emptyComments.setVisibility(View.VISIBLE);
            emptyComments.setText(ResourceManager.getString(R.string.comment_empty));
        }
    }

    /**
     * Cancelable error dialog whose single neutral button just closes it.
     */
    private void showNotSentError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(ResourceManager.getString(R.string.comment_send_error_title))
                .setMessage(ResourceManager.getString(R.string.comment_send_error_content))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.comment_got_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * Name, info and date are each hidden when empty or zero instead of showing a blank line.
     */
    protected void configContentCard() {
        TextView textName = (TextView) mLinearLayoutInformation.findViewById(R.id.text1);

        if (!TextUtils.isEmpty(mInteraction.getName())) {
            textName.setText(mInteraction.getName());
        } else {
            textName.setVisibility(View.GONE);
        }

        TextView textInfo = (TextView) mLinearLayoutInformation.findViewById(R.id.text2);

        if (!TextUtils.isEmpty(mInteraction.getInfo())) {
            textInfo.setText(mInteraction.getInfo());
            // Unlimited lines and no ellipsis so the full info text is shown in the detail view.
            textInfo.setMaxLines(Integer.MAX_VALUE);
            textInfo.setEllipsize(null);
        } else {
            textInfo.setVisibility(View.GONE);
        }

        TextView textDate = (TextView) mLinearLayoutInformation.findViewById(R.id.date);

        if (mInteraction.getPubDate() != 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.complete_date_format), Locale.getDefault());
            // The publication date is in seconds and SimpleDateFormat needs milliseconds, so it is
            // multiplied by 1000; for example 1000 seconds becomes 1000000 ms.
            String pubDate = dateFormat.format(mInteraction.getPubDate() * 1000);

            textDate.setText(pubDate);
        } else {
            textDate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        // Receivers are registered before the bookmark request so any broadcast that follows it
        // finds them in place.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDeleteInteractionBroadcastReceiver, new IntentFilter(INTERACTION_DELETE));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSendBookmarkBroadcastReceiver, new IntentFilter(BOOKMARK_CREATE));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDeleteBookmarkBroadcastReceiver, new IntentFilter(BOOKMARK_DELETE));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBookmarkBroadcastReceiver, new IntentFilter(BOOKMARK_SAVE));

        // Online, bookmarks are requested and the list is refreshed by a later broadcast; offline,
        // the stored comments are listed at once when the card exists and a toast reports that
        // comments could not be loaded.
        if (Reachability.isConnected()) {
            RequestsManager.getBookmarkByEntityId(mInteraction.getEntity(), mInteraction.getId());
        } else {
            if (!mEventLoginDisable && mFlagEntryInteractionEnable) {
                configCommentsCardContent();
            }
            Toast.makeText(getActivity(), ResourceManager.getString(R.string.comment_get_error), android.widget.Toast.LENGTH_SHORT).show();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Unregisters the same four receivers registered in onStart and hides any open keyboard.
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDeleteInteractionBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSendBookmarkBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDeleteBookmarkBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBookmarkBroadcastReceiver);
        KeyboardResources.hideKeyboard(getActivity());
    }

    /**
     * Opens the "person" screen for the author's id when the author photo is tapped.
     */
    private class PersonClickListener implements View.OnClickListener {
        private final long mParticipantId;

        public PersonClickListener(Long participantId) {
            mParticipantId = participantId;
        }

        @Override
        public void onClick(View view) {
            NavigationManager.open(getBaseActivity(), "person", mParticipantId);
        }
    }

    /**
     * Opens a participant list for the interaction, showing who liked it.
     */
    private class LikeListClickListener implements View.OnClickListener {
        private final Interaction mInteraction;

        public LikeListClickListener(Interaction interaction) {
            mInteraction = interaction;
        }

        @Override
        public void onClick(View view) {
            PersonListFragment personListFragment = PersonListFragment.newInstance("participant");
            personListFragment.setInteraction(mInteraction);
            getBaseActivity().switchContent(personListFragment);
        }
    }

    /**
     * Ignores a click that comes less than 1000 ms after the last accepted one; example: accepted
     * at 5000 ms, a click at 5800 gives 800 and is dropped, one at 6000 is accepted. The time is
     * updated before the login check, so a click that opens the login dialog also starts the wait.
     */
    private class LikeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View likeButton) {
            // Não permite clicks simultâneo
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            if (User.isLoggedIn()) {
                setLike((ColoredImageView) likeButton, mInteraction);
            } else {
                showLoginDialog();
            }
        }
    }

    /**
     * Checks run in order login, connection, empty text, and only when all pass is the comment
     * sent; a logged-out user sees the login dialog even when offline.
     */
    private class SendCommentClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (!User.isLoggedIn()) {
                showLoginDialog();
            } else if (!isConnected()) {
                showNoConnectionDialog();
            } else if (isEmptyComment()) {
                showEmptyError();
            } else {
                sendComment(mInteraction);
            }
        }
    }

    /**
     * Asks for confirmation before deleting the comment whose bookmark id it holds; "No" only
     * closes the dialog.
     */
    private class DeleteCommentClickListener implements View.OnClickListener {

        private long mBookmarkId;

        public DeleteCommentClickListener(long bookmarkId) {
            mBookmarkId = bookmarkId;
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(ResourceManager.getString(R.string.comment_delete))
                    .setMessage(ResourceManager.getString(R.string.comment_delete_confirm))
                    .setPositiveButton(ResourceManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.comment_delete_loading), true);
                            mDialog.show();

                            // Deletes by bookmark id; mDeleteBookmarkBroadcastReceiver later
                            // dismisses mDialog and refreshes or reports the error.
                            BookmarkManager.saveActionSync(mBookmarkId);

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(ResourceManager.getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            builder.show();
        }
    }

}
