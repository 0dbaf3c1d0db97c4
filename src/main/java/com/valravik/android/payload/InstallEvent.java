/*
 * Builds the "Application Installed" event message from one shared instance whose identifiers and
 * app key are read once from the device. Each toJson call nests the ContextPayload JSON, draws a
 * new message id, reads the stored user id and stamps the current time. Calling it twice therefore
 * yields two distinct messages. getInstance changes no state after creation.
 */
package com.valravik.android.payload;

import android.content.Context;

import com.valravik.android.DeviceInfo;
import com.valravik.android.PyzeCore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class tracks an application installation event to send to the server
 */
public class InstallEvent {

    public ContextPayload context;
    public String type;
    public String eventName;
    public String messageId;
    public String eventData;
    public String appInstanceId;
    public String appInstanceId2;
    public String appKey;
    public String platform;
    public long collectedEpoch;
    public String properties;
    public String version;

    /** Singleton */
    private static InstallEvent instance = null;

    /**
     * Initialize with the application context
     */
    private InstallEvent(Context context) {
        this.context = ContextPayload.getInstance(context);
        this.type = "event";
        this.eventName = "Application Installed";
        this.messageId = null;
        this.eventData = null;
        this.appInstanceId = DeviceInfo.getDeviceId64(context);
        this.appInstanceId2 = DeviceInfo.getDeviceId2_64(context);
        this.appKey = DeviceInfo.getAppKey(context);
        this.platform = "mobile";
        this.collectedEpoch = 0;
        this.properties = null;
        this.version = "1";
    }

    /**
     * The context is used only on first creation; later calls return the same object unchanged.
     */
    public static InstallEvent getInstance(Context context) {
        if (instance == null) {
            instance = new InstallEvent(context);
        }
        return instance;
    }

    /**
     * A JSONException is printed and the partly filled object is returned, so every key after the
     * failing put is missing. The "~uid" preference is omitted when absent because org.json drops
     * null values.
     */
    public JSONObject toJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("context", this.context.toJson(context));
            json.put("type", this.type);
            json.put("event", this.eventName);
            // the message id will be unique for every message payload
            this.messageId = DeviceInfo.generateUuid64();
            json.put("messageId", this.messageId);
            json.put("userId", PyzeCore.getPreferences(context).getString("~uid", null));
            json.put("appInstanceId", this.appInstanceId);
            json.put("appInstanceId2", this.appInstanceId2);
            json.put("appKey", this.appKey);
            json.put("platform", this.platform);
            this.collectedEpoch = System.currentTimeMillis();
            json.put("collectedEpoch", this.collectedEpoch);
            // The local time comes from the helper at serialization time rather than from a stored
            // field.
            json.put("localDeviceTime", DeviceInfo.formatTimestamp());
            json.put("version", this.version);
            json.put("source", "pyzeAndroidAgent");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
