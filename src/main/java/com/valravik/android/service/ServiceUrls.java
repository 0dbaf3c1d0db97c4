package com.valravik.android.service;

/**
 * The SDK server's URLs. The server is a setting: the system property "pyze.server", by default the vendor's host.
 */
public class ServiceUrls {
    private static final String DEFAULT_SERVER = "https://api.sdk-vendor.example";

    private static String getServer() {
        return System.getProperty("pyze.server", DEFAULT_SERVER);
    }

    /** Where messages of a type ("e" events, "s" screens, "n" in-app actions, "t" the install) are posted. */
    public static String getPostUrl(String type) {
        return getServer() + "/" + type;
    }

    public static String getPayloadUrl() {
        return getServer() + "/inapp/payloadlist";
    }

    public static String getDeviceInfoUrl() {
        return getServer() + "/inapp/deviceinfo";
    }
}
