/*
 * Snapshots the default locale when constructed and serializes it to JSON; later locale changes
 * show up only in a new instance.
 */
package com.valravik.android.payload;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements the locale information of the device to be sent to the server
 */
public class LocaleInfo {

    public String language;
    public String region;
    public String country;

    public LocaleInfo() {
        this.language = Locale.getDefault().getLanguage();
        // The region holds the full display name, for example "English (United States)", while
        // country holds only the code, such as "US".
        this.region = Locale.getDefault().getDisplayName();
        this.country = Locale.getDefault().getCountry();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("language", this.language);
            json.put("region", this.region);
            json.put("country", this.country);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
