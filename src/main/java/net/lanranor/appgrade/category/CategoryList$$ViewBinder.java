/*
 * Pulls the three views that CategoryList needs out of the inflated layout: bind finds each
 * required id, casts it to the field's type and stores it on the activity, and unbind clears those
 * same three fields.
 */
package net.lanranor.appgrade.category;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;

public class CategoryList$$ViewBinder<T extends CategoryList> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textViewTitle, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.textViewTitle, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.linearLayoutTextViews, "field 'mCategoryListLayout'");
    target.mCategoryListLayout = finder.castView(view, R.id.linearLayoutTextViews, "field 'mCategoryListLayout'");
    view = finder.findRequiredView(source, R.id.fav_checkBox_id, "field 'mFavoriteCheckBox'");
    target.mFavoriteCheckBox = finder.castView(view, R.id.fav_checkBox_id, "field 'mFavoriteCheckBox'");
  }

  /**
   * Clears exactly the fields that bind set, so the target keeps no references to the old views.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mCategoryListLayout = null;
    target.mFavoriteCheckBox = null;
  }
}
