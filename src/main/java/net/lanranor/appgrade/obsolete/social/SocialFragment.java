/*
 * Builds a tabbed social screen whose tabs depend on configured string resources. On attach it
 * adds a Facebook web view, a Twitter web view and an Instagram image grid, in that order, and
 * hands the list to the tab base class. It skips any tab whose setting is empty. Later lifecycle
 * steps set the action bar title and hide the banner.
 */
package net.lanranor.appgrade.obsolete.social;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.appgrade.obsolete.social.instagram.ImageGridFragment;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.framework.app.TabFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

public class SocialFragment extends TabFragment {

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);

        // The tabs are rebuilt on every attach, so the list reflects the current resource values.
        ArrayList<Tab> tabs = new ArrayList<>();
        String link_full;

        // add facebook fragment
        String link_facebook = ResourceManager.getString(R.string.link_facebook);
        if (!TextUtils.isEmpty(link_facebook)) {
            link_full = RestManager.resolve("https://m.facebook.com/" + link_facebook);
            Fragment fragment_facebook = WebViewFragment.newInstance(link_full, null);
            Tab tab_facebook = new Tab(ResourceManager.getString(R.string.facebook), fragment_facebook,
                    "Social Facebook");
            tabs.add(tab_facebook);
        }

        // add twitter fragment
        String link_twitter = ResourceManager.getString(R.string.link_twitter);
        if (!TextUtils.isEmpty(link_twitter)) {
            link_full = RestManager.resolve("https://mobile.twitter.com/" + link_twitter);
            Fragment fragment_twitter = WebViewFragment.newInstance(link_full, null);
            Tab tab_twitter = new Tab(ResourceManager.getString(R.string.twitter), fragment_twitter,
                    "Social Twitter");
            tabs.add(tab_twitter);
        }

        // add instagram fragment
        String hashtag = ResourceManager.getString(R.string.hashtag);
        // Only the hashtag setting decides whether this tab appears; the grid fragment is created
        // without arguments.
        if (!TextUtils.isEmpty(hashtag)) {
            Fragment fragment_instagram = new ImageGridFragment();
            Tab tab_instagram = new Tab(ResourceManager.getString(R.string.instagram), fragment_instagram,
                    "Social Instagram");
            tabs.add(tab_instagram);
        }

        // This is called with an empty list when none of the three settings is filled in.
        setTabs(tabs);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().configureActionBar(ResourceManager.getTitle(R.string.social));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart () {
        getBaseActivity().setBannerBehavior(View.GONE);
        super.onStart();
    }
}
