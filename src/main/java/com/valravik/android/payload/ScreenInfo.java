/*
 * Reads the display metrics of the context's resources at construction, derives the physical size
 * from the pixel counts and the dpi of each axis, and writes the values to JSON.
 */
package com.valravik.android.payload;

import android.content.Context;
import android.util.DisplayMetrics;

import com.valravik.android.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements the screen information of the mobile device
 */
public class ScreenInfo {

    public double dotsPerInch;
    public int heightInPixel;
    public int widthInPixel;
    public double heightInInches;
    public double widthInInches;
    public int layoutSize;

    /**
     * Initialization
     */
    public ScreenInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi is the bucketed density, which can differ from the measured xdpi and ydpi
        // used for the inch sizes below.
        this.dotsPerInch = metrics.densityDpi;
        this.heightInPixel = metrics.heightPixels;
        this.widthInPixel = metrics.widthPixels;
        // Int pixels divided by float dpi gives float inches, for example 1920 / 420.0 ≈ 4.57. A
        // zero dpi would give Infinity, which org.json rejects, so toJson would skip the keys from
        // that one on.
        this.heightInInches = metrics.heightPixels / metrics.ydpi;
        this.widthInInches = metrics.widthPixels / metrics.xdpi;
        this.layoutSize = DeviceInfo.getScreenSizeCategory(context);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("dotsPerInch", this.dotsPerInch);
            json.put("heightInPixel", this.heightInPixel);
            json.put("widthInPixel", this.widthInPixel);
            json.put("heightInInches", this.heightInInches);
            json.put("widthInInches", this.widthInInches);
            json.put("layoutSize", this.layoutSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
