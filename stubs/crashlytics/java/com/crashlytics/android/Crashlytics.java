package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash-reporting SDK, which no package registry here serves. It has
 * only the static setters the app calls; they report nothing and only keep the last values.
 */
public class Crashlytics {

    private static String sUserIdentifier;
    private static String sUserEmail;
    private static String sUserName;

    public static void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        sUserEmail = email;
    }

    public static void setUserName(String name) {
        sUserName = name;
    }
}
