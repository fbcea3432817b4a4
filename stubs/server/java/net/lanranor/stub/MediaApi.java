/*
 * Answers image uploads, photo-feed and tag-feed calls, and image and page URLs from fixed or
 * generated data. Uploaded image parts are kept in memory by upload. image later serves them by
 * path, or else a generated placeholder PNG.
 */
package net.lanranor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import static net.lanranor.stub.RalfApi.str;

/**
 * The passport host (image uploads, password recovery), the photo and tag-feed services, and
 * the placeholder images and pages every image or page URL leads to.
 */
final class MediaApi {

    private final EventStore s;
    private int mUploads;
    /** Uploaded pictures by the path they are served at: content type and bytes. */
    private final Map<String, Map.Entry<String, byte[]>> mUploaded = new ConcurrentHashMap<String, Map.Entry<String, byte[]>>();

    MediaApi(EventStore store) {
        s = store;
    }

    /**
     * POST /content/{entity}/uploadImage/{id} and /upload/image (multipart): the image part is
     * served back at the image and thumbnail URLs returned. A person's or note's new picture is
     * stored on that item, so later syncs return it.
     */
    void upload(String[] seg, Call c) {
        int n = ++mUploads;
        String image = "/images/upload-" + n + ".png";
        String thumb = "/images/upload-" + n + "-thumb.png";
        Map.Entry<String, byte[]> picture = picture(c);
        if (picture != null) {
            mUploaded.put(image, picture);
            mUploaded.put(thumb, picture);
        }
        JsonArray images = new JsonArray();
        images.add(s.base + image);
        JsonArray thumbs = new JsonArray();
        thumbs.add(s.base + thumb);
        if (seg.length == 4 && "content".equals(seg[0]) && ("person".equals(seg[1]) || "note".equals(seg[1]))) {
            long id;
            try {
                id = Long.parseLong(seg[3]);
            } catch (NumberFormatException e) {
                id = -1;
            }
            for (String slug : s.events.keySet()) {
                JsonObject item = s.find(slug, seg[1], id);
                if (item != null) {
                    JsonObject copy = item.deepCopy();
                    JsonObject att = new JsonObject();
                    att.add("image", images.deepCopy());
                    att.add("thumbnail", thumbs.deepCopy());
                    copy.add("attachment", att);
                    s.put(slug, seg[1], copy);
                }
            }
        }
        JsonObject r = new JsonObject();
        r.add("image", images);
        r.add("thumbnail", thumbs);
        c.json(r);
    }

    /** GET /services/rest/?method=flickr.photosets.getList&user_id=…|getPhotos&photoset_id=… */
    void flickr(Call c) {
        String method = c.q("method") == null ? "" : c.q("method");
        JsonObject r = new JsonObject();
        if ("flickr.photosets.getList".equals(method)) {
            JsonArray sets = new JsonArray();
            for (JsonElement e : s.photosets) {
                JsonObject ps = e.getAsJsonObject();
                if (!str(ps, "owner").equals(c.q("user_id"))) {
                    continue;
                }
                JsonObject set = new JsonObject();
                String id = str(ps, "id");
                set.addProperty("id", id);
                set.addProperty("primary", id + "01");
                set.addProperty("secret", secret(id + "01"));
                set.addProperty("server", "7001");
                set.addProperty("farm", 8);
                set.addProperty("photos", ps.get("photos").getAsInt());
                set.add("title", content(str(ps, "title")));
                set.add("description", content(""));
                sets.add(set);
            }
            JsonObject wrap = new JsonObject();
            wrap.addProperty("page", 1);
            wrap.addProperty("pages", 1);
            wrap.addProperty("perpage", sets.size());
            wrap.addProperty("total", sets.size());
            wrap.add("photoset", sets);
            r.add("photosets", wrap);
            r.addProperty("stat", "ok");
        } else if ("flickr.photosets.getPhotos".equals(method)) {
            JsonObject found = null;
            for (JsonElement e : s.photosets) {
                if (str(e.getAsJsonObject(), "id").equals(c.q("photoset_id"))) {
                    found = e.getAsJsonObject();
                }
            }
            if (found == null) {
                r.addProperty("stat", "fail");
                r.addProperty("code", 1);
                r.addProperty("message", "Photoset not found");
            } else {
                String id = str(found, "id");
                int count = found.get("photos").getAsInt();
                JsonArray photos = new JsonArray();
                for (int i = 1; i <= count; i++) {
                    String pid = id + (i < 10 ? "0" : "") + i;
                    JsonObject p = new JsonObject();
                    p.addProperty("id", pid);
                    p.addProperty("secret", secret(pid));
                    p.addProperty("server", "7001");
                    p.addProperty("farm", 8);
                    p.addProperty("title", str(found, "title") + " " + i);
                    p.addProperty("isprimary", i == 1 ? "1" : "0");
                    photos.add(p);
                }
                JsonObject set = new JsonObject();
                set.addProperty("id", id);
                set.addProperty("primary", id + "01");
                set.addProperty("owner", "lanranor");
                set.addProperty("ownername", "lanraNor");
                set.add("photo", photos);
                set.addProperty("page", 1);
                set.addProperty("per_page", count);
                set.addProperty("perpage", count);
                set.addProperty("pages", 1);
                set.addProperty("total", count);
                set.addProperty("title", str(found, "title"));
                r.add("photoset", set);
                r.addProperty("stat", "ok");
            }
        } else {
            r.addProperty("stat", "fail");
            r.addProperty("code", 112);
            r.addProperty("message", "Method \"" + method + "\" not found");
        }
        c.json(r);
    }

    /** GET /v1/tags/{tag}/media/recent */
    void instagram(String tag, Call c) {
        JsonArray data = new JsonArray();
        for (int i = 1; i <= 6; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("id", tag + "_" + i);
            JsonObject images = new JsonObject();
            images.add("thumbnail", url(s.base + "/images/instagram-" + tag + "-" + i + "-t.jpg", 150));
            images.add("low_resolution", url(s.base + "/images/instagram-" + tag + "-" + i + "-l.jpg", 320));
            images.add("standard_resolution", url(s.base + "/images/instagram-" + tag + "-" + i + ".jpg", 640));
            item.add("images", images);
            JsonObject caption = new JsonObject();
            caption.addProperty("text", "#" + tag + " moment " + i);
            item.add("caption", caption);
            JsonObject user = new JsonObject();
            user.addProperty("username", "visitor" + i);
            item.add("user", user);
            item.addProperty("type", "image");
            data.add(item);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        JsonObject r = new JsonObject();
        r.add("meta", meta);
        r.add("data", data);
        c.json(r);
    }

    void image(String path, Call c) {
        Map.Entry<String, byte[]> uploaded = mUploaded.get(path);
        if (uploaded != null) {
            c.bytes(uploaded.getKey(), uploaded.getValue());
        } else {
            c.bytes("image/png", Png.forName(path));
        }
    }

    /** The first part of a multipart body with an image type, as (content type, bytes); null if none. */
    private static Map.Entry<String, byte[]> picture(Call c) {
        try {
            MimeMultipart body = new MimeMultipart(new ByteArrayDataSource(c.body, c.header("Content-Type")));
            for (int i = 0; i < body.getCount(); i++) {
                BodyPart part = body.getBodyPart(i);
                if (part.getContentType().startsWith("image/")) {
                    return new AbstractMap.SimpleImmutableEntry<String, byte[]>(part.getContentType(),
                            StubServer.readAll(part.getInputStream()));
                }
            }
        } catch (MessagingException | IOException e) {
            // not a multipart body: nothing to keep
        }
        return null;
    }

    void page(String path, Call c) {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".html", "").replace('-', ' ');
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                + "<body><h1>" + name + "</h1><p>A page of the lanraNor event.</p></body></html>";
        c.bytes("text/html; charset=utf-8", html.getBytes(Call.UTF8));
    }

    private static JsonObject url(String url, int size) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        o.addProperty("width", size);
        o.addProperty("height", size);
        return o;
    }

    private static JsonObject content(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("_content", text);
        return o;
    }

    private static String secret(String id) {
        return Integer.toHexString(id.hashCode() & 0xfffffff);
    }
}
