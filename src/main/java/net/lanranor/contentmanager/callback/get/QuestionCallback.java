/*
 * Loads questions page by page through GenericCallback and saves each page under the event slug.
 * At the end, successful or not, it adds an "update_question" broadcast so question lists reload.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RequestJson;

public class QuestionCallback extends GenericCallback<RawQuestion> {

    public QuestionCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // Every answer comes back to this instance, so the base class can page on or retry.
        mParams.request.responseQuestion(mParams.type, mParams.lastUpdate, mParams.language, mParams.source,
                mParams.page, mParams.rpp, QuestionCallback.this);
    }

    @Override
    protected void saveData(RequestJson<RawQuestion> json) {
        InsertionContentManager.manageQuestion(json, mParams.eventSlug);
    }

    /**
     * Also tells the open list to reload, with "update_question".
     */
    @Override
    void sendFinishedStatus() {
        // The base done broadcast is sent first, then "update_question". GenericCallback calls
        // this after the last page and after a second failure, so lists reload either way.
        super.sendFinishedStatus();
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext())
                .sendBroadcast(new Intent("update_question"));
    }
}
