package com.valravik.android.payload;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class collects the context of the application and collates that information
 * to be sent to the server
 */
public class ContextPayload {

    public AppInfo application;
    public DeviceInfo device;
    private String library;
    private LocaleInfo locale;
    private LocationInfo location;
    private NetworkInfo network;
    public OsInfo os;
    public ScreenInfo screen;
    private String timezone;

    /** Singleton */
    private static ContextPayload instance = null;

    /**
     * Initialize
     *
     * @param context The application context
     */
    private ContextPayload(Context context) {
        this.application = new AppInfo(context);
        this.device = new DeviceInfo(context);
        // Fully qualified because this package has its own DeviceInfo, which is the one used for
        // the device field.
        this.library = com.valravik.android.DeviceInfo.getSdkVersionString();
        this.locale = new LocaleInfo();
        this.location = new LocationInfo(context);
        this.network = new NetworkInfo(context);
        this.os = new OsInfo();
        this.screen = new ScreenInfo(context);
        // The locale only picks the calendar rules. The ID is the default time zone at first
        // creation and is never refreshed.
        this.timezone = Calendar.getInstance(Locale.US).getTimeZone().getID();
    }

    /**
     * Lazily created and not synchronized. The first caller's context builds every field, and
     * later contexts only reach toJson().
     */
    public static ContextPayload getInstance(Context context) {
        if (instance == null) {
            instance = new ContextPayload(context);
        }
        return instance;
    }

    public JSONObject toJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("application", this.application.toJson());
            json.put("device", this.device.toJson());
            json.put("library", this.library);
            json.put("locale", this.locale.toJson());
            json.put("location", this.location.toJson(context));
            json.put("network", this.network.toJson(context));
            json.put("os", this.os.toJson());
            json.put("screen", this.screen.toJson());
            json.put("timezone", this.timezone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
