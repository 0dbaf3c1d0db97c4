/*
 * Shared static settings for the agent: separator strings, a screen key, a request code, session
 * timings in seconds, a default-enabled flag, and enums for deep-link call outcomes and in-app
 * message filters.
 */
package com.valravik.android.constants;

import java.util.Calendar;

public class Constants {

    /**
     * The year is read from the calendar once, when the class initializes.
     */
    public static final String copyrightText = "Pyze - Brilliant Mobile Outcomes | www.sdk-vendor.example | All rights reserved | 2013 - "
            + Calendar.getInstance().get(Calendar.YEAR);
    public static String dollarSeparator = "$$";
    public static String tildeSeparator = "~~";
    public static String screenKey = "screen";
    public static String secondsUnit = "seconds";
    public static int requestCode = 101;
    /**
     * 2 * 60 * 60 = 7200 seconds, two hours; not final, so it can be reassigned at runtime.
     */
    public static int sessionTimeoutSeconds = 2 * 60 * 60;
    /**
     * 5 * 60 = 300 seconds.
     */
    public static int sessionRefreshSeconds = 5 * 60;
    public static final Boolean defaultEnabled = true;

    public enum DeeplinkStatus {
        PyzeDeepLinkNotProvided, PyzeDeepLinkCallSuccessfull, PyzeDeepLinkCallFailed
    }

    public enum PyzeInAppMessageType {
        PyzeInAppTypeUnread, PyzeInAppTypeRead, PyzeInAppTypeAll
    }

}
