/*
 * Captures the app's label, package name, version name and version code once, at construction, and
 * turns them into a flat JSON object. toJson reads the stored fields, so it reflects later changes
 * only when a field is reassigned.
 */
package com.valravik.android.payload;

import android.content.Context;

import com.valravik.android.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information about the application sent to the server as part of the context payload
 */
public class AppInfo {

    public String name;
    public String packageName;
    public String version;
    public String releaseVersion;

    /**
     * Initialize with the application context
     */
    public AppInfo(Context context) {
        name = DeviceInfo.getAppLabel(context);
        packageName = DeviceInfo.getPackageName(context);
        version = DeviceInfo.getVersionName(context);
        // The version code becomes its string form by concatenation with an empty string.
        releaseVersion = DeviceInfo.getVersionCode(context) + "";
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("package", packageName);
            json.put("version", version);
            json.put("releaseVersion", releaseVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
