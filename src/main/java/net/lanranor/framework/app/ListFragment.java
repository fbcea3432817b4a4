/*
 * Gives list screens a plain ListView whose adapter starts as a one-row placeholder message;
 * subclasses replace it with their data and can swap back to the empty row or the no-results row.
 */
package net.lanranor.framework.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.lanranor.R;
import net.lanranor.util.ResourceManager;

public abstract class ListFragment extends ContentFragment {

    protected ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list, null, false);

        mListView = (ListView) view.findViewById(R.id.listView);

        // Shows the placeholder at once, so the list has an adapter before any data arrives.
        showEmptyMessage();

        return view;

    }

    /**
     * Subclasses override this; the default empty string gives a blank row.
     */
    protected String getEmptyMessage() {
        return "";
    }

    public void showEmptySearch() {

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.cell_single_text, R.id.text1);
        adapter.add(ResourceManager.getString(R.string.empty_search));

        // Removing the divider keeps the single message row free of a separator line.
        mListView.setDivider(null);
        mListView.setAdapter(adapter);

    }

    public void showEmptyMessage() {

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.cell_single_text, R.id.text1);
        adapter.add(getEmptyMessage());
        mListView.setAdapter(adapter);

    }
    
}
