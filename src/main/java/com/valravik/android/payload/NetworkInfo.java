package com.valravik.android.payload;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.valravik.android.DeviceInfo;
import com.valravik.android.ReachabilityUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements the reachability and the network information of the device
 */
class NetworkInfo {
    private String carrier;
    private String carrierCountryCode;
    private String carrierMccMnc;
    private String wifiSSID;
    private String wifiBSSID;
    private int networkType;

    /**
     * The carrier, SIM and Wi-Fi details are read once, here. Only reachability is read again on
     * each toJson call.
     */
    NetworkInfo(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.carrier = telMgr.getNetworkOperatorName(); // name of the operator
        this.carrierCountryCode = telMgr.getSimCountryIso(); // ISO country code
        this.carrierMccMnc = telMgr.getSimOperator(); // MCC and MNC code for SIM
        this.wifiSSID = DeviceInfo.getWifiSsid(context);
        this.wifiBSSID = DeviceInfo.getWifiBssid(context);
        // One of TelephonyManager's network type constants, written to the JSON as a number.
        this.networkType = telMgr.getNetworkType();
    }

    /**
     * Returns the reachability of the device whether by WiFi or by mobile data
     *
     * @param context application context
     * @return string showing device reachability
     */
    String reachability(Context context) {

        return ReachabilityUtil.getReachability(context);
    }

    /**
     * JSONObject.put with a null value removes the key, so a null carrier, SSID or BSSID is left
     * out of the JSON.
     */
    public JSONObject toJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("carrier", this.carrier);
            json.put("carrierCountryCode", this.carrierCountryCode);
            json.put("carrierMccMnc", this.carrierMccMnc);
            json.put("reachability", reachability(context));
            json.put("wifiSSID", this.wifiSSID);
            json.put("wifiBSSID", this.wifiBSSID);
            json.put("networkType", this.networkType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
