/*
 * Turns one page of subevent items into subevent-table rows for one event, along with their
 * category relations and image attachment rows. insert handles the relations, replaces the item's
 * image attachments, then binds the row to one statement compiled in the constructor. delete
 * removes the row and its attachments. Only name and info go into the search_ascii text.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.Attachment;
import net.lanranor.util.StringNormalizer;

/**
 * Writes subevent rows for one event, with their category relations and their image attachments
 * (mode subevent, type image).
 */
public class SubeventQuery extends EntityUpdater<RawSubevent> {

    private SQLiteStatement sqLiteStatement;

    public SubeventQuery(RequestJson<RawSubevent> rawRequestJson, String eventSlug) {
        sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO subevent(_id,event_slug,ext_id,type,name,info,slug,timezone,start_time,end_time,pub_time,address,search_ascii,user_level,restricted,register_enable) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        mTableName = "subevent";
        mData = rawRequestJson.content;
        mEventSlug = eventSlug;
    }

    @Override protected void insert(RawSubevent subevent) {
        manageCategoryRelations(subevent);

        // Old attachment rows go first because insertAttachments only appends; without this, a
        // subevent sent again would list its images twice.
        deleteAttachments(mTableName, subevent.getId());
        // With no attachment object, the subevent is stored with no images.
        if (subevent.getAttachment() != null) {
            insertAttachments(mTableName, subevent.getId(), Attachment.TYPE_IMAGE, subevent.getAttachment().getImage());
        }

        // Bind indexes 1 to 16 follow the constructor's column order; clearing drops the previous
        // subevent's values.
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, subevent.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, notNull(subevent.getExtId()));
        sqLiteStatement.bindString(4, notNull(subevent.getType()));
        sqLiteStatement.bindString(5, notNull(subevent.getName()));
        sqLiteStatement.bindString(6, notNull(subevent.getInfo()));
        sqLiteStatement.bindString(7, notNull(subevent.getSlug()));
        sqLiteStatement.bindString(8, notNull(subevent.getTimezone()));
        sqLiteStatement.bindLong(9, subevent.getStartTime());
        sqLiteStatement.bindLong(10, subevent.getEndTime());
        sqLiteStatement.bindLong(11, subevent.getPubTime());
        sqLiteStatement.bindString(12, notNull(subevent.getAddress()));
        sqLiteStatement.bindString(13, getSearchString(subevent));
        sqLiteStatement.bindLong(14, subevent.getUserLevel());
        sqLiteStatement.bindLong(15, subevent.getRestricted());
        sqLiteStatement.bindLong(16, subevent.getRegisterEnable());
        sqLiteStatement.execute();
    }

    /**
     * Joins the non-empty name and info with a single space, then normalizes.
     */
    private String getSearchString(RawSubevent subevent) {
        // Name "Keynote" and info "Main hall" give "Keynote Main hall" before normalizing; an
        // empty info leaves just "Keynote".
        String searchString = "";

        if (!TextUtils.isEmpty(subevent.getName())) {
            searchString = subevent.getName();
        }

        if (!TextUtils.isEmpty(subevent.getInfo())) {
            searchString += " " + subevent.getInfo();
        }

        return StringNormalizer.normalize(searchString);
    }

    @Override protected void delete(RawSubevent subevent) {
        super.delete(subevent);
        // Attachments are keyed by mode and id rather than stored in the subevent row, so they are
        // removed separately.
        deleteAttachments(mTableName, subevent.getId());
    }
}
