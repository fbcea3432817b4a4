/*
 * Turns one page of product items into product-table rows for one event, together with their
 * category relations and thumbnail and image attachment rows. For an active item, insert first
 * handles the relations, then replaces the attachments, then writes the row through one reused
 * INSERT OR REPLACE statement. For a removed item, delete drops the row and its attachments. The
 * stand name comes from the item's meta map and feeds both the product_place_name column and the
 * search text.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawProduct;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.Attachment;
import net.lanranor.util.StringNormalizer;

/**
 * Writes product rows for one event, with their category relations and their thumbnail and image
 * attachments (mode product).
 */
public class ProductQuery extends EntityUpdater<RawProduct> {

    private SQLiteStatement sqLiteStatement;

    public ProductQuery(RequestJson<RawProduct> rawRequestJson, String eventSlug) {
        sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO product(_id,event_slug,ext_id,type,name,info,cod,brand,sort,product_place_name,premium,search_ascii,ongoing,place,company,person) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        mTableName = "product";
        mData = rawRequestJson.content;
        mEventSlug = eventSlug;
    }

    @Override protected void insert(RawProduct product) {
        manageCategoryRelations(product);

        // Attachments are dropped before being added, since insertAttachments only appends rows; a
        // product sent again would otherwise gather duplicate attachments.
        deleteAttachments(mTableName, product.getId());
        if (product.getAttachment() != null) {
            insertAttachments(mTableName, product.getId(), Attachment.TYPE_THUMBNAIL, product.getAttachment().getThumbnail());
            insertAttachments(mTableName, product.getId(), Attachment.TYPE_IMAGE, product.getAttachment().getImage());
        }

        // A missing meta map or place_name key gives an empty string, which bindString accepts and
        // getSearchString skips.
        final String placeName = product.getMeta() != null && product.getMeta().get("place_name") != null ? product.getMeta().get("place_name") : "";

        // Clears the previous product's values; bind indexes 1 to 16 follow the column order
        // compiled in the constructor.
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, product.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, notNull(product.getExtId()));
        sqLiteStatement.bindString(4, notNull(product.getType()));
        sqLiteStatement.bindString(5, notNull(product.getName()));
        sqLiteStatement.bindString(6, notNull(product.getInfo()));
        sqLiteStatement.bindString(7, notNull(product.getCod()));
        sqLiteStatement.bindString(8, notNull(product.getBrand()));
        sqLiteStatement.bindString(9, notNull(product.getSort()));
        sqLiteStatement.bindString(10, placeName);
        sqLiteStatement.bindLong(11, product.getPremium());
        sqLiteStatement.bindString(12, getSearchString(product, placeName));
        sqLiteStatement.bindLong(13, product.getOngoing());
        sqLiteStatement.bindLong(14, product.getPlace());
        sqLiteStatement.bindLong(15, product.getCompany());
        sqLiteStatement.bindLong(16, product.getPerson());
        sqLiteStatement.execute();
    }

    /**
     * Joins the non-empty name, info, brand and stand name with single spaces, then normalizes.
     */
    private String getSearchString(RawProduct product, String placeName) {
        // For name "Drill", empty info, brand "Acme" and an empty stand name, the parts give
        // "Drill Acme" before normalizing. With an empty name but other parts present, the string
        // starts with the separator space.
        String searchString = "";

        if (!TextUtils.isEmpty(product.getName())) {
            searchString = product.getName();
        }

        if (!TextUtils.isEmpty(product.getInfo())) {
            searchString += " " + product.getInfo();
        }

        if (!TextUtils.isEmpty(product.getBrand())) {
            searchString += " " + product.getBrand();
        }

        if (!TextUtils.isEmpty(placeName)) {
            searchString += " " + placeName;
        }

        return StringNormalizer.normalize(searchString);
    }

    @Override protected void delete(RawProduct product) {
        super.delete(product);
        deleteAttachments(mTableName, product.getId());
    }
}
