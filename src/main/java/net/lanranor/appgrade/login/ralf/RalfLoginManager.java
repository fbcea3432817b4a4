/*
 * Ralf-backed login that either creates a new attendee or edits the existing person, depending on
 * whether the user already has an id.
 */
package net.lanranor.appgrade.login.ralf;

import android.text.TextUtils;

import java.util.ArrayList;

import net.lanranor.contentmanager.RalfRequest;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.contentmanager.callback.post.UserAttendeeCallback;
import net.lanranor.contentmanager.callback.put.EditPersonCallback;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.model.User;

public class RalfLoginManager extends LoginManager {

	private User mUser;
	private RalfRequest mRequest;
	private String mEventSlug;

	/**
	 * The REST client is bound to the event's endpoint, built from the event slug, with 20 passed
	 * as the client's numeric setting.
	 */
	public RalfLoginManager(User user, String eventSlug) {
		this.mUser = user;
		this.mEventSlug = eventSlug;
		String apiEndPoint = "https://api.example/api/v1_1/event/" + mEventSlug;

		mRequest = (RalfRequest) RestManager.createClient(apiEndPoint, RalfRequest.class, 20);
	}

	@Override
	public void login() {
		// The slug is copied onto the params so that the callbacks get both the request and the
		// event.
		RequestParams params = new RequestParams(mRequest, false);
		params.eventSlug = mEventSlug;


		// An empty id or the literal "0" both count as "no user on the server yet".
		if(TextUtils.isEmpty(mUser.getId()) || mUser.getId().equals("0")) {
			// No known user id yet: create the attendee, skipping creation when there is no person
			params.request.createAttendee(
					mUser,
					mUser.getPerson() == null,
					params.source,
					new UserAttendeeCallback(params, this, true));
		} else {
			// Should only edit the Person
			ArrayList<PersonBody> list = new ArrayList<>();
			// The edit request takes a list, so the single person is wrapped in one. getPerson()
			// must be non-null in this branch because getType() is called on it.
			list.add(mUser.getPerson());
			params.request.edit(mUser.getPerson().getType(),list,  params.source, new EditPersonCallback(params, mUser.getPerson(), this));
		}
	}
}
