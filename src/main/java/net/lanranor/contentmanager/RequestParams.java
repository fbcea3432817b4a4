/*
 * Holds the settings for one request made through RalfRequest: endpoint type, filter and user id,
 * paging, last_update timestamp, language, event slug and source. Every constructor sets rpp to
 * 1000 and reads language from a string resource. Only the two constructors that take a type look
 * up lastUpdate in the database; the others leave it at 0.
 */
package net.lanranor.contentmanager;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

public class RequestParams {
    public RalfRequest request;
    public String type;
    public String filter;
    public String userId;
    public boolean hasPagination;
    public long lastUpdate = 0;
    public long responseLastUpdate;
    public boolean isRequestFirstTry = true;
    public int page = 0;
    public int rpp;
    public String language;
    public String eventSlug;
    public String source = "android";

    public RequestParams() {
        this.hasPagination = false;
        this.language = ResourceManager.getString(R.string.language);
        this.rpp = 1000;
        eventSlug = AppgradeApplication.getCurrentEventSlug();
    }

    /**
     * Reads the stored last update for this type scoped to the given eventSlug. The three-argument
     * form below looks up by type alone and takes the current event slug instead.
     */
    public RequestParams(RalfRequest request, String eventSlug, String type, boolean hasPagination) {
        this.hasPagination = hasPagination;
        this.request = request;
        this.type = type;
        this.language = ResourceManager.getString(R.string.language);
        this.rpp = 1000;
        this.lastUpdate = AppgradeDatabase.getInstance().retrieveLastUpdateForType(type,eventSlug);
        this.eventSlug = eventSlug;
    }

    public RequestParams(RalfRequest request, String type, boolean hasPagination) {
        this.hasPagination = hasPagination;
        this.request = request;
        this.type = type;
        this.language = ResourceManager.getString(R.string.language);
        this.rpp = 1000;
        this.lastUpdate = AppgradeDatabase.getInstance().retrieveLastUpdateForType(type);
        eventSlug = AppgradeApplication.getCurrentEventSlug();
    }

    public RequestParams(RalfRequest request, boolean hasPagination) {
        this.hasPagination = hasPagination;
        this.request = request;
        this.language = ResourceManager.getString(R.string.language);
        this.rpp = 1000;
        eventSlug = AppgradeApplication.getCurrentEventSlug();
    }
}
