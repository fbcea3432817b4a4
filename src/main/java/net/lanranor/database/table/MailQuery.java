/*
 * Turns each mail of a content answer into a mail row for the given event, using two compiled
 * statements that take the same fifteen values. insert first tries the UPDATE keyed on _id and
 * event_slug, and falls back to a plain INSERT only when no row matched. Because the UPDATE sets
 * only the bound columns, any other column of an existing row keeps its stored value.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes mail rows for one event. An existing row is updated in place, so its local alarm flag
 * survives; only a new mail is inserted.
 */
public class MailQuery extends UpdateDatabaseManager<RawMail> {

    private SQLiteStatement sqLiteInsertStatement;
    private SQLiteStatement sqLiteUpdateStatement;

    public MailQuery(RequestJson<RawMail> rawRequestJson, String eventSlug) {
        // _id and event_slug are the last two parameters of both statements, so the one bind
        // helper can fill either statement.
        sqLiteUpdateStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("UPDATE mail SET type = ?,ext_id = ?,name = ?,info = ?,createddate = ?,startdate = ?,enddate = ?,local = ?,from_person = ?,to_person = ?,status = ?,parent = ?,readdate = ? WHERE _id = ? AND event_slug = ?");
        sqLiteInsertStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT INTO mail(type,ext_id,name,info,createddate,startdate,enddate,local,from_person,to_person,status,parent,readdate,_id,event_slug) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        mTableName = "mail";
        mData = rawRequestJson.content;
        mEventSlug = eventSlug;
    }

    @Override protected void insert(RawMail mail) {
        bind(sqLiteUpdateStatement, mail);
        // executeUpdateDelete returns the number of rows changed. Example: if mail 42 is already
        // stored for this event it returns 1 and the insert is skipped; if mail 42 is new it
        // returns 0, so the same values are bound again to the insert statement.
        if (sqLiteUpdateStatement.executeUpdateDelete() == 0) {
            bind(sqLiteInsertStatement, mail);
            // A plain INSERT, not OR REPLACE, since reaching this point means no row with this _id
            // and slug was found.
            sqLiteInsertStatement.executeInsert();
        }
    }

    /**
     * Both statements take the same values in the same order, _id and event_slug last.
     */
    private void bind(SQLiteStatement statement, RawMail mail) {
        // Clears any values left from the previous item or from the other statement.
        statement.clearBindings();
        statement.bindString(1, notNull(mail.getType()));
        statement.bindString(2, notNull(mail.getExtId()));
        statement.bindString(3, notNull(mail.getName()));
        statement.bindString(4, notNull(mail.getInfo()));
        statement.bindLong(5, mail.getCreatedDate());
        statement.bindLong(6, mail.getStartTime());
        statement.bindLong(7, mail.getEndTime());
        statement.bindString(8, notNull(mail.getLocal()));
        statement.bindLong(9, mail.getFromPerson());
        statement.bindLong(10, mail.getToPerson());
        statement.bindLong(11, mail.getStatus());
        statement.bindLong(12, mail.getParent());
        // 0 marks an unread mail (countUnreadMailsWithPerson tests readdate == '0').
        statement.bindLong(13, mail.getReadDate());
        statement.bindLong(14, mail.getId());
        statement.bindString(15, mEventSlug);
    }
}
