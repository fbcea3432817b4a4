package net.lanranor.appgrade.subevent;

import android.os.Bundle;

import net.lanranor.appgrade.login.FormRegisterFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.Subevent;

/**
 * Registration form of a sub-event: uses that event's texts and settings, and enters the
 * sub-event once the account is made.
 */
public class SubeventFormRegisterFragment extends FormRegisterFragment {

    public static SubeventFormRegisterFragment newInstance(String eventSlug) {
        SubeventFormRegisterFragment fragment = new SubeventFormRegisterFragment();
        Bundle args = new Bundle();
        args.putString(EVENT_SLUG, eventSlug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void openNextScreen() {
        getBaseActivity().dismissProgressDialog();
        Subevent.changeEvent((MainActivity) getActivity(), mEventSlug);
    }
}
