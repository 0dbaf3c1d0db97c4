/*
 * Builds the common envelope of a typed message. One shared instance holds identifiers read once
 * from the device, and each getInstance call sets the message type and clears the properties.
 * Callers fill properties through getProperties and then call toJson, which draws a fresh message
 * id, stamps the collection time and nests the ContextPayload JSON. Because the instance is
 * shared, a second getInstance call before toJson replaces the type and drops any properties
 * already added.
 */
package com.valravik.android.payload;

import android.content.Context;

import com.valravik.android.DeviceInfo;
import com.valravik.android.PyzeCore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements the common fields of a typed message sent to the server
 */
public class BaseMessage {

    public ContextPayload context;
    public String messageId;
    public String appInstanceId;
    public String appInstanceId2;
    public String appKey;
    public long collectedEpoch;
    public String localDeviceTime;
    public String version;
    public String type;
    public String platform;
    private JSONObject properties;

    /** Singleton */
    private static BaseMessage instance = null;

    /**
     * Initialize
     */
    private BaseMessage(Context context) {
        this.context = ContextPayload.getInstance(context);
        this.messageId = null;
        this.appInstanceId = DeviceInfo.getDeviceId64(context);
        this.appInstanceId2 = DeviceInfo.getDeviceId2_64(context);
        this.appKey = DeviceInfo.getAppKey(context);
        this.collectedEpoch = 0;
        this.localDeviceTime = null;
        this.version = "1";
        this.type = null;
        this.properties = null;
        this.platform = "mobile";

    }

    /**
     * The context is used only when the instance is first created; later calls reuse the stored
     * identifiers and app key.
     */
    public static BaseMessage getInstance(Context context, String type) {
        if (instance == null) {
            instance = new BaseMessage(context);
        }
        instance.type = type;
        instance.properties = null;
        return instance;
    }

    /**
     * Creates the properties object on first use so callers can add keys to it; this same object
     * is the one toJson serializes.
     */
    public JSONObject getProperties() {
        if (properties == null) {
            properties = new JSONObject();
        }
        return properties;
    }

    /**
     * Unlike most payload classes here, JSON errors propagate to the caller. org.json leaves out
     * keys whose value is null, such as localDeviceTime while unset, properties never requested,
     * or a missing "~uid" preference.
     */
    public JSONObject toJson(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("context", this.context.toJson(context));
        // the message id will be unique for every message payload
        this.messageId = DeviceInfo.generateUuid64();
        json.put("messageId", this.messageId);
        json.put("userId", PyzeCore.getPreferences(context).getString("~uid", null));
        json.put("appInstanceId", this.appInstanceId);
        json.put("appInstanceId2", this.appInstanceId2);
        json.put("appKey", this.appKey);
        this.collectedEpoch = System.currentTimeMillis();
        json.put("collectedEpoch", this.collectedEpoch);
        json.put("localDeviceTime", this.localDeviceTime);
        json.put("version", this.version);
        json.put("type", this.type);
        json.put("properties", this.properties);
        json.put("platform", this.platform);
        json.put("source", "pyzeAndroidAgent");
        return json;
    }
}
