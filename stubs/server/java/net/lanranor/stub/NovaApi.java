package net.lanranor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static net.lanranor.stub.RalfApi.num;
import static net.lanranor.stub.RalfApi.str;

/**
 * The directory API (paths under /api/v2_0) and its accounts host (/participant/individual).
 * Replies use the envelope {Data, Parameters, Result, TotalRecords, BuildNumber}; dates are
 * "/Date(ms)/". It serves the first event of event.json.
 */
final class NovaApi {

    static final int USER_OBJECT_TYPE = 61;
    static final long EVENT_EDITION_ID = 900;

    private final EventStore s;
    private final String mSlug;

    NovaApi(EventStore store) {
        s = store;
        mSlug = store.events.isEmpty() ? "lanranor" : store.events.keySet().iterator().next();
    }

    /** rest = the path after /api/v2_0, e.g. "/login". */
    void handle(String rest, Call c) {
        String[] seg = StubServer.segments(rest);
        String m = c.method;
        if (seg.length == 1 && "login".equals(seg[0]) && "POST".equals(m)) {
            login(c);
            return;
        }
        JsonObject user = authUser(c);
        if (user == null) {
            c.error(401, "Unauthorized");
            return;
        }
        if (seg.length == 1 && "user".equals(seg[0]) && "GET".equals(m)) {
            c.json(envelope(userData(user), params("User"), 1));
        } else if (seg.length == 2 && "participant".equals(seg[0]) && "GET".equals(m)) {
            JsonObject p = person(seg[1]);
            if (p == null) {
                c.error(404, "not found");
            } else {
                JsonObject par = params("Participant");
                par.addProperty("userId", parse(str(user, "id")));
                c.json(envelope(participant(p), par, 1));
            }
        } else if (seg.length == 3 && "participant".equals(seg[0]) && "agenda".equals(seg[2]) && "GET".equals(m)) {
            JsonObject p = person(seg[1]);
            agenda(p, c);
        } else if (seg.length == 1 && "favorite".equals(seg[0]) && "GET".equals(m)) {
            favorites(user, c);
        } else if (seg.length == 3 && "favorite".equals(seg[0]) && ("POST".equals(m) || "DELETE".equals(m))) {
            JsonArray favs = user.getAsJsonArray("favorites");
            long type = parse(seg[1]);
            long id = parse(seg[2]);
            for (Iterator<JsonElement> it = favs.iterator(); it.hasNext(); ) {
                JsonArray f = it.next().getAsJsonArray();
                if (f.get(0).getAsLong() == type && f.get(1).getAsLong() == id) {
                    it.remove();
                }
            }
            if ("POST".equals(m)) {
                JsonArray f = new JsonArray();
                f.add(type);
                f.add(id);
                f.add(c.q("description") == null ? "" : c.q("description"));
                favs.add(f);
            }
            c.json(envelope(params("FavoriteResult"), params("Favorite"), 1));
        } else {
            c.error(404, "not found");
        }
    }

    /** GET /participant/individual?site=&version=&userId=&eventEditionId= (accounts host). */
    void individual(Call c) {
        JsonObject user = s.userById(c.q("userId") == null ? "" : c.q("userId"));
        JsonObject p = user == null ? null : s.personOf(mSlug, user);
        if (p == null) {
            c.error(404, "not found");
            return;
        }
        JsonObject r = new JsonObject();
        r.add("participantIndividuals", participant(p));
        c.json(r);
    }

    private void login(Call c) {
        Map<String, String> form = c.bodyForm();
        form.putAll(c.query);
        String name = field(form, "UserName");
        String password = field(form, "Password");
        JsonObject user = s.userByEmail(name);
        if (user == null || !str(user, "password").equals(password)) {
            c.error(401, "Unauthorized");
            return;
        }
        JsonObject par = params("LoginParameters");
        par.addProperty("userName", name);
        par.addProperty("password", password);
        JsonObject env = new JsonObject();
        env.addProperty("Data", apiKey(user));
        env.add("Parameters", par);
        env.addProperty("Result", true);
        env.addProperty("TotalRecords", "1");
        env.addProperty("BuildNumber", "1");
        c.json(env);
    }

    private static String field(Map<String, String> form, String name) {
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return "";
    }

    private static String apiKey(JsonObject user) {
        return "apikey-" + str(user, "id");
    }

    /** Authorization "Basic base64(email:password)" or the ApiKey from login. */
    private JsonObject authUser(Call c) {
        String key = c.header("ApiKey");
        if (key != null) {
            for (JsonObject u : s.users) {
                if (apiKey(u).equals(key.trim())) {
                    return u;
                }
            }
        }
        String auth = c.header("Authorization");
        if (auth != null) {
            String b64 = auth.replaceAll("\\s", "");
            if (b64.startsWith("Basic")) {
                b64 = b64.substring(5);
            }
            try {
                String pair = new String(java.util.Base64.getDecoder().decode(b64), Call.UTF8);
                int colon = pair.lastIndexOf(':');
                if (colon > 0) {
                    JsonObject u = s.userByEmail(pair.substring(0, colon));
                    if (u != null && str(u, "password").equals(pair.substring(colon + 1))) {
                        return u;
                    }
                }
            } catch (IllegalArgumentException ignored) {
                // not base64: no account
            }
        }
        return null;
    }

    private JsonObject userData(JsonObject user) {
        JsonObject p = s.personOf(mSlug, user);
        String name = p == null ? str(user, "email") : str(p, "name");
        int sp = name.indexOf(' ');
        String first = sp < 0 ? name : name.substring(0, sp);
        String last = sp < 0 ? "" : name.substring(sp + 1);
        JsonObject d = new JsonObject();
        d.addProperty("__type", "User");
        d.addProperty("Email", str(user, "email"));
        d.addProperty("FirstName", first);
        d.addProperty("LastName", last);
        d.add("Id", id(parse(str(user, "id")), USER_OBJECT_TYPE));
        d.add("MultilingualFirstName", ml(first));
        d.add("MultilingualLastName", ml(last));
        return d;
    }

    private JsonObject person(String idText) {
        long id = parse(idText);
        for (JsonObject p : items("person")) {
            if (num(p, "id") == id || str(p, "ext_id").equals(idText)) {
                return p;
            }
        }
        return null;
    }

    private JsonObject participant(JsonObject p) {
        long pid = num(p, "id");
        JsonObject meta = p.has("meta") && p.get("meta").isJsonObject() ? p.getAsJsonObject("meta") : new JsonObject();
        JsonObject d = new JsonObject();
        d.addProperty("__type", "Participant");
        d.add("Id", id(pid, novaParticipantType((int) num(p, "premium"))));
        d.addProperty("Name", str(p, "name"));
        d.addProperty("DisplayName", str(p, "name"));
        d.add("JobTitle", ml(str(p, "job_title")));
        d.add("MobilePhone", ml(str(p, "phone")));
        d.add("Company", ml(str(meta, "company_name")));
        d.add("Headline", ml(str(meta, "headline")));
        JsonObject desc = new JsonObject();
        for (String lang : new String[]{"pt-BR", "en", "es"}) {
            JsonObject ph = new JsonObject();
            ph.addProperty("__type", "PlainHtml");
            ph.addProperty("Html", "<p>" + str(p, "info") + "</p>");
            ph.addProperty("Plain", str(p, "info"));
            desc.add(lang, ph);
        }
        d.add("Description", desc);
        long start = num(p, "attending_start_time") != 0 ? num(p, "attending_start_time") : s.startSeconds - 86400;
        long end = num(p, "attending_end_time") != 0 ? num(p, "attending_end_time") : s.startSeconds + 3 * 86400;
        d.addProperty("AttendingStartDate", date(start));
        d.addProperty("AttendingEndDate", date(end));
        d.addProperty("IsAvailableForMeetings", num(p, "is_available_for_meeting") != 0);
        d.addProperty("EventEditionId", EVENT_EDITION_ID);
        long userId = 0;
        for (JsonObject u : s.users) {
            if (EventStore.personId(u) == pid) {
                userId = parse(str(u, "id"));
            }
        }
        d.addProperty("UserId", userId);
        return d;
    }

    private void agenda(JsonObject p, Call c) {
        JsonArray conferences = new JsonArray();
        JsonArray social = new JsonArray();
        if (p != null) {
            long pid = num(p, "id");
            JsonObject owner = null;
            for (JsonObject u : s.users) {
                if (EventStore.personId(u) == pid) {
                    owner = u;
                }
            }
            for (JsonObject o : items("ongoing")) {
                if (num(o, "active") != 1) {
                    continue;
                }
                boolean mine = false;
                if (o.has("person") && o.get("person").isJsonArray()) {
                    for (JsonElement e : o.getAsJsonArray("person")) {
                        mine |= e.getAsLong() == pid;
                    }
                }
                if (owner != null) {
                    for (JsonElement f : owner.getAsJsonArray("favorites")) {
                        long t = f.getAsJsonArray().get(0).getAsLong();
                        mine |= (t == 251 || t == 459) && str(o, "ext_id").equals(f.getAsJsonArray().get(1).getAsString());
                    }
                }
                if (mine) {
                    JsonObject conf = new JsonObject();
                    conf.addProperty("DisplayName", str(o, "name"));
                    conf.addProperty("Start", date(num(o, "startdate")));
                    conf.addProperty("End", date(num(o, "enddate")));
                    conf.addProperty("NovaObjectId", parse(str(o, "ext_id")));
                    conf.addProperty("NovaObjectTypeId", "attraction".equals(str(o, "type")) ? 459 : 251);
                    conferences.add(conf);
                }
            }
            JsonObject link = new JsonObject();
            link.add("Id", id(pid * 10 + 1, 0));
            link.addProperty("Name", "Website");
            link.addProperty("SocialNetworkId", 1);
            link.addProperty("Url", s.base + "/pages/person-" + pid + ".html");
            social.add(link);
        }
        JsonObject r = new JsonObject();
        r.add("conferences", envelope(conferences, params("Conference"), conferences.size()));
        r.add("social", envelope(social, params("Social"), social.size()));
        c.json(r);
    }

    private void favorites(JsonObject user, Call c) {
        JsonArray data = new JsonArray();
        for (JsonElement e : user.getAsJsonArray("favorites")) {
            JsonArray f = e.getAsJsonArray();
            long type = f.get(0).getAsLong();
            String id = f.get(1).getAsString();
            JsonObject fav = new JsonObject();
            JsonObject fid = new JsonObject();
            fid.addProperty("Id", parse(id));
            fid.addProperty("ObjectTypeId", String.valueOf(type));
            fav.add("Id", fid);
            fav.addProperty("DisplayName", displayName(type, id));
            fav.addProperty("CompanyName", "");
            fav.addProperty("CompanyNameCulture", "en");
            data.add(fav);
        }
        c.json(envelope(data, params("Favorite"), data.size()));
    }

    private String displayName(long type, String extId) {
        String table = type == 50 ? "company" : type == 78 ? "product" : (type == 251 || type == 459) ? "ongoing" : "person";
        for (JsonObject o : items(table)) {
            if (str(o, "ext_id").equals(extId)) {
                return str(o, "name");
            }
        }
        return "Favorite " + extId;
    }

    static int novaParticipantType(int premium) {
        if (premium == 2) {
            return 10236;
        } else if (premium == 4) {
            return 10237;
        }
        return 162;
    }

    private List<JsonObject> items(String type) {
        return s.list(mSlug, type);
    }

    private static JsonObject envelope(JsonElement data, JsonObject params, int total) {
        JsonObject env = new JsonObject();
        env.add("Data", data);
        env.add("Parameters", params);
        env.addProperty("Result", true);
        env.addProperty("TotalRecords", String.valueOf(total));
        env.addProperty("BuildNumber", "1");
        return env;
    }

    private static JsonObject params(String type) {
        JsonObject p = new JsonObject();
        p.addProperty("__type", type);
        return p;
    }

    private static JsonObject id(long id, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", id);
        o.addProperty("ObjectTypeId", type);
        return o;
    }

    private static JsonObject ml(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("pt-BR", text);
        o.addProperty("en", text);
        o.addProperty("es", text);
        return o;
    }

    static String date(long seconds) {
        return "/Date(" + seconds * 1000 + ")/";
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
