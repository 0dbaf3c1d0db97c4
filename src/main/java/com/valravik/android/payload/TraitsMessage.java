/*
 * Builds the user traits message from one shared instance whose identifiers, app key and fixed
 * type "traits" are set on first creation. Each toJson call nests the ContextPayload JSON, draws a
 * new message id and stamps the current and local device time. Repeated calls therefore produce
 * distinct messages.
 */
package com.valravik.android.payload;

import android.content.Context;

import com.valravik.android.DeviceInfo;
import com.valravik.android.PyzeCore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class tracks any properties/traits associated with the user to be sent to the server
 */
public class TraitsMessage {

    public ContextPayload context;
    /**
     * The field is private and set only in the constructor, so the type stays "traits".
     */
    private String type;
    public String messageId;
    public String appInstanceId;
    public String appInstanceId2;
    public String appKey;
    public String platform;
    public long collectedEpoch;
    public String properties;
    public String version;

    /** Singleton */
    private static TraitsMessage instance = null;

    /**
     * Initialize
     */
    private TraitsMessage(Context context) {
        this.context = ContextPayload.getInstance(context);
        this.type = "traits";
        this.messageId = null;
        this.appInstanceId = DeviceInfo.getDeviceId64(context);
        this.appInstanceId2 = DeviceInfo.getDeviceId2_64(context);
        this.appKey = DeviceInfo.getAppKey(context);
        this.platform = "mobile";
        this.collectedEpoch = 0;
        this.properties = null;
        this.version = "1";
    }

    /**
     * Only the first call's context is used; later calls return the same instance.
     */
    public static TraitsMessage getInstance(Context context) {
        if (instance == null) {
            instance = new TraitsMessage(context);
        }
        return instance;
    }

    /**
     * JSON errors propagate to the caller. The "~uid" preference is left out when absent because
     * org.json drops null values.
     */
    public JSONObject toJson(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("context", this.context.toJson(context));
        json.put("type", this.type);
        // the message id will be unique for every message payload
        this.messageId = DeviceInfo.generateUuid64();
        json.put("messageId", this.messageId);
        json.put("userId", PyzeCore.getPreferences(context).getString("~uid", null));
        json.put("appInstanceId", this.appInstanceId);
        json.put("appInstanceId2", this.appInstanceId2);
        json.put("appKey", this.appKey);
        json.put("platform", this.platform);
        // Holds milliseconds since the epoch and is overwritten on every call, so the field keeps
        // the time of the last serialization.
        this.collectedEpoch = System.currentTimeMillis();
        json.put("collectedEpoch", this.collectedEpoch);
        json.put("localDeviceTime", DeviceInfo.formatTimestamp());
        json.put("version", this.version);
        json.put("source", "pyzeAndroidAgent");
        return json;
    }
}
