/*
 * Callback of the profile-edit request. On success it copies the sent PersonBody fields into the
 * user's local person row, rebuilds that row's search text, and then tells the login manager the
 * edit is done. On failure it passes the error to the same manager. The row is keyed by the body's
 * own id and the event slug, so the body must carry the person's id for the update to hit a row.
 */
package net.lanranor.contentmanager.callback.put;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.List;

import net.lanranor.appgrade.login.ralf.RalfLoginManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.StringNormalizer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * After a profile edit, writes the edited fields onto the user's person row (photo, premium and
 * relations stay as they are) and ends the edit through the login manager.
 */
public class EditPersonCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    private PersonBody mPerson;
    private RalfLoginManager mLoginManager;

    public EditPersonCallback(RequestParams params, PersonBody person, RalfLoginManager loginManager) {
        mParams = params;
        mPerson = person;
        mLoginManager = loginManager;
    }

    @Override
    public void failure(RetrofitError error) {
        mLoginManager.editLoginFailure(error);
    }

    @Override
    public void success(List<Long> response, Response responseRaw) {
        // meta can be set to null through setMeta, so the company name falls back to null here
        // instead of throwing.
        String companyName = mPerson.getMeta() != null ? mPerson.getMeta().getCompanyName() : null;

        ContentValues contentValues = new ContentValues();
        contentValues.put("name", mPerson.getName());
        contentValues.put("info", mPerson.getInfo());
        contentValues.put("job_title", mPerson.getJobTitle());
        contentValues.put("phone", mPerson.getPhone());
        contentValues.put("mail", mPerson.getEmail());
        contentValues.put("company_name", companyName);
        contentValues.put("is_available_for_meeting", mPerson.getIsAvailableForMeeting());
        // search_ascii is rebuilt from the same values just written, so local search matches the
        // edited profile.
        contentValues.put("search_ascii", getSearchString(companyName));
        AppgradeDatabase.mSqliteDatabase.update("person", contentValues, "_id = ? AND event_slug = ?",
                new String[]{String.valueOf(mPerson.getId()), mParams.eventSlug});

        // This runs only after the update, so the manager is told the edit is finished once the
        // row already holds the new values.
        mLoginManager.finishEditLoginProcess();
    }

    /**
     * Same text as PersonQuery builds: name, info, job title and company name.
     */
    private String getSearchString(String companyName) {
        StringBuilder searchString = new StringBuilder();
        for (String part : new String[]{mPerson.getName(), mPerson.getInfo(), mPerson.getJobTitle(), companyName}) {
            if (!TextUtils.isEmpty(part)) {
                // A space goes in only between non-empty parts. For example, name "Ann", empty
                // info, job "CTO" and a null company give "Ann CTO" before normalizing.
                searchString.append(searchString.length() > 0 ? " " : "").append(part);
            }
        }
        return StringNormalizer.normalize(searchString.toString());
    }
}
