/*
 * Gives list screens a sticky-header list plus two message views, one for the default empty
 * message and one for no search results, and switches visibility between the three.
 */
package net.lanranor.framework.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.util.ResourceManager;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public abstract class StickyListFragment extends ContentFragment {

    protected StickyListHeadersListView mListView;

    private TextView mEmpty;
    private TextView mEmptySearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sticky_list, null, false);

        mListView = (StickyListHeadersListView) view.findViewById(R.id.listView);

        mEmptySearch = (TextView) view.findViewById(R.id.empty_search);
        mEmptySearch.setText(ResourceManager.getString(R.string.empty_search));

        mEmpty = (TextView) view.findViewById(R.id.empty);
        mEmpty.setText(getEmptyMessage());
        // Only the empty message is made visible here; the list keeps its layout visibility until
        // hideEmptySearch shows it.
        mEmpty.setVisibility(View.VISIBLE);

        return view;

    }

    /**
     * Hides both the list and the empty message so only the no-results text shows.
     */
    protected void showEmptySearch(){

        mEmpty.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mEmptySearch.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the list and hides both messages, including the default empty message.
     */
    protected void hideEmptySearch() {

        mListView.setVisibility(View.VISIBLE);
        mEmptySearch.setVisibility(View.GONE);
        mEmpty.setVisibility(View.GONE);

    }

    protected String getEmptyMessage() {
        return "";
    }

}
