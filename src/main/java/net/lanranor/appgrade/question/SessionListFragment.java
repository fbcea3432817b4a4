/*
 * Lists conference sessions for asking questions, split into an open group and a recent group, or
 * shows an empty screen with a link to the ongoing list. onCreateView takes the current time in
 * seconds and fetches both groups. It joins them open-first into one list and puts a section
 * header at the start of each non-empty group. While the fragment is started, an "update_question"
 * local broadcast makes the receiver refetch with the same stored time and rebuild the adapter
 * data and headers. The receiver only acts once the list layout was built, because mAdapter stays
 * null on the empty screen.
 */
package net.lanranor.appgrade.question;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.lanranor.R;
import net.lanranor.appgrade.ongoing.OnGoingFragment;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.MenuApp;
import net.lanranor.model.OnGoing;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Button;

public class SessionListFragment extends ContentFragment {
    /**
     * These four views are bound only on the empty screen, since ButterKnife.bind runs only in
     * that branch of onCreateView; in list mode they stay null.
     */
    @Bind(R.id.session_title)
    TextView mEmptyTitle;
    @Bind(R.id.session_description)
    TextView mEmptyDescription;
    @Bind(R.id.on_going_list_description)
    TextView mEmptylistDesc;
    @Bind(R.id.button_sessions_redirect)
    Button mEmptyButton;
    private SessionListAdapter mAdapter;
    private SessionListSectionedAdapter mSectionedAdapter;
    /**
     * Current time in whole seconds, set once in onCreateView and reused by every later refresh in
     * the receiver.
     */
    long timeInSeconds;

    private List<OnGoing> mSessionOnGoingList;
    private List<OnGoing> mSessionPastList;
    private List<OnGoing> mAllSessionList;

    /**
     * Opens the ongoing list under the "conference" link, the same link whose menu entry decides
     * whether this button is shown.
     */
    @OnClick(R.id.button_sessions_redirect)
    public void goToOnGoing() {
        getBaseActivity().switchContent(OnGoingFragment.newInstance("conference"));
    }

    /**
     * Rebuilds the data after question updates; skipped when mAdapter is null, meaning the empty
     * layout is showing and there is no list to update.
     */
    private BroadcastReceiver mQuestionUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mAdapter!=null){
                mSessionOnGoingList = OnGoing.retrieveSessions(timeInSeconds, timeInSeconds, true);
                mSessionPastList = OnGoing.retrieveSessions(timeInSeconds, timeInSeconds- 1800L, false);
                mAllSessionList = getAllSessions();
                mAdapter.updateData(mAllSessionList);
                // The headers follow the new sizes of the two groups, as in onCreateView.
                List<SessionListSectionedAdapter.Section> sections = new ArrayList<SessionListSectionedAdapter.Section>();
                if (mSessionOnGoingList.size() > 0) {
                    sections.add(new SessionListSectionedAdapter.Section(0, ResourceManager.getString(R.string.session_open)));
                }
                if (mSessionPastList.size() > 0) {
                    sections.add(new SessionListSectionedAdapter.Section(mSessionOnGoingList.size(), ResourceManager.getString(R.string.session_recent)));
                }
                mSectionedAdapter.setSections(sections);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Milliseconds divided by 1000, so later arithmetic is in seconds.
        timeInSeconds = Calendar.getInstance().getTimeInMillis() / 1000;

        mSessionOnGoingList = OnGoing.retrieveSessions(timeInSeconds,timeInSeconds,true);
        // The second bound is 1800 seconds (30 minutes) before now; for example, t=100000 passes
        // 98200.
        mSessionPastList = OnGoing.retrieveSessions(timeInSeconds,timeInSeconds-1800L,false);
        mAllSessionList = getAllSessions();

        int openSessionCount = mSessionOnGoingList.size();
        int pastSessionCount = mSessionPastList.size();

        getBaseActivity().setBannerBehavior(View.GONE);
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.session_title));

        View view;
        // The layout choice is made once, so a screen that started empty stays empty even if later
        // broadcasts would find sessions.
        if (mAllSessionList.size() > 0) {
            view = inflater.inflate(R.layout.activity_sessions_questions, null, false);

            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.sessions_recycler_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            mAdapter = new SessionListAdapter(mAllSessionList, getBaseActivity());
            List<SessionListSectionedAdapter.Section> sections = new ArrayList<SessionListSectionedAdapter.Section>();
            // Header positions are indices in the combined list: with 3 open and 2 recent
            // sessions, "open" sits at 0 and "recent" at 3; with no open sessions, "recent" sits
            // at 0.
            if (openSessionCount > 0) {
                sections.add(new SessionListSectionedAdapter.Section(0, ResourceManager.getString(R.string.session_open)));
            }
            if (pastSessionCount > 0) {
                sections.add(new SessionListSectionedAdapter.Section(openSessionCount, ResourceManager.getString(R.string.session_recent)));
            }
            // The sectioned adapter wraps the plain adapter and is what the RecyclerView shows, so
            // header rows are interleaved with session rows.
            mSectionedAdapter = new SessionListSectionedAdapter(mAdapter);
            mSectionedAdapter.setSections(sections);
            recyclerView.setAdapter(mSectionedAdapter);
        } else {
            view = inflater.inflate(R.layout.sessions_empty, null, false);
            ButterKnife.bind(this, view);
            mEmptyTitle.setText(ResourceManager.getString(R.string.session_title_empty));
            mEmptyDescription.setText(ResourceManager.getString(R.string.session_description_empty));
            mEmptylistDesc.setText(ResourceManager.getString(R.string.session_description_session_empty));
            mEmptyButton.setText(ResourceManager.getString(R.string.redirect_session_button));
            // The redirect button is hidden when no "conference" menu entry exists or its id is 0.
            MenuApp menuItem = MenuApp.retrieveMenuByLink("conference");
            if (menuItem == null || menuItem.getId() == 0) {
                mEmptyButton.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onStart() {
        // Requests fresh questions and then listens for "update_question", so the broadcast that
        // answers the request reaches mQuestionUpdated.
        RequestsManager.getQuestions();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mQuestionUpdated,
                new IntentFilter("update_question"));
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering in onStop pairs with the registration in onStart, so no broadcast reaches
        // this fragment while it is stopped.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mQuestionUpdated);
    }

    /**
     * Open sessions come first, then recent ones; the header offsets above rely on this order.
     */
    private List<OnGoing> getAllSessions(){
        List<OnGoing> allSessions = new ArrayList<OnGoing>();
        allSessions.addAll(mSessionOnGoingList);
        allSessions.addAll(mSessionPastList);
        return allSessions;
    }
}
