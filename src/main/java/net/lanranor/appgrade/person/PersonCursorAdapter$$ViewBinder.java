/*
 * Looks up six row views of a PersonCursorAdapter cell by resource id and casts each into the
 * matching adapter field. unbind clears the same six fields to null.
 */
package net.lanranor.appgrade.person;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.PersonCircleImageView;

public class PersonCursorAdapter$$ViewBinder<T extends PersonCursorAdapter> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a cell layout missing any of these ids fails here, and the error
   * quotes the field description. A missing id never leaves a silently null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted name is the target field, not the id, because the two can differ. For example,
    // R.id.textSubtitle fills textViewSubtitle.
    view = finder.findRequiredView(source, R.id.imageViewFavorite, "field 'imageViewFavorite'");
    target.imageViewFavorite = finder.castView(view, R.id.imageViewFavorite, "field 'imageViewFavorite'");
    view = finder.findRequiredView(source, R.id.textSubtitle, "field 'textViewSubtitle'");
    target.textViewSubtitle = finder.castView(view, R.id.textSubtitle, "field 'textViewSubtitle'");
    view = finder.findRequiredView(source, R.id.imageViewSubtype, "field 'imageViewSubtype'");
    target.imageViewSubtype = finder.castView(view, R.id.imageViewSubtype, "field 'imageViewSubtype'");
    view = finder.findRequiredView(source, R.id.textViewSubtype, "field 'textViewSubtype'");
    target.textViewSubtype = finder.castView(view, R.id.textViewSubtype, "field 'textViewSubtype'");
    view = finder.findRequiredView(source, R.id.textName, "field 'textViewName'");
    target.textViewName = finder.castView(view, R.id.textName, "field 'textViewName'");
    view = finder.findRequiredView(source, R.id.imagePhoto, "field 'mPersonCircleImageView'");
    target.mPersonCircleImageView = finder.castView(view, R.id.imagePhoto, "field 'mPersonCircleImageView'");
  }

  /**
   * Only drops the adapter's references to the last bound cell's views. The views themselves are
   * not changed.
   */
  @Override public void unbind(T target) {
    target.imageViewFavorite = null;
    target.textViewSubtitle = null;
    target.imageViewSubtype = null;
    target.textViewSubtype = null;
    target.textViewName = null;
    target.mPersonCircleImageView = null;
  }
}
