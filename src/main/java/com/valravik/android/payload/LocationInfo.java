package com.valravik.android.payload;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.valravik.android.DeviceInfo;
import com.valravik.android.location.GeoLocation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is used to track location information of the mobile device
 */
public class LocationInfo {

    /**
     * All three are zero when no location is available, whether because permission is missing or
     * there is no valid fix. A real position at 0,0 looks the same.
     */
    public double latitude;
    public double longitude;
    public double altitude;
    public String permission;

    /**
     * Initialize by obtaining the location from the device
     */
    public LocationInfo(Context context) {
        updateLocation(context);
    }

    /**
     * Fetch the location from the device
     */
    private void updateLocation(Context context) {
        // get the location from the device
        GeoLocation loc = null;
        // check for fine level access permission first
        PackageManager pkgManager = context.getPackageManager();
        // Fine permission is checked first, and coarse only when fine is denied. The permission
        // field records which one was used, or "NA".
        int status = pkgManager.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                                                context.getPackageName());
        if (status == PackageManager.PERMISSION_GRANTED) {
            // Permission for fine level access already granted
            loc = DeviceInfo.getLocation(context);
            this.permission = "fine";
        } else {
            // Permission for fine level access has not been granted. See if coarse access
            // permission is granted instead
            status = context.getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                                                                 context.getPackageName());
            if (status == PackageManager.PERMISSION_GRANTED) {
                // access granted
                loc = DeviceInfo.getLocation(context);
                this.permission = "coarse";
            } else {
                // no access has been granted so set location to null
                this.permission = "NA";
            }
        }
        // A granted permission alone sets no coordinates; the fix must also be valid.
        if ( loc != null && loc.isValid()) {
            this.latitude = loc.getLatitude();
            this.longitude = loc.getLongitude();
            this.altitude = loc.getAltitude();
        } else {
            // no fix now: an earlier one is not sent as current
            this.latitude = this.longitude = this.altitude = 0;
        }
    }

    public JSONObject toJson(Context context) {
        // Permission and location are read again on every call, so these public fields change each
        // time JSON is built, and the shared payload still sends a current position.
        updateLocation(context);
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", this.latitude);
            json.put("longitude", this.longitude);
            json.put("altitude", this.altitude);
            json.put("permission", this.permission);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
