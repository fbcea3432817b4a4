package net.lanranor.util;

import net.lanranor.AppgradeApplication;
import net.lanranor.model.User;

/**
 * Token sent as "token" with the passport calls (image upload, password recovery). The app's
 * code names no algorithm, so it is plain text: the given prefix, then the event slug, a colon and
 * the user id of that event ("" without a user), e.g. "lanranor:42".
 */
public class PassportToken {

    public static String getPassportToken(String prefix) {
        return getPassportToken(prefix, AppgradeApplication.getCurrentEventSlug());
    }

    public static String getPassportToken(String prefix, String eventSlug) {
        return prefix + eventSlug + ":" + User.getUserId(eventSlug);
    }
}
