/*
 * Writes web view entries for one event into the webview table through one INSERT OR REPLACE
 * statement compiled in the constructor. Each insert call clears and rebinds the nine parameters
 * and stores null text fields as empty strings.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawWebView;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

public class WebViewQuery extends EntityUpdater<RawWebView> {

    private SQLiteStatement sqLiteStatement;

    public WebViewQuery(RequestJson<RawWebView> rawRequestJson, String eventSlug) {
        sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO webview(_id,event_slug,name,info,icon,type,sort,mode,search_ascii) VALUES (?,?,?,?,?,?,?,?,?)");
        mTableName = "webview";
        mData = rawRequestJson.content;
        mEventSlug = eventSlug;
    }

    @Override protected void insert(RawWebView webview) {
        // The statement is shared across calls, so the previous entry's bindings are cleared.
        sqLiteStatement.clearBindings();

        sqLiteStatement.bindLong(1, webview.getId());
        sqLiteStatement.bindString(2, this.mEventSlug);
        sqLiteStatement.bindString(3, (webview.getName() != null) ? webview.getName() : "");
        sqLiteStatement.bindString(4, (webview.getInfo() != null) ? webview.getInfo() : "");
        sqLiteStatement.bindString(5, (webview.getIcon() != null) ? webview.getIcon() : "");
        sqLiteStatement.bindString(6, (webview.getType() != null) ? webview.getType() : "");
        sqLiteStatement.bindLong(7, webview.getSort());
        sqLiteStatement.bindString(8, (webview.getMode() != null) ? webview.getMode() : "");
        // search_ascii holds only the normalized name, unlike the ongoing and person tables, whose
        // search text also includes descriptive fields.
        sqLiteStatement.bindString(9, StringNormalizer.normalize(webview.getName()));
        sqLiteStatement.execute();
    }
}
