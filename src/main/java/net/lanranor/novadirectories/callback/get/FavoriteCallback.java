/*
 * Merges the server's favorites into the local bookmark table and then closes the sync run. Each
 * favorite's object type picks a local table (ongoing, person, company or product). Its external
 * id is then looked up in that table for the current event, and a favorite bookmark row pointing
 * at the local _id is inserted or set active again. Favorites with an unmapped type or without a
 * local row are skipped. Both success and failure end by calling
 * NovaSyncManager.finishSyncAllData.
 */
package net.lanranor.novadirectories.callback.get;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.novadirectories.NovaSyncManager;
import net.lanranor.novadirectories.json.favorite.AnyTypeJson;
import net.lanranor.novadirectories.json.favorite.FavoritesJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FavoriteCallback implements Callback<FavoritesJson> {
    private NovaSyncManager mSyncManager;

    private RequestParams mParams;

    public FavoriteCallback (RequestParams params, NovaSyncManager syncManager) {
        mSyncManager = syncManager;
        mParams = params;
    }

    @Override
    public void failure(RetrofitError error) {
        // Any request error reports the whole run as failed.
        if (null != mSyncManager) mSyncManager.finishSyncAllData(false);
    }

    @Override
    public void success(FavoritesJson favoritesJson, Response response) {
        separateFavorites(favoritesJson.Data);
        // The run counts as successful even when the list is null or empty.
        if (null != mSyncManager) mSyncManager.finishSyncAllData(true);
    }

    private void separateFavorites(List<AnyTypeJson> novaFavorites) {
        if (null != novaFavorites && novaFavorites.size() > 0) {

            for (AnyTypeJson novaFavorite: novaFavorites) {
                String entityName = "";
                // ObjectTypeId arrives as text; a non-numeric value makes parseInt throw, and
                // finishSyncAllData is then not reached.
                final int novaFavoriteObjectIdType = Integer.parseInt(novaFavorite.Id.ObjectTypeId);
                // Several types share one table: 251 and 459 both map to ongoing, and 217, 162,
                // 10236 and 10237 map to person. Any other type leaves entityName empty, so that
                // favorite is skipped.
                switch (novaFavoriteObjectIdType) {
                    case 251:
                        entityName = "ongoing";
                        break;
                    case 459:
                        entityName = "ongoing";
                        break;
                    case 10236:
                        entityName = "person";
                        break;
                    case 10237:
                        entityName = "person";
                        break;
                    case 217:
                        entityName = "person";
                        break;
                    case 50:
                        entityName = "company";
                        break;
                    case 162:
                        entityName = "person";
                        break;
                    case 78:
                        entityName = "product";
                        break;
                }
                if (!TextUtils.isEmpty(entityName)) {
                    /* verifica se existe favorito no banco de dados */
                    long id = 0;
                    // Finds the local row whose ext_id equals the server id within the current
                    // event; id stays 0 when no row matches, and that favorite is skipped.
                    Cursor cursor = AppgradeDatabase.mSqliteDatabase.query(entityName, new String[]{"_id"},
                            "ext_id =? AND event_slug =?", new String[]{String.valueOf(novaFavorite.Id.Id),
                            AppgradeApplication.getCurrentEventSlug()}, null, null, null);
                    if (cursor.moveToNext()) {
                        id = cursor.getLong(cursor.getColumnIndex("_id"));
                    }
                    cursor.close();
                    if (id != 0) {
                        /* Verifica se ja existe na tabela bookmark */
                        String query = "SELECT * FROM bookmark WHERE link=? AND mode=? AND type = 'favorite' AND event_slug = ?";
                        Cursor bookmarkCursor = AppgradeDatabase.mSqliteDatabase.rawQuery(query,
                                new String[]{String.valueOf(id), entityName, String.valueOf(mParams.eventSlug)});

                        boolean found = bookmarkCursor.moveToFirst();
                        bookmarkCursor.close();
                        if (!found) {
                            ContentValues bookmark = new ContentValues();
                            bookmark.put("active", 1);
                            bookmark.put("value", 1);
                            bookmark.put("mode", entityName);
                            bookmark.put("link", String.valueOf(id));
                            bookmark.put("type", "favorite");
                            bookmark.put("event_slug", mParams.eventSlug);
                            AppgradeDatabase.mSqliteDatabase.insert("bookmark", "_id", bookmark);
                        } else {
                            /*Se já esta na tabela bookmark atualiza, se não faz o insert*/
                            ContentValues bookmark = new ContentValues();
                            bookmark.put("active", 1);
                            bookmark.put("value", 1);
                            bookmark.put("mode", entityName);
                            bookmark.put("link", String.valueOf(id));
                            bookmark.put("type", "favorite");
                            // Sets active and value back to 1 on the existing row; event_slug is
                            // not rewritten because the where clause already fixes it.
                            AppgradeDatabase.mSqliteDatabase.update("bookmark", bookmark, "mode=? AND link=? AND type =? AND event_slug =?",
                                    new String[]{entityName, String.valueOf(id), "favorite", mParams.eventSlug});
                        }
                    }

                }
            }

        }
    }

}
