package net.lanranor.novadirectories;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lanranor.novadirectories.json.MultiLanguageJson;
import net.lanranor.novadirectories.json.MultiLanguagePlainHtmlJson;
import net.lanranor.novadirectories.json.PlainHtmlJson;

/**
 * Conversions of the external directory's values into the app's.
 */
public class NovaObjectType {

    /**
     * Reverse of NovaFavoriteSender.getParticipantNovaType: the participant object type gives the
     * premium value (1 plain, 2 delegate, 4 premium; 0 for any other type).
     */
    public static int transformNovaParticipantToPremiumRalf(int novaObjectType) {
        switch (novaObjectType) {
            case 162:
                return 1;
            case 10236:
                return 2;
            case 10237:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * The text in the device's language (pt-BR, es, else en), else any text there is; "" when
     * there is none.
     */
    public static String getMultiLanguage(MultiLanguageJson json) {
        if (json == null) {
            return "";
        }
        return pick(json.pt, json.es, json.en);
    }

    /**
     * Like getMultiLanguage, taking each language's plain text.
     */
    public static String getMultiLanguagePlain(MultiLanguagePlainHtmlJson json) {
        if (json == null) {
            return "";
        }
        return pick(plain(json.pt), plain(json.es), plain(json.en));
    }

    /**
     * Epoch seconds of a date sent as "/Date(<ms>)/" (an offset after the milliseconds is
     * ignored) or as an ISO date "yyyy-MM-dd'T'HH:mm:ss" / "yyyy-MM-dd" in local time; 0 when
     * empty or unreadable.
     */
    public static long getDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        if (date.startsWith("/Date(")) {
            int end = 6;
            if (end < date.length() && date.charAt(end) == '-') {
                end++;
            }
            while (end < date.length() && Character.isDigit(date.charAt(end))) {
                end++;
            }
            try {
                return Long.parseLong(date.substring(6, end)) / 1000;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime() / 1000;
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return 0;
    }

    public static long getTimestamp(String date) {
        return getDate(date);
    }

    private static String plain(PlainHtmlJson json) {
        return json != null ? json.Plain : null;
    }

    private static String pick(String pt, String es, String en) {
        String language = Locale.getDefault().getLanguage();
        String preferred = "pt".equals(language) ? pt : "es".equals(language) ? es : en;
        if (!TextUtils.isEmpty(preferred)) {
            return preferred;
        }
        for (String text : new String[]{en, pt, es}) {
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        return "";
    }
}
