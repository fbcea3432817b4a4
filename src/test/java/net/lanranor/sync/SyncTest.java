/*
 * Robolectric tests run the app's content sync end to end against the local StubServer from
 * AppTestSupport, then check the SQLite rows, the request URLs, the database schema and
 * ResourceManager's lookup rules. Each sync is started through the EventContentManager service and
 * awaited through its local done broadcast. The helpers read the shared static database handle. A
 * ProxySelector set for the whole class records every host that any connection asks about, so a
 * test can assert that only the loopback address was reached. Tests that change the current event
 * slug rely on the @After hook to restore the app's own slug.
 */
package net.lanranor.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.lanranor.AppTestSupport;
import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.stub.StubServer;
import net.lanranor.util.ExternalAPI;
import net.lanranor.util.ResourceManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Content sync against the stand-in, the database schema and ResourceManager. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /** Every host a connection was opened to while this class ran (HttpURLConnection asks the ProxySelector). */
    private static final Set<String> HOSTS = new ConcurrentSkipListSet<>();
    /**
     * Holds the JVM-wide selector that was in place before this class, so it can be put back after
     * the class runs.
     */
    private static ProxySelector sDefaultSelector;

    @BeforeClass
    public static void recordHosts() {
        // ProxySelector is global to the JVM, so the old one is saved here; without the restore in
        // @AfterClass, later test classes would keep going through the recorder.
        sDefaultSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                HOSTS.add(uri.getHost());
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    @AfterClass
    public static void stopRecordingHosts() {
        ProxySelector.setDefault(sDefaultSelector);
    }

    /**
     * These are the content types whose last-update stamps and first requests are checked. Config
     * data lands in the meta table, which is why "config" stands here where the table list has
     * "meta", and updateTable has no type of its own.
     */
    private static final List<String> TYPES = Arrays.asList("config", "menu", "company", "ongoing", "webview", "person",
            "entry", "product", "place", "category", "advertisement", "subevent", "hyperlink", "question");

    @After
    public void backToTheAppEvent() {
        // The other tests switch to their own slugs, and without this reset the next test would
        // sync or read the wrong event.
        AppgradeApplication.setCurrentEventSlug(AppgradeApplication.getAppEventSlug());
    }

    @Test
    public void firstSyncFillsEveryTableFromTheStandIn() {
        StubServer server = AppTestSupport.server();
        String slug = AppgradeApplication.getCurrentEventSlug();
        // The returned instance is discarded. The call comes before the static handle is read on
        // the next line.
        AppgradeDatabase.getInstance();
        SQLiteDatabase db = AppgradeDatabase.mSqliteDatabase;
        List<String> tables = Arrays.asList("meta", "menu", "company", "ongoing", "webview", "person", "entry",
                "product", "place", "category", "advertisement", "subevent", "hyperlink", "question", "updateTable");
        for (String table : tables) {
            // Clearing updateTable as well removes the stored stamps, so the sync must refetch
            // every type from last_update=0 and refill every table.
            db.delete(table, "event_slug = ?", new String[]{slug});
        }
        // The server's request log grows across tests, so subList(before, size) keeps only the
        // requests made by this sync.
        int before = server.requests().size();

        assertTrue(sync());

        for (String table : tables) {
            assertTrue(table, count(table + " WHERE event_slug = ?", slug) > 0);
        }
        for (String type : TYPES) {
            assertTrue(type, AppgradeDatabase.getInstance().retrieveLastUpdateForType(type, slug) > 0);
            // For slug s, the paged type company must appear as GET
            // /api/v1_1/event/s/company?last_update=0&language=en&source=android&page=0&rpp=1000.
            // An unpaged type like menu ends right after source=android.
            assertTrue(type, server.requests().subList(before, server.requests().size())
                    .contains("GET /api/v1_1/event/" + slug + "/" + type + "?last_update=0&language=en&source=android"
                            + (type.matches("company|person|entry") ? "&page=0&rpp=1000" : "")));
        }
        assertEquals("Acme Software", text("SELECT name FROM company WHERE _id = 1001 AND event_slug = ?", slug));
        // The company's place and category arrays are expected as link rows. The category link
        // uses mode 'company' and the company id stored as text.
        assertEquals(1, count("rel_company_place WHERE company_id = 1001 AND place_id = 302 AND event_slug = ?", slug));
        assertEquals(1, count("categoryRelation WHERE mode = 'company' AND link = '1001' AND category_id = 201 AND event_slug = ?", slug));
        // the config rows the server sent override the bundled texts
        assertEquals("lanraNor", ResourceManager.getString(R.string.event_name));
        // every URL was pointed at the stand-in
        assertEquals(Collections.singleton("127.0.0.1"), HOSTS);
    }

    @Test
    public void laterSyncAppliesChangesAndDeletionsSinceTheStoredLastUpdate() {
        StubServer server = AppTestSupport.server();
        // A slug of its own keeps this test's server records and database rows apart from the
        // other events.
        String slug = "sync-changes";
        AppgradeApplication.setCurrentEventSlug(slug);
        server.upsert(slug, "company", json("{id:990001,type:'exhibitor',name:'Old Name',place:[7],category:[1]}"));
        server.upsert(slug, "company", json("{id:990002,type:'exhibitor',name:'Gone Soon',place:[7],category:[1]}"));
        server.upsert(slug, "place", json("{id:7,type:'stand',name:'S7'}"));
        // The thumbnail list is empty, so the photo column is expected to fall back to the first
        // image, 'p.png'.
        server.upsert(slug, "person", json("{id:990003,type:'speaker',name:'No Thumb',attachment:{thumbnail:[],image:['p.png']}}"));
        assertTrue(sync());
        assertEquals(2, count("company WHERE event_slug = ?", slug));
        assertEquals("p.png", text("SELECT photo FROM person WHERE _id = 990003 AND event_slug = ?", slug));
        assertTrue(AppgradeDatabase.getInstance().hasExhibitorsWithStands());
        // The stamp stored by the first sync must reappear as last_update in the next company
        // request.
        long stored = AppgradeDatabase.getInstance().retrieveLastUpdateForType("company", slug);
        assertTrue(stored > 0);

        server.upsert(slug, "company", json("{id:990001,type:'exhibitor',name:'New Name',place:[8],category:[2]}"));
        // A record carrying active:0 marks a deletion. The company row and its category and place
        // links must all go.
        server.upsert(slug, "company", json("{id:990002,active:0}"));
        int before = server.requests().size();
        assertTrue(sync());

        assertTrue(server.requests().subList(before, server.requests().size()).contains("GET /api/v1_1/event/" + slug
                + "/company?last_update=" + stored + "&language=en&source=android&page=0&rpp=1000"));
        assertEquals("New Name", text("SELECT name FROM company WHERE _id = 990001 AND event_slug = ?", slug));
        // group_concat gives "2" only if the old link to category 1 was replaced. If it were
        // appended to, the result would read "1,2".
        assertEquals("2", text("SELECT group_concat(category_id) FROM categoryRelation WHERE link = '990001' AND event_slug = ?", slug));
        assertEquals("8", text("SELECT group_concat(place_id) FROM rel_company_place WHERE company_id = 990001 AND event_slug = ?", slug));
        assertEquals(0, count("company WHERE _id = 990002 AND event_slug = ?", slug));
        assertEquals(0, count("categoryRelation WHERE link = '990002' AND event_slug = ?", slug));
        assertEquals(0, count("rel_company_place WHERE company_id = 990002 AND event_slug = ?", slug));
        // place 7 is left with no company
        assertFalse(AppgradeDatabase.getInstance().hasExhibitorsWithStands());
        // The stamp must move forward, or the next sync would fetch the same changes again.
        assertTrue(AppgradeDatabase.getInstance().retrieveLastUpdateForType("company", slug) > stored);
    }

    @Test
    public void pagedTypesFetchEveryPage() {
        StubServer server = AppTestSupport.server();
        String slug = "sync-paging";
        AppgradeApplication.setCurrentEventSlug(slug);
        // 1001 entries is one more than rpp=1000, so page 0 holds 1000 of them and the last one
        // can only come from page=1.
        for (int i = 0; i < 1001; i++) {
            server.upsert(slug, "entry", json("{id:" + (700000 + i) + ",type:'news',name:'Entry " + i + "'}"));
        }
        assertTrue(sync());
        assertEquals(1001, count("entry WHERE event_slug = ?", slug));
        assertTrue(server.requests().contains("GET /api/v1_1/event/" + slug
                + "/entry?last_update=0&language=en&source=android&page=1&rpp=1000"));
    }

    @Test
    public void freshAndUpgradedDatabasesGetTheFullSchema() {
        AppgradeDatabase.getInstance();
        SQLiteDatabase fresh = AppgradeDatabase.mSqliteDatabase;
        assertEquals(22, fresh.getVersion());
        // TreeMap keeps the table names sorted, so keySet() matches the alphabetical list below.
        // The values hold each table's CREATE statement for the upgrade comparison.
        TreeMap<String, String> schema = schema(fresh);
        assertEquals(Arrays.asList("advertisement", "attachment", "bookmark", "bookmark_count", "category",
                "categoryRelation", "company", "entry", "hyperlink", "mail", "menu", "meta", "note", "note_relation",
                "ongoing", "participant_agenda", "person", "place", "product", "question", "rel_company_place",
                "rel_entry_place", "rel_ongoing_person", "rel_person_place", "subevent", "updateTable", "webview"),
                Arrays.asList(schema.keySet().toArray()));

        // create(null) gives an in-memory database. It is built with an older layout, including a
        // speaker table that the current schema no longer has.
        SQLiteDatabase old = SQLiteDatabase.create(null);
        old.execSQL("CREATE TABLE updateTable (type TEXT, lastUpdate INTEGER)");
        old.execSQL("INSERT INTO updateTable VALUES ('company', 123)");
        old.execSQL("CREATE TABLE company (_id INTEGER PRIMARY KEY, name TEXT)");
        old.execSQL("INSERT INTO company VALUES (1, 'Old')");
        old.execSQL("CREATE TABLE speaker (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        old.execSQL("INSERT INTO speaker (name) VALUES ('x')");
        // The upgrade runs straight from version 12 to 22. It must yield the very same CREATE text
        // per table as a fresh database, with speaker dropped.
        new AppgradeDatabase.DatabaseHelper().onUpgrade(old, 12, 22);
        assertEquals(schema, schema(old));
        // The stamps are emptied, so after an upgrade every type is fetched again from 0.
        assertEquals(0, DatabaseUtils.queryNumEntries(old, "updateTable"));
        old.close();
    }

    @Test
    public void resourcesPreferTheServerAndAreNeverNull() {
        String slug = "rm-test";
        AppgradeApplication.setCurrentEventSlug(slug);
        // With no meta rows for this slug, every lookup returns a fallback and never null. Texts
        // give "" and titles give their own key. Lists come back empty, flags false, and unknown
        // icons map to the default drawable.
        assertEquals("", ResourceManager.getString("no_such_text"));
        // An empty nova_event_id leaves isExternalAPI() false. Once 42 is stored, it turns true.
        assertEquals("", ResourceManager.getString(R.string.nova_event_id));
        assertFalse(ExternalAPI.isExternalAPI());
        assertEquals("no_such_title", ResourceManager.getTitle("no_such_title"));
        assertTrue(ResourceManager.getConfigList("no_such_list").isEmpty());
        assertEquals("", ResourceManager.getAlias("alias_nothing"));
        assertFalse(ResourceManager.getFlag("no_such_flag"));
        assertEquals(R.drawable.icon_default, ResourceManager.getDrawableIdByName("icon_no_such"));

        meta(slug, "event_name", "Server Name");
        meta(slug, "nova_event_id", "42");
        // A null info value is ignored, so the bundled "en" is used.
        meta(slug, "language", null);
        meta(slug, "flag_one", "1");
        // The value is trimmed and compared without case, so " TRUE " counts as true. "yes" does
        // not, and of the values tried only "1" and "true" turn a flag on.
        meta(slug, "flag_true", " TRUE ");
        meta(slug, "flag_zero", "0");
        meta(slug, "flag_other", "yes");
        // The value is split on commas, trimmed, and empty items are dropped, so " phone, mail ,,"
        // becomes [phone, mail].
        meta(slug, "speaker_hidden_fields", " phone, mail ,,");
        // Each item is trimmed and wrapped in single quotes once, so "news, 'featured'" becomes
        // 'news','featured'.
        meta(slug, "alias_news", "news, 'featured'");
        meta(slug, "main_color", "112233");

        assertEquals("Server Name", ResourceManager.getString(R.string.event_name));
        // Server rows apply only to their own slug. Another event still sees the bundled text.
        assertEquals("Lanranor", ResourceManager.getString(R.string.event_name, "other-event"));
        assertTrue(ExternalAPI.isExternalAPI());
        assertEquals("en", ResourceManager.getString(R.string.language));
        assertTrue(ResourceManager.getFlag("flag_one"));
        assertTrue(ResourceManager.getFlag("flag_true"));
        assertFalse(ResourceManager.getFlag("flag_zero"));
        assertFalse(ResourceManager.getFlag("flag_other"));
        assertFalse(ResourceManager.getFlag("flag_one", "other-event"));
        List<String> hidden = ResourceManager.getConfigList("speaker_hidden_fields");
        assertEquals(Arrays.asList("phone", "mail"), hidden);
        // Adding to the result must not throw, so the returned list has to be mutable.
        hidden.add("photo");
        assertEquals("'news','featured'", ResourceManager.getAlias("alias_news"));
        // A six-digit hex value gets a full alpha byte, so "112233" becomes 0xFF112233.
        assertEquals(0xFF112233, ResourceManager.getColor(R.color.main_color));
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the sync as HomeFragment and EntryFragment do, and waits for its UPDATE_DONE. */
    private static boolean sync() {
        Context context = AppgradeApplication.getContext();
        // A one-element array lets the anonymous receiver hand back a result. It stays null until
        // the broadcast arrives, which is the condition idleUntil polls.
        final Boolean[] result = new Boolean[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                result[0] = intent.getBooleanExtra("success", false);
            }
        };
        // The receiver is registered before the service starts, so an early UPDATE_DONE cannot be
        // missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(EventContentManager.BROADCAST_UPDATE_DONE));
        context.startService(new Intent(context, EventContentManager.class));
        // The test fails if no result arrives within 120000 ms.
        assertTrue("UPDATE_DONE", AppTestSupport.idleUntil(() -> result[0] != null, 120000));
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        return result[0];
    }

    private static JsonObject json(String text) {
        // Gson's parser accepts unquoted keys and single-quoted strings, which the compact records
        // in these tests rely on.
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static void meta(String slug, String name, String info) {
        // The _id is derived from name.hashCode(), so calling again with the same name targets the
        // same _id.
        AppgradeDatabase.mSqliteDatabase.execSQL("INSERT OR REPLACE INTO meta(_id,event_slug,type,name,info,sort,mode,link) VALUES (?,?,?,?,?,?,?,?)",
                new Object[]{name.hashCode(), slug, "config", name, info, 0, "app", "0"});
    }

    private static long count(String from, String slug) {
        // The from text is placed after FROM and must hold exactly one ? for the slug.
        return DatabaseUtils.longForQuery(AppgradeDatabase.mSqliteDatabase, "SELECT COUNT(*) FROM " + from, new String[]{slug});
    }

    private static String text(String sql, String slug) {
        return DatabaseUtils.stringForQuery(AppgradeDatabase.mSqliteDatabase, sql, new String[]{slug});
    }

    private static TreeMap<String, String> schema(SQLiteDatabase db) {
        TreeMap<String, String> schema = new TreeMap<>();
        // sqlite_ tables such as sqlite_sequence, which AUTOINCREMENT creates, and
        // android_metadata are left out, so only the app's own tables are compared.
        Cursor cursor = db.rawQuery("SELECT name, sql FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        while (cursor.moveToNext()) {
            schema.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return schema;
    }
}
