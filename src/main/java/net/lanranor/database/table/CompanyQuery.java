/*
 * Turns each company of a content answer into rows for the given event: one company row, its
 * category relations through the inherited manageCategoryRelations, and one rel_company_place row
 * per stand id. The constructor compiles both insert statements once so every item reuses them.
 * For each item, insert rewrites the relations first, then derives the logo and stand name, then
 * binds the company row. delete runs the inherited delete, which also clears category relations,
 * and then removes the stand rows.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

/**
 * Writes company rows for one event, with their category relations and their stands
 * (rel_company_place).
 */
public class CompanyQuery extends EntityUpdater<RawCompany> {

    private SQLiteStatement sqLiteStatement;
    private SQLiteStatement sqLitePlaceStatement;

    public CompanyQuery(RequestJson<RawCompany> rawRequestJson, String eventSlug) {
        sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO company(_id,event_slug,type,ext_id,name,info,address,phone,email,site,photo,search_ascii,product_count,company_place_name,premium) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        // OR IGNORE makes SQLite skip, rather than fail on, a row that breaks a uniqueness
        // constraint of rel_company_place.
        sqLitePlaceStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR IGNORE INTO rel_company_place(company_id,place_id,event_slug) VALUES (?,?,?)");
        mTableName = "company";
        mData = rawRequestJson.content;
        mEventSlug = eventSlug;
    }

    @Override protected void insert(RawCompany company) {
        // Each of these calls first deletes the item's old relation rows, so a changed list
        // replaces the stored relations rather than adding to them.
        manageCategoryRelations(company);
        managePlaceRelations(company);

        // The logo is the first thumbnail, else the first image, else empty.
        String photo = "";
        // Example: thumbnails [t1, t2] give t1; a missing or empty thumbnail list with images [i1]
        // gives i1; no attachment at all leaves photo empty.
        if (company.getAttachment() != null) {
            if (company.getAttachment().getThumbnail() != null && !company.getAttachment().getThumbnail().isEmpty()) {
                photo = company.getAttachment().getThumbnail().get(0);
            } else if (company.getAttachment().getImage() != null && !company.getAttachment().getImage().isEmpty()) {
                photo = company.getAttachment().getImage().get(0);
            }
        }
        // Computed once because both the search text and the company_place_name column use it.
        final String placeName = getPlaceName(company);

        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, company.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, notNull(company.getType()));
        sqLiteStatement.bindString(4, notNull(company.getExtId()));
        sqLiteStatement.bindString(5, notNull(company.getName()));
        sqLiteStatement.bindString(6, notNull(company.getInfo()));
        sqLiteStatement.bindString(7, notNull(company.getAddress()));
        sqLiteStatement.bindString(8, notNull(company.getPhone()));
        sqLiteStatement.bindString(9, notNull(company.getEmail()));
        sqLiteStatement.bindString(10, notNull(company.getSite()));
        sqLiteStatement.bindString(11, notNull(photo));
        sqLiteStatement.bindString(12, getSearchString(company, placeName));
        sqLiteStatement.bindLong(13, company.getProductCount());
        sqLiteStatement.bindString(14, placeName);
        sqLiteStatement.bindLong(15, company.getPremium());
        sqLiteStatement.execute();
    }

    /**
     * Falls back to an empty string when meta or its place_name key is missing, so the
     * company_place_name column is never bound to null.
     */
    private String getPlaceName(RawCompany company) {
        if (company.getMeta() != null && company.getMeta().get("place_name") != null) {
            return company.getMeta().get("place_name");
        }
        return "";
    }

    /**
     * Joins the non-empty name, info and stand name with single spaces, then normalizes.
     */
    private String getSearchString(RawCompany company, String placeName) {
        String searchString = "";

        if (!TextUtils.isEmpty(company.getName())) {
            searchString = company.getName();
        }

        if (!TextUtils.isEmpty(company.getInfo())) {
            searchString += " " + company.getInfo();
        }

        if (!TextUtils.isEmpty(placeName)) {
            searchString += " " + placeName;
        }

        // Example: name "N", info "I" and stand "B12" give "N I B12" before normalizing; with
        // empty info the result is "N B12".
        return StringNormalizer.normalize(searchString);
    }

    private void managePlaceRelations(RawCompany company) {
        // The delete comes before the null check, so a company sent without a place list ends up
        // with no stand rows.
        deleteAllPlaceRelations(company.getId());

        List<Long> placeIds = company.getPlace();
        if (placeIds == null) {
            return;
        }
        for (Long placeId : placeIds) {
            sqLitePlaceStatement.clearBindings();
            sqLitePlaceStatement.bindLong(1, company.getId());
            sqLitePlaceStatement.bindLong(2, placeId);
            sqLitePlaceStatement.bindString(3, mEventSlug);
            sqLitePlaceStatement.execute();
        }
    }

    @Override protected void delete(RawCompany company) {
        super.delete(company);
        deleteAllPlaceRelations(company.getId());
    }

    /**
     * Matches on both company id and event slug, so the same company id under another event keeps
     * its rows.
     */
    private void deleteAllPlaceRelations(long companyId) {
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM rel_company_place WHERE company_id = ? AND event_slug = ?", new Object[]{companyId, mEventSlug});
    }
}
