/*
 * One location fix with an id and a timestamp, all kept as strings. LocationService fills
 * latitude, longitude and time from a fix, and reads locationID back on queued rows to delete each
 * one once it has been sent.
 */
package com.ralrolia.telepathy.model;

public class CurrentLocationModel {

    /**
     * LocationService never sets this, so it is null on new fixes and has a value only on models
     * read back from the queue.
     */
    private String locationID;
    private String latitude;
    private String longitude;
    private String time;

    public String getLocationID() {
        return locationID;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
