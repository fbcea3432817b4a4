/*
 * Routes parsed server pages into the local database. Each manage method takes one typed envelope
 * and the event slug and checks it through hasContent. Only then does it hand both to the matching
 * Query class and call execute. hasContent also opens the database first, so each manage call
 * makes sure the shared connection exists, even when nothing gets written. createListItem lets a
 * single item go down the same path as a page.
 */
package net.lanranor.database;

import java.util.ArrayList;

import net.lanranor.database.model.ralf.RawAdvertisement;
import net.lanranor.database.model.ralf.RawBookmark;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.model.ralf.RawConfig;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RawMenu;
import net.lanranor.database.model.ralf.RawNote;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RawPlace;
import net.lanranor.database.model.ralf.RawProduct;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.database.model.ralf.RawWebView;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.table.AdvertisementQuery;
import net.lanranor.database.table.BookmarkQuery;
import net.lanranor.database.table.CategoryQuery;
import net.lanranor.database.table.CompanyQuery;
import net.lanranor.database.table.EntryQuery;
import net.lanranor.database.table.HyperlinkQuery;
import net.lanranor.database.table.MailQuery;
import net.lanranor.database.table.MenuQuery;
import net.lanranor.database.table.MetaQuery;
import net.lanranor.database.table.NoteQuery;
import net.lanranor.database.table.OnGoingQuery;
import net.lanranor.database.table.PersonQuery;
import net.lanranor.database.table.PlaceQuery;
import net.lanranor.database.table.ProductQuery;
import net.lanranor.database.table.QuestionQuery;
import net.lanranor.database.table.SubeventQuery;
import net.lanranor.database.table.WebViewQuery;

/**
 * Entry point from the request callbacks into the database: each manage method writes one answer
 * page of its type for the given event through the matching Query class. A missing content list
 * writes nothing.
 */
public class InsertionContentManager {

    /**
     * Wraps a single item in an envelope, for the callers that hold one item rather than a page.
     */
    public static <T> RequestJson<T> createListItem(T item) {
        // Only content is filled and the envelope's other fields keep their defaults; content is
        // all that hasContent checks.
        RequestJson<T> requestJson = new RequestJson<>();
        requestJson.content = new ArrayList<>();
        // The envelope holds exactly one element, e.g. createListItem(mail).content.size() is 1,
        // so the Query sees a one-item page.
        requestJson.content.add(item);
        return requestJson;
    }

    /**
     * The Query classes use AppgradeDatabase.mSqliteDatabase, which getInstance opens.
     */
    private static boolean hasContent(RequestJson<?> json) {
        // This runs before the null check, so the database is opened even when json is null.
        AppgradeDatabase.getInstance();
        // An empty but present list still counts as content, so the Query runs with zero items;
        // only a null envelope or a null list is skipped.
        return json != null && json.content != null;
    }

    /**
     * A fresh Query is built for every call, with json and eventSlug passed straight through.
     */
    public static void manageAdvertisement(RequestJson<RawAdvertisement> json, String eventSlug) {
        if (hasContent(json)) {
            new AdvertisementQuery(json, eventSlug).execute();
        }
    }

    public static void manageBookmark(RequestJson<RawBookmark> json, String eventSlug) {
        if (hasContent(json)) {
            new BookmarkQuery(json, eventSlug).execute();
        }
    }

    public static void manageCategory(RequestJson<RawCategory> json, String eventSlug) {
        if (hasContent(json)) {
            new CategoryQuery(json, eventSlug).execute();
        }
    }

    /**
     * Company pages, which carry place ids, an attachment and a meta map per item, all go to
     * CompanyQuery in one call.
     */
    public static void manageCompany(RequestJson<RawCompany> json, String eventSlug) {
        if (hasContent(json)) {
            new CompanyQuery(json, eventSlug).execute();
        }
    }

    public static void manageEntry(RequestJson<RawEntry> json, String eventSlug) {
        if (hasContent(json)) {
            new EntryQuery(json, eventSlug).execute();
        }
    }

    public static void manageHyperlink(RequestJson<RawHyperlink> json, String eventSlug) {
        if (hasContent(json)) {
            new HyperlinkQuery(json, eventSlug).execute();
        }
    }

    /**
     * The name is plural, but the contract is the same one page per call as every other manage
     * method.
     */
    public static void manageMails(RequestJson<RawMail> json, String eventSlug) {
        if (hasContent(json)) {
            new MailQuery(json, eventSlug).execute();
        }
    }

    public static void manageMenu(RequestJson<RawMenu> json, String eventSlug) {
        if (hasContent(json)) {
            new MenuQuery(json, eventSlug).execute();
        }
    }

    /**
     * RawConfig pages are written by MetaQuery; no Query here is named after config.
     */
    public static void manageMeta(RequestJson<RawConfig> json, String eventSlug) {
        if (hasContent(json)) {
            new MetaQuery(json, eventSlug).execute();
        }
    }

    /**
     * Note pages go to NoteQuery; NoteImageCallback later finds notes by ralf_id inside the same
     * event.
     */
    public static void manageNotes(RequestJson<RawNote> json, String eventSlug) {
        if (hasContent(json)) {
            new NoteQuery(json, eventSlug).execute();
        }
    }

    public static void manageOnGoing(RequestJson<RawOnGoing> json, String eventSlug) {
        if (hasContent(json)) {
            new OnGoingQuery(json, eventSlug).execute();
        }
    }

    /**
     * Person pages go to PersonQuery; EditPersonCallback updates single person rows directly
     * instead of through here.
     */
    public static void managePersons(RequestJson<RawPerson> json, String eventSlug) {
        if (hasContent(json)) {
            new PersonQuery(json, eventSlug).execute();
        }
    }

    public static void managePlace(RequestJson<RawPlace> json, String eventSlug) {
        if (hasContent(json)) {
            new PlaceQuery(json, eventSlug).execute();
        }
    }

    public static void manageProduct(RequestJson<RawProduct> json, String eventSlug) {
        if (hasContent(json)) {
            new ProductQuery(json, eventSlug).execute();
        }
    }

    /**
     * Question pages go to QuestionQuery, while CreateQuestionCallback and
     * UpdateStatusQuestionCallback write question rows directly.
     */
    public static void manageQuestion(RequestJson<RawQuestion> json, String eventSlug) {
        if (hasContent(json)) {
            new QuestionQuery(json, eventSlug).execute();
        }
    }

    public static void manageSubevent(RequestJson<RawSubevent> json, String eventSlug) {
        if (hasContent(json)) {
            new SubeventQuery(json, eventSlug).execute();
        }
    }

    /**
     * A new content type follows the same pattern: a hasContent check, then a new Query with json
     * and eventSlug, then execute.
     */
    public static void manageWebView(RequestJson<RawWebView> json, String eventSlug) {
        if (hasContent(json)) {
            new WebViewQuery(json, eventSlug).execute();
        }
    }

}
