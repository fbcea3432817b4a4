package net.lanranor.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the stand-in server and the answer being built for it.
 */
final class Call {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final Charset UTF8 = Charset.forName("UTF-8");

    final String method;
    final String path;
    final Map<String, String> query;
    final byte[] body;
    final Map<String, String> headers;

    int status = 200;
    String contentType = "application/json; charset=utf-8";
    byte[] out = new byte[0];
    final Map<String, String> outHeaders = new LinkedHashMap<String, String>();

    Call(String method, String path, String rawQuery, byte[] body, Map<String, String> headers) {
        this.method = method;
        this.path = path;
        this.query = parseForm(rawQuery);
        this.body = body;
        this.headers = headers;
    }

    String q(String name) {
        return query.get(name);
    }

    long qLong(String name, long def) {
        String v = query.get(name);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Header value by case-insensitive name, or null. */
    String header(String name) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    String bodyText() {
        return new String(body, UTF8);
    }

    /** The body parsed as JSON (text/plain bodies are JSON too); JsonNull when empty or broken. */
    JsonElement bodyJson() {
        String text = bodyText().trim();
        if (text.isEmpty()) {
            return JsonNull.INSTANCE;
        }
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return JsonNull.INSTANCE;
        }
    }

    Map<String, String> bodyForm() {
        return parseForm(bodyText());
    }

    void json(JsonElement element) {
        json(200, element);
    }

    void json(int code, JsonElement element) {
        status = code;
        contentType = "application/json; charset=utf-8";
        out = GSON.toJson(element).getBytes(UTF8);
    }

    void error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        json(code, o);
    }

    void bytes(String type, byte[] data) {
        status = 200;
        contentType = type;
        out = data;
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
