/*
 * Abstract parcelable base holding a server's location, address and config data, with plain
 * getters. Subclasses add their own fields by calling the Parcel constructor and writeToParcel
 * first, then handling their own fields.
 */
package com.belvenex.vpnfree.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Server implements Parcelable {
    public String countryLong;
    public String countryShort;
    public String ip;
    public String configData;
    public String city;
    public double lat;
    public double lon;

    /**
     * No-argument form that subclass no-argument constructors chain to.
     */
    public Server() {
    }

    /**
     * Reads in the exact order writeToParcel writes. ip comes last, after lat and lon, not in its
     * declared position.
     */
    public Server(Parcel in) {
        this.countryLong = in.readString();
        this.countryShort = in.readString();
        this.configData = in.readString();
        this.city = in.readString();
        this.lat = in.readDouble();
        this.lon = in.readDouble();
        this.ip = in.readString();
    }

    public String getCountryLong() {
        return this.countryLong;
    }

    public String getCountryShort() {
        return this.countryShort;
    }

    public String getConfigData() {
        return this.configData;
    }

    public String getCity() {
        return city;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.countryLong);
        dest.writeString(this.countryShort);
        dest.writeString(this.configData);
        dest.writeString(this.city);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
        dest.writeString(this.ip);
    }
}
