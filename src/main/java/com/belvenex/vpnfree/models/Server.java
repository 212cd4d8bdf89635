/*
 * Abstract base for a VPN server entry: country names, configuration text, city, coordinates and
 * IP address in public fields, with getters and Parcelable support. The Parcel constructor and
 * writeToParcel handle the same seven fields in the same order (four strings, two doubles, then
 * ip), so a new field must go in the same place in both. describeContents and the CREATOR are left
 * to subclasses such as PremiumServer, which appends its own fields after these.
 */
package com.belvenex.vpnfree.models;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Server implements Parcelable {

    // ==========================================================================================================
    // Variables
    // ==========================================================================================================
    public String countryLong;
    public String countryShort;
    public String configData;
    public String city;
    /**
     * Latitude and longitude are doubles, written between city and ip in the parcel.
     */
    public double lat;
    public double lon;
    public String ip;


    // ==========================================================================================================
    // Constructor
    // ==========================================================================================================
    public Server() {

    }

    // ==========================================================================================================
    // Parcelable
    // ==========================================================================================================
    public Server(Parcel in) {
        countryLong = in.readString();
        countryShort = in.readString();
        configData = in.readString();
        city = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        ip = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryLong);
        dest.writeString(countryShort);
        dest.writeString(configData);
        dest.writeString(city);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeString(ip);
    }

    // ==========================================================================================================
    // Getters
    // ==========================================================================================================

    public String getConfigData() {
        // Returns the stored configuration text; PremiumServer overrides this with a fixed value.
        return configData;
    }

    public String getCountryLong() {
        return countryLong;
    }

    public String getCountryShort() {
        return countryShort;
    }

    public String getCity() {
        return city;
    }

    public String getIp() {
        return ip;
    }
}
