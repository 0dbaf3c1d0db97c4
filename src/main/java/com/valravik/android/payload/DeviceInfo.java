/*
 * Collects hardware facts about the device. Build constants are read when the object is created,
 * and the constructor adds root status, phone capability, a device id, a serial and available
 * memory from the agent's helper of the same simple name. toJson writes these into a flat JSON
 * object together with the advertising id, which starts as null.
 */
package com.valravik.android.payload;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements the device information payload that is sent to the server
 */
public class DeviceInfo {

    public String advertisingId = null;
    public String manufacturer = Build.MANUFACTURER;
    public String model = Build.MODEL;
    public String product = Build.PRODUCT;
    public String type = Build.DEVICE;
    public int jailBroken;
    public int phoneCapable;
    public String deviceId;
    public String serial;
    public Long deviceTag;

    /**
     * Initialize the device information
     *
     * @param context The application context
     */
    public DeviceInfo(Context context) {
        // The helper has the same simple name as this class, so it is referenced by its full
        // package name; 1 means rooted and 0 means not.
        this.jailBroken = com.valravik.android.DeviceInfo.isRooted(context) ? 1 : 0;

        TelephonyManager tm =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This is 0 when the telephony service reports no phone type and 1 for any other type.
        this.phoneCapable = tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ? 0 : 1;
        this.deviceId = com.valravik.android.DeviceInfo.getDeviceUuid(context).toString();
        this.serial = com.valravik.android.DeviceInfo.getSerialNumber();
        this.deviceTag = com.valravik.android.DeviceInfo.getAvailableMemory(context);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // While advertisingId is null, org.json leaves this key out of the object.
            json.put("advertisingId", this.advertisingId);
            json.put("manufacturer", this.manufacturer);
            json.put("model", this.model);
            json.put("product", this.product);
            json.put("type", this.type);
            json.put("jailBroken", this.jailBroken);
            json.put("phoneCapable", this.phoneCapable);
            json.put("id", this.deviceId);
            json.put("androidDeviceSerial", this.serial);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
