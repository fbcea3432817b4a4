/*
 * Turns one page of question items into question-table rows for one event. The inherited execute
 * runs the page in one transaction, calling insert for active items and the inherited delete for
 * items whose active is 0. insert binds each question to one statement compiled in the
 * constructor, and INSERT OR REPLACE overwrites a question already stored under the same _id.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes question rows for one event.
 */
public class QuestionQuery extends UpdateDatabaseManager<RawQuestion> {

    private SQLiteStatement sqLiteStatement;

    public QuestionQuery(RequestJson<RawQuestion> rawRequestJson, String eventSlug) {
        sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO question(_id,event_slug,ext_id,type,mode,link,info,pub_date,status,premium,from_person) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
        mTableName = "question";
        mData = rawRequestJson.content;
        mEventSlug = eventSlug;
    }

    @Override protected void insert(RawQuestion question) {
        // Bindings are cleared for each item; indexes 1 to 11 must match the compiled column
        // order, and text fields pass through notNull.
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, question.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, notNull(question.getExtId()));
        sqLiteStatement.bindString(4, notNull(question.getType()));
        sqLiteStatement.bindString(5, notNull(question.getMode()));
        sqLiteStatement.bindString(6, notNull(question.getLink()));
        sqLiteStatement.bindString(7, notNull(question.getInfo()));
        sqLiteStatement.bindLong(8, question.getPubDate());
        sqLiteStatement.bindLong(9, question.getStatus());
        sqLiteStatement.bindLong(10, question.getPremium());
        sqLiteStatement.bindLong(11, question.getFromPerson());
        sqLiteStatement.execute();
    }
}
