package net.lanranor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The event content API (paths under /api/v1_1/event/{slug}): content lists, accounts, and the
 * per-user bookmarks, notes, mail, entries and questions.
 */
final class RalfApi {

    private final EventStore s;

    RalfApi(EventStore store) {
        s = store;
    }

    void handle(String slug, String[] seg, Call c) {
        if (seg.length == 0) {
            c.error(404, "not found");
            return;
        }
        String first = seg[0];
        boolean get = "GET".equals(c.method);
        if ("user".equals(first) && seg.length >= 3) {
            user(slug, seg, c);
        } else if ("attendee".equals(first) && "POST".equals(c.method)) {
            attendee(slug, c);
        } else if ("feedback".equals(first) && "POST".equals(c.method)) {
            JsonArray ids = new JsonArray();
            for (JsonObject f : bodyList(c)) {
                ids.add(s.put(slug, "feedback", copy(f, "id")).get("id"));
            }
            c.json(ids);
        } else if ("participant".equals(first) && seg.length == 3 && "mail".equals(seg[2]) && get) {
            long pid = parse(seg[1]);
            List<JsonObject> mails = new ArrayList<JsonObject>();
            // the participant's schedule: his meetings and appointments, no messages or answers
            for (JsonObject m : items(slug, "mail")) {
                boolean schedule = "meeting".equals(str(m, "type")) || "appointment".equals(str(m, "type"));
                if (schedule && num(m, "active") == 1 && (num(m, "from_person") == pid || num(m, "to_person") == pid)) {
                    mails.add(m);
                }
            }
            c.json(s.envelope(mails, c));
        } else if ("person".equals(first) && seg.length == 2 && get) {
            JsonObject p = s.find(slug, "person", parse(seg[1]));
            List<JsonObject> one = p == null ? Collections.<JsonObject>emptyList() : Collections.singletonList(p);
            c.json(s.envelope(one, c));
        } else if (seg.length == 3 && "bookmark".equals(seg[2]) && (get || "HEAD".equals(c.method))) {
            entityBookmarks(slug, seg[0], seg[1], c);
        } else if (seg.length == 1 && get) {
            c.json(s.envelope(content(slug, first), c));
        } else if (seg.length == 1 && "PUT".equals(c.method)) {
            editPersons(slug, c);
        } else {
            c.error(404, "not found");
        }
    }

    private List<JsonObject> content(String slug, String type) {
        if ("participant".equals(type)) {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject p : items(slug, "person")) {
                if ("participant".equals(str(p, "type"))) {
                    l.add(p);
                }
            }
            return l;
        }
        return items(slug, type);
    }

    private List<JsonObject> items(String slug, String type) {
        Map<String, List<JsonObject>> ev = s.events.get(slug);
        List<JsonObject> l = ev == null ? null : ev.get(type);
        return l == null ? Collections.<JsonObject>emptyList() : l;
    }

    // ---------------------------------------------------------------- accounts

    private void attendee(String slug, Call c) {
        JsonElement b = c.bodyJson();
        JsonObject body = b.isJsonObject() ? b.getAsJsonObject() : new JsonObject();
        String email = str(body, "name");
        String password = str(body, "password");
        boolean skipCreation = !"false".equals(c.q("skip_creation"));
        JsonObject user = s.userByEmail(email);
        if (user == null) {
            if (skipCreation || !body.has("person") || !body.get("person").isJsonObject() || email.isEmpty()) {
                c.error(401, "Unauthorized");
                return;
            }
            user = register(slug, email, password, body.getAsJsonObject("person"));
        } else if (!password.equals(str(user, "password")) || !EventStore.allowed(user, slug)) {
            c.error(401, "Unauthorized");
            return;
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", str(user, "id"));
        r.addProperty("pass_hash", "Basic " + str(user, "token"));
        r.add("person", s.personOf(slug, user));
        c.json(r);
    }

    private JsonObject register(String slug, String email, String password, JsonObject pb) {
        long uid = s.newId();
        long pid = s.newId();
        JsonObject person = new JsonObject();
        person.addProperty("id", pid);
        person.addProperty("type", pb.has("type") && !pb.get("type").isJsonNull() ? str(pb, "type") : "participant");
        person.addProperty("premium", 1);
        person.addProperty("email", email);
        person.addProperty("mail", email);
        person.addProperty("attending_start_time", 0);
        person.addProperty("attending_end_time", 0);
        person.addProperty("is_available_for_meeting", 1);
        person.addProperty("company", 0);
        mergePerson(person, pb);
        if (str(person, "name").isEmpty()) {
            person.addProperty("name", email);
        }
        s.put(slug, "person", person);

        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(uid));
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("token", "tok-" + uid);
        user.addProperty("person", pid);
        user.addProperty("type", str(person, "type"));
        user.add("favorites", new JsonArray());
        s.users.add(user);
        return user;
    }

    private void editPersons(String slug, Call c) {
        JsonArray ids = new JsonArray();
        for (JsonObject pb : bodyList(c)) {
            long id = num(pb, "id");
            String where = slug;
            JsonObject p = s.find(slug, "person", id);
            if (p == null) {
                for (String other : s.events.keySet()) {
                    if (s.find(other, "person", id) != null) {
                        where = other;
                        p = s.find(other, "person", id);
                        break;
                    }
                }
            }
            JsonObject merged = p == null ? new JsonObject() : p.deepCopy();
            merged.addProperty("id", id);
            mergePerson(merged, pb);
            merged.addProperty("active", 1);
            s.put(where, "person", merged);
            ids.add(id);
        }
        c.json(ids);
    }

    private static void mergePerson(JsonObject person, JsonObject pb) {
        for (String k : new String[]{"type", "name", "info", "job_title", "phone", "is_available_for_meeting"}) {
            if (pb.has(k) && !pb.get(k).isJsonNull()) {
                person.add(k, pb.get(k));
            }
        }
        if (pb.has("email") && !pb.get("email").isJsonNull()) {
            person.add("email", pb.get("email"));
            person.add("mail", pb.get("email"));
        }
        if (pb.has("meta") && pb.get("meta").isJsonObject()) {
            JsonObject meta = person.has("meta") && person.get("meta").isJsonObject()
                    ? person.getAsJsonObject("meta") : new JsonObject();
            for (Map.Entry<String, JsonElement> e : pb.getAsJsonObject("meta").entrySet()) {
                if (!e.getValue().isJsonNull()) {
                    meta.add(e.getKey(), e.getValue());
                }
            }
            person.add("meta", meta);
        }
    }

    // ---------------------------------------------------------------- user calls

    private void user(String slug, String[] seg, Call c) {
        JsonObject user = s.userById(seg[1]);
        // the app reads bookmarks and notes back without a filter; every other user call sends it
        boolean open = "GET".equals(c.method) && ("bookmark".equals(seg[2]) || "note".equals(seg[2]));
        if (user == null || !open && !authorized(user, c.q("filter"))) {
            c.error(401, "Unauthorized");
            return;
        }
        long pid = EventStore.personId(user);
        String res = seg[2];
        String m = c.method;
        Long pathId = seg.length >= 4 ? parse(seg[3]) : null;

        if ("bookmark".equals(res)) {
            if ("GET".equals(m)) {
                boolean noComments = c.q("where") != null && c.q("where").replace(" ", "").contains("type!='comment'");
                List<JsonObject> l = new ArrayList<JsonObject>();
                for (JsonObject b : items(slug, "bookmark")) {
                    if (num(b, "from_person") == pid && !(noComments && "comment".equals(str(b, "type")))) {
                        l.add(b);
                    }
                }
                c.json(s.envelope(l, c));
            } else if ("POST".equals(m)) {
                createBookmarks(slug, pid, c);
            } else if ("DELETE".equals(m)) {
                deactivate(slug, "bookmark", pathId, c);
            } else {
                c.error(405, "method not allowed");
            }
        } else if ("note".equals(res)) {
            if ("GET".equals(m)) {
                List<JsonObject> l = new ArrayList<JsonObject>();
                for (JsonObject n : items(slug, "note")) {
                    if (num(n, "from_person") == pid) {
                        l.add(n);
                    }
                }
                c.json(s.envelope(l, c));
            } else if ("POST".equals(m) || "PUT".equals(m)) {
                saveNotes(slug, pid, "PUT".equals(m), c);
            } else if ("DELETE".equals(m)) {
                deactivate(slug, "note", pathId, c);
            } else {
                c.error(405, "method not allowed");
            }
        } else if ("mail".equals(res)) {
            if ("GET".equals(m)) {
                List<JsonObject> l = new ArrayList<JsonObject>();
                for (JsonObject mail : items(slug, "mail")) {
                    if (num(mail, "from_person") == pid || num(mail, "to_person") == pid) {
                        l.add(mail);
                    }
                }
                c.json(s.envelope(l, c));
            } else if ("PUT".equals(m) && pathId != null) {
                JsonObject mail = s.find(slug, "mail", pathId);
                List<JsonObject> l = new ArrayList<JsonObject>();
                if (mail != null) {
                    mail.addProperty("readdate", s.nowSeconds());
                    s.touch(slug, "mail", pathId);
                    l.add(mail);
                }
                c.json(s.envelope(l, c));
            } else {
                c.error(405, "method not allowed");
            }
        } else if ("message".equals(res) || "meeting".equals(res) || "appointment".equals(res)) {
            if ("POST".equals(m)) {
                createMails(slug, pid, res, c);
            } else if ("DELETE".equals(m) && "appointment".equals(res)) {
                deactivate(slug, "mail", pathId, c);
            } else {
                c.error(405, "method not allowed");
            }
        } else if ("meeting_response".equals(res) && "POST".equals(m)) {
            replyMeetings(slug, pid, c);
        } else if ("entry".equals(res)) {
            if ("POST".equals(m)) {
                createEntries(slug, pid, c);
            } else if ("DELETE".equals(m)) {
                deactivate(slug, "entry", pathId, c);
            } else {
                c.error(405, "method not allowed");
            }
        } else if ("question".equals(res)) {
            if ("POST".equals(m)) {
                createQuestions(slug, pid, c);
            } else if ("PUT".equals(m)) {
                JsonArray ids = new JsonArray();
                for (JsonObject u : bodyList(c)) {
                    long id = num(u, "id");
                    JsonObject q = s.find(slug, "question", id);
                    if (q != null) {
                        q.addProperty("status", num(u, "status"));
                        s.touch(slug, "question", id);
                    }
                    ids.add(id);
                }
                c.json(ids);
            } else if ("DELETE".equals(m)) {
                deactivate(slug, "question", pathId, c);
            } else {
                c.error(405, "method not allowed");
            }
        } else {
            c.error(404, "not found");
        }
    }

    /** filter = the account token, or (accounts signed in through the directory) base64(email:password). */
    private static boolean authorized(JsonObject user, String filter) {
        if (filter == null) {
            return false;
        }
        String f = filter.trim();
        if (f.equals(str(user, "token"))) {
            return true;
        }
        String basic = java.util.Base64.getEncoder().encodeToString(
                (str(user, "email") + ":" + str(user, "password")).getBytes(Call.UTF8));
        return f.equals(basic);
    }

    private void deactivate(String slug, String type, Long pathId, Call c) {
        JsonArray ids = new JsonArray();
        List<Long> list = new ArrayList<Long>();
        if (pathId != null) {
            list.add(pathId);
        } else {
            JsonElement b = c.bodyJson();
            if (b.isJsonArray()) {
                for (JsonElement e : b.getAsJsonArray()) {
                    list.add(e.getAsLong());
                }
            }
        }
        for (Long id : list) {
            s.deactivate(slug, type, id);
            ids.add(id);
        }
        c.json(ids);
    }

    private void createBookmarks(String slug, long pid, Call c) {
        JsonArray ids = new JsonArray();
        for (JsonObject b : bodyList(c)) {
            String type = str(b, "type");
            String mode = str(b, "mode");
            String link = str(b, "link");
            long from = num(b, "from_person") != 0 ? num(b, "from_person") : pid;
            JsonObject item = new JsonObject();
            if (!"comment".equals(type)) {
                for (JsonObject old : items(slug, "bookmark")) {
                    if (num(old, "from_person") == from && type.equals(str(old, "type"))
                            && mode.equals(str(old, "mode")) && link.equals(str(old, "link"))) {
                        item.addProperty("id", num(old, "id"));
                        break;
                    }
                }
            }
            if (!item.has("id")) {
                item.addProperty("id", s.newId());
            }
            item.addProperty("type", type);
            item.addProperty("mode", mode);
            item.addProperty("link", link);
            item.addProperty("value", num(b, "value"));
            item.addProperty("name", str(b, "name"));
            item.addProperty("info", str(b, "info"));
            item.addProperty("from_person", from);
            item.addProperty("pub_date", num(b, "pub_date") != 0 ? num(b, "pub_date") : s.nowSeconds());
            item.addProperty("active", 1);
            ids.add(s.put(slug, "bookmark", item).get("id"));
        }
        c.json(ids);
    }

    private void entityBookmarks(String slug, String entity, String id, Call c) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        int likes = 0;
        int comments = 0;
        for (JsonObject b : items(slug, "bookmark")) {
            if (num(b, "active") == 1 && entity.equals(str(b, "mode")) && id.equals(str(b, "link"))) {
                l.add(b);
                if ("like".equals(str(b, "type"))) {
                    likes++;
                } else if ("comment".equals(str(b, "type"))) {
                    comments++;
                }
            }
        }
        c.outHeaders.put("X-Like-Count", String.valueOf(likes));
        c.outHeaders.put("X-Comment-Count", String.valueOf(comments));
        c.json(s.envelope(l, c));
    }

    private void saveNotes(String slug, long pid, boolean update, Call c) {
        JsonArray ids = new JsonArray();
        for (JsonObject n : bodyList(c)) {
            long id = update && num(n, "id") != 0 ? num(n, "id") : s.newId();
            JsonObject old = update ? s.find(slug, "note", id) : null;
            JsonObject note = old == null ? new JsonObject() : old.deepCopy();
            note.addProperty("id", id);
            note.addProperty("type", "person_note");
            note.addProperty("name", str(n, "name"));
            note.addProperty("info", str(n, "info"));
            note.addProperty("pub_date", num(n, "pub_date") != 0 ? num(n, "pub_date") : s.nowSeconds());
            note.add("company", n.has("company") && n.get("company").isJsonArray() ? n.get("company") : new JsonArray());
            note.addProperty("from_person", pid);
            note.addProperty("active", 1);
            s.put(slug, "note", note);
            ids.add(id);
        }
        c.json(ids);
    }

    private void createMails(String slug, long pid, String type, Call c) {
        JsonArray ids = new JsonArray();
        long now = s.nowSeconds();
        for (JsonObject b : bodyList(c)) {
            JsonObject mail = new JsonObject();
            mail.addProperty("id", s.newId());
            mail.addProperty("type", type);
            mail.addProperty("name", str(b, "name"));
            mail.addProperty("info", str(b, "info"));
            mail.addProperty("local", str(b, "local"));
            long from = num(b, "from_person") != 0 ? num(b, "from_person") : pid;
            long to = num(b, "to_person") != 0 ? num(b, "to_person") : ("appointment".equals(type) ? pid : 0);
            mail.addProperty("from_person", from);
            mail.addProperty("to_person", to);
            mail.addProperty("parent", num(b, "parent"));
            mail.addProperty("startdate", num(b, "startdate"));
            mail.addProperty("enddate", num(b, "enddate"));
            mail.addProperty("status", b.has("status") ? num(b, "status") : ("appointment".equals(type) ? 1 : 0));
            mail.addProperty("createddate", now);
            mail.addProperty("readdate", 0);
            mail.addProperty("active", 1);
            ids.add(s.put(slug, "mail", mail).get("id"));
        }
        c.json(ids);
    }

    private void replyMeetings(String slug, long pid, Call c) {
        JsonArray ids = new JsonArray();
        for (JsonObject r : bodyList(c)) {
            long parentId = num(r, "parent");
            JsonObject parent = s.find(slug, "mail", parentId);
            if (parent != null) {
                parent.addProperty("status", num(r, "status"));
                s.touch(slug, "mail", parentId);
            }
            JsonObject mail = new JsonObject();
            mail.addProperty("id", s.newId());
            mail.addProperty("type", "meeting_response");
            mail.addProperty("name", parent != null ? "Re: " + str(parent, "name") : "Re:");
            mail.addProperty("info", str(r, "info"));
            mail.addProperty("local", parent != null ? str(parent, "local") : "");
            mail.addProperty("from_person", num(r, "from_person") != 0 ? num(r, "from_person") : pid);
            long to = num(r, "to_person");
            if (to == 0 && parent != null) {
                to = num(parent, "from_person");
            }
            mail.addProperty("to_person", to);
            mail.addProperty("parent", parentId);
            mail.addProperty("startdate", parent != null ? num(parent, "startdate") : 0);
            mail.addProperty("enddate", parent != null ? num(parent, "enddate") : 0);
            mail.addProperty("status", num(r, "status"));
            mail.addProperty("createddate", s.nowSeconds());
            mail.addProperty("readdate", 0);
            mail.addProperty("active", 1);
            ids.add(s.put(slug, "mail", mail).get("id"));
        }
        c.json(ids);
    }

    private void createEntries(String slug, long pid, Call c) {
        JsonArray ids = new JsonArray();
        for (JsonObject b : bodyList(c)) {
            JsonObject e = new JsonObject();
            e.addProperty("id", s.newId());
            e.addProperty("type", b.has("type") && !b.get("type").isJsonNull() ? str(b, "type") : "person_post");
            e.addProperty("name", str(b, "name"));
            e.addProperty("info", str(b, "info"));
            e.addProperty("mode", str(b, "mode"));
            e.addProperty("link", str(b, "link"));
            e.addProperty("language", "en");
            String image = "";
            if (b.has("attachment") && b.get("attachment").isJsonObject()) {
                JsonObject a = b.getAsJsonObject("attachment");
                e.add("attachment", a);
                if (a.has("image") && a.get("image").isJsonArray() && a.getAsJsonArray("image").size() > 0) {
                    image = a.getAsJsonArray("image").get(0).getAsString();
                }
            }
            e.addProperty("image", image);
            e.addProperty("from_person", num(b, "from_person") != 0 ? num(b, "from_person") : pid);
            e.addProperty("pub_date", s.nowSeconds() - 1);
            e.addProperty("pin_date", 0);
            e.addProperty("premium", 0);
            e.addProperty("active", 1);
            ids.add(s.put(slug, "entry", e).get("id"));
        }
        c.json(ids);
    }

    private void createQuestions(String slug, long pid, Call c) {
        JsonArray ids = new JsonArray();
        for (JsonObject b : bodyList(c)) {
            JsonObject q = new JsonObject();
            q.addProperty("id", s.newId());
            q.addProperty("type", b.has("type") && !b.get("type").isJsonNull() ? str(b, "type") : "question");
            q.addProperty("mode", b.has("mode") && !b.get("mode").isJsonNull() ? str(b, "mode") : "ongoing");
            q.addProperty("link", str(b, "link"));
            q.addProperty("info", str(b, "info"));
            q.addProperty("pub_date", s.nowSeconds());
            q.addProperty("status", 0);
            q.addProperty("premium", 0);
            q.addProperty("from_person", num(b, "from_person") != 0 ? num(b, "from_person") : pid);
            q.addProperty("active", 1);
            ids.add(s.put(slug, "question", q).get("id"));
        }
        c.json(ids);
    }

    // ---------------------------------------------------------------- helpers

    private static List<JsonObject> bodyList(Call c) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        JsonElement b = c.bodyJson();
        if (b.isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    l.add(e.getAsJsonObject());
                }
            }
        } else if (b.isJsonObject()) {
            l.add(b.getAsJsonObject());
        }
        return l;
    }

    private static JsonObject copy(JsonObject o, String without) {
        JsonObject r = o.deepCopy();
        r.remove(without);
        return r;
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull() || !o.get(key).isJsonPrimitive()) {
            return 0;
        }
        try {
            if (o.get(key).getAsJsonPrimitive().isBoolean()) {
                return o.get(key).getAsBoolean() ? 1 : 0;
            }
            return (long) Double.parseDouble(o.get(key).getAsString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }
}
