/*
 * Resolves the six header and tab views of CompanyDetailFragment from the fragment's view tree.
 * bind looks up each id, casts the view to the field's widget type and assigns it to the target.
 * unbind sets the same six fields back to null, so the fragment drops its references to the
 * destroyed views.
 */
package net.lanranor.appgrade.company;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;

public class CompanyDetailFragment$$ViewBinder<T extends CompanyDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView is the required lookup, so a layout missing any of these ids fails during
    // binding rather than leaving a field null.
    view = finder.findRequiredView(source, R.id.header_background, "field 'mHeaderBackground'");
    target.mHeaderBackground = (LinearLayout) finder.castView(view, R.id.header_background, "field 'mHeaderBackground'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
    target.mTabLayout = (TabLayout) finder.castView(view, R.id.tabs, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.textViewTitle, "field 'mTitle'");
    target.mTitle = (TextView) finder.castView(view, R.id.textViewTitle, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.textViewSubtitle, "field 'mSubtitle'");
    target.mSubtitle = (TextView) finder.castView(view, R.id.textViewSubtitle, "field 'mSubtitle'");
    view = finder.findRequiredView(source, R.id.imageViewLogo, "field 'mLogoImageView'");
    target.mLogoImageView = (ImageView) finder.castView(view, R.id.imageViewLogo, "field 'mLogoImageView'");
  }

  /**
   * Runs over the same six fields, in bind's order.
   */
  @Override public void unbind(T target) {
    target.mHeaderBackground = null;
    target.mViewPager = null;
    target.mTabLayout = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mLogoImageView = null;
  }
}
