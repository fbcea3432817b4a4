/*
 * Fetches company records through GenericCallback. getPage passes type, language, filter, source,
 * last-update time and paging values from the request parameters, and saveData stores each page
 * under the event slug; the parent's finish handling is kept unchanged.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.model.ralf.RequestJson;

public class CompanyCallback extends GenericCallback<RawCompany> {

	public CompanyCallback(RequestParams params) {
		super(params);
	}

	@Override
	protected void getPage() {
        mParams.request.responseCompany(mParams.type, mParams.lastUpdate, mParams.language, mParams.source,
                mParams.filter, mParams.page, mParams.rpp, CompanyCallback.this);

	}

	@Override
    protected void saveData(RequestJson<RawCompany> json) {
        InsertionContentManager.manageCompany(json, mParams.eventSlug);
	}

}
