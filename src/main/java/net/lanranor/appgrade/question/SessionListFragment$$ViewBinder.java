/*
 * Uses ButterKnife to find a SessionListFragment's four empty-state views by id, store them in its
 * fields and send taps on the redirect button to goToOnGoing; unbind clears those four fields
 * again.
 */
package net.lanranor.appgrade.question;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class SessionListFragment$$ViewBinder<T extends SessionListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description in its message when the id is not in the
    // inflated layout.
    view = finder.findRequiredView(source, R.id.session_title, "field 'mEmptyTitle'");
    target.mEmptyTitle = finder.castView(view, R.id.session_title, "field 'mEmptyTitle'");
    view = finder.findRequiredView(source, R.id.session_description, "field 'mEmptyDescription'");
    target.mEmptyDescription = finder.castView(view, R.id.session_description, "field 'mEmptyDescription'");
    view = finder.findRequiredView(source, R.id.on_going_list_description, "field 'mEmptylistDesc'");
    target.mEmptylistDesc = finder.castView(view, R.id.on_going_list_description, "field 'mEmptylistDesc'");
    view = finder.findRequiredView(source, R.id.button_sessions_redirect, "field 'mEmptyButton' and method 'goToOnGoing'");
    target.mEmptyButton = finder.castView(view, R.id.button_sessions_redirect, "field 'mEmptyButton'");
    // ButterKnife's debouncing listener drops a tap that arrives before the previous one has been
    // handled, so a quick double tap calls goToOnGoing once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goToOnGoing();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listener stays set on the button view.
   */
  @Override public void unbind(T target) {
    target.mEmptyTitle = null;
    target.mEmptyDescription = null;
    target.mEmptylistDesc = null;
    target.mEmptyButton = null;
  }
}
