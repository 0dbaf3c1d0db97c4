/*
 * Describes the operating system as the fixed name "Android" plus the version string from the
 * agent's DeviceInfo helper. Both are read once at construction, and toJson writes them out.
 */
package com.valravik.android.payload;

import com.valravik.android.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class tracks the operating system and version of the mobile device
 */
public class OsInfo {
    public String name;
    public String version;

    public OsInfo() {
        this.name = "Android";
        this.version = DeviceInfo.getOsVersion();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", this.name);
            json.put("version", this.version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
