package net.lanranor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's memory: the items of every event (slug -> collection type -> items),
 * the accounts, and the clock that stamps each change with a growing last_update (seconds).
 * Callers hold the lock of the owning StubServer.
 */
final class EventStore {

    private static final Pattern NOW = Pattern.compile("\\{now(?:([+-]\\d+)([smhd]?))?\\}");

    final String base;
    final long startSeconds;
    private long mClock;
    private long mNextId = 100000;

    final Map<String, Map<String, List<JsonObject>>> events =
            new LinkedHashMap<String, Map<String, List<JsonObject>>>();
    final List<JsonObject> users = new ArrayList<JsonObject>();
    final JsonArray photosets;

    EventStore(JsonObject root, String base, long nowSeconds) {
        this.base = base;
        this.startSeconds = nowSeconds;
        this.mClock = nowSeconds;
        JsonObject r = resolve(root).getAsJsonObject();

        JsonObject ev = r.has("events") ? r.getAsJsonObject("events") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : ev.entrySet()) {
            Map<String, List<JsonObject>> collections = event(e.getKey());
            for (Map.Entry<String, JsonElement> c : e.getValue().getAsJsonObject().entrySet()) {
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonElement item : c.getValue().getAsJsonArray()) {
                    JsonObject o = item.getAsJsonObject();
                    fillDefaults(c.getKey(), o);
                    o.addProperty("last_update", mClock);
                    mNextId = Math.max(mNextId, o.get("id").getAsLong() + 1);
                    list.add(o);
                }
                collections.put(c.getKey(), list);
            }
        }
        if (r.has("users")) {
            for (JsonElement u : r.getAsJsonArray("users")) {
                JsonObject user = u.getAsJsonObject();
                if (!user.has("favorites")) {
                    user.add("favorites", new JsonArray());
                }
                users.add(user);
                try {
                    mNextId = Math.max(mNextId, Long.parseLong(user.get("id").getAsString()) + 1);
                } catch (NumberFormatException ignored) {
                    // a non-numeric user id takes no part in id allocation
                }
            }
        }
        photosets = r.has("photosets") ? r.getAsJsonArray("photosets") : new JsonArray();
    }

    /** A last_update greater than every earlier one. */
    long tick() {
        mClock = Math.max(mClock + 1, System.currentTimeMillis() / 1000);
        return mClock;
    }

    long clock() {
        return mClock;
    }

    long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    long newId() {
        return mNextId++;
    }

    Map<String, List<JsonObject>> event(String slug) {
        Map<String, List<JsonObject>> m = events.get(slug);
        if (m == null) {
            m = new LinkedHashMap<String, List<JsonObject>>();
            events.put(slug, m);
        }
        return m;
    }

    List<JsonObject> list(String slug, String type) {
        Map<String, List<JsonObject>> m = event(slug);
        List<JsonObject> l = m.get(type);
        if (l == null) {
            l = new ArrayList<JsonObject>();
            m.put(type, l);
        }
        return l;
    }

    JsonObject find(String slug, String type, long id) {
        for (JsonObject o : list(slug, type)) {
            if (o.get("id").getAsLong() == id) {
                return o;
            }
        }
        return null;
    }

    /** Adds or replaces the item with the same id and stamps it with a new last_update. */
    JsonObject put(String slug, String type, JsonObject item) {
        JsonObject o = resolve(item).getAsJsonObject();
        if (!o.has("id")) {
            o.addProperty("id", newId());
        }
        fillDefaults(type, o);
        o.addProperty("last_update", tick());
        mNextId = Math.max(mNextId, o.get("id").getAsLong() + 1);
        List<JsonObject> l = list(slug, type);
        long id = o.get("id").getAsLong();
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i).get("id").getAsLong() == id) {
                l.set(i, o);
                return o;
            }
        }
        l.add(o);
        return o;
    }

    /** Marks an existing item changed (new last_update); returns false if there is none. */
    boolean touch(String slug, String type, long id) {
        JsonObject o = find(slug, type, id);
        if (o == null) {
            return false;
        }
        o.addProperty("last_update", tick());
        return true;
    }

    /** Sets active 0 with a new last_update, so later syncs return the deletion. */
    boolean deactivate(String slug, String type, long id) {
        JsonObject o = find(slug, type, id);
        if (o == null) {
            return false;
        }
        o.addProperty("active", 0);
        o.addProperty("last_update", tick());
        return true;
    }

    JsonObject userById(String id) {
        for (JsonObject u : users) {
            if (u.get("id").getAsString().equals(id)) {
                return u;
            }
        }
        return null;
    }

    JsonObject userByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (JsonObject u : users) {
            if (u.get("email").getAsString().equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    static long personId(JsonObject user) {
        return user.get("person").getAsLong();
    }

    /** The account's person in that event, else in any event; null if none. */
    JsonObject personOf(String slug, JsonObject user) {
        return findPerson(slug, personId(user));
    }

    JsonObject findPerson(String slug, long id) {
        JsonObject p = find(slug, "person", id);
        if (p != null) {
            return p;
        }
        for (String s : events.keySet()) {
            p = find(s, "person", id);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /** True when the account may use that event (no "events" list = every event). */
    static boolean allowed(JsonObject user, String slug) {
        if (!user.has("events")) {
            return true;
        }
        for (JsonElement e : user.getAsJsonArray("events")) {
            if (e.getAsString().equals(slug)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The content envelope: the items changed after last_update, one page of them when rpp is
     * given (page counts from 0).
     */
    JsonObject envelope(List<JsonObject> items, Call call) {
        long since = call.qLong("last_update", 0);
        List<JsonObject> changed = new ArrayList<JsonObject>();
        for (JsonObject o : items) {
            if (o.get("last_update").getAsLong() > since) {
                changed.add(o);
            }
        }
        int page = (int) call.qLong("page", 0);
        int rpp = (int) call.qLong("rpp", 0);
        List<JsonObject> slice = changed;
        if (rpp > 0) {
            int from = Math.min(changed.size(), page * rpp);
            int to = Math.min(changed.size(), from + rpp);
            slice = changed.subList(from, to);
        }
        JsonArray content = new JsonArray();
        for (JsonObject o : slice) {
            content.add(o);
        }
        JsonObject env = new JsonObject();
        env.add("content", content);
        env.addProperty("page", page);
        env.addProperty("rpp", rpp > 0 ? rpp : changed.size());
        env.addProperty("total", changed.size());
        env.addProperty("last_update", mClock);
        return env;
    }

    private static void fillDefaults(String type, JsonObject o) {
        if (!o.has("active")) {
            o.addProperty("active", 1);
        }
        if (!o.has("ext_id") && o.has("id")) {
            o.addProperty("ext_id", o.get("id").getAsString());
        }
        // persons: the column is "mail", the edit body says "email"; serve both
        if ("person".equals(type)) {
            if (o.has("email") && !o.has("mail")) {
                o.add("mail", o.get("email"));
            } else if (o.has("mail") && !o.has("email")) {
                o.add("email", o.get("mail"));
            }
        }
    }

    /** Copies a JSON tree, replacing {base} in strings and whole "{now+2h}" strings by seconds. */
    JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                o.add(m.getKey(), resolve(m.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(resolve(x));
            }
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            Matcher m = NOW.matcher(s);
            if (m.matches()) {
                return new JsonPrimitive(startSeconds + offset(m));
            }
            if (s.contains("{base}")) {
                return new JsonPrimitive(s.replace("{base}", base));
            }
        }
        return e;
    }

    private static long offset(Matcher m) {
        if (m.group(1) == null) {
            return 0;
        }
        long n = Long.parseLong(m.group(1).replace("+", ""));
        String unit = m.group(2);
        if ("m".equals(unit)) {
            return n * 60;
        } else if ("h".equals(unit)) {
            return n * 3600;
        } else if ("d".equals(unit)) {
            return n * 86400;
        }
        return n;
    }
}
