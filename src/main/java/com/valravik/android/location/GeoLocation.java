/*
 * Holds a device location whose coordinates start at -1, the mark for not known; the setters store
 * values as given.
 */
package com.valravik.android.location;

/**
 * A location of the device; -1 where it is not known.
 */
public class GeoLocation {
    private double latitude = -1;
    private double longitude = -1;
    private double altitude = -1;

    /**
     * A location is valid once latitude and longitude both differ from -1; altitude is not
     * checked, and a coordinate of exactly -1 also reads as unknown.
     */
    public boolean isValid() {
        return latitude != -1 && longitude != -1;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }
}
