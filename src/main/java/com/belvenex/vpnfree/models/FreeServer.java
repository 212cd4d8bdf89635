/*
 * Parcelable server record that adds a host name, metrics held as strings, quality, type, region
 * and an optimalServer marker to the inherited location, address and config fields. The full
 * constructor sets inherited and own fields alike and clears the marker. The Parcel constructor
 * and writeToParcel mirror each other, superclass part first, so a round trip through a Parcel
 * restores every field the two handle.
 */
package com.belvenex.vpnfree.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FreeServer extends Server implements Parcelable {

    public String hostName;
    public String score;
    public String ping;
    public String speed;
    public String numVpnSessions;
    public String uptime;
    public String totalUsers;
    public String totalTraffic;
    public String logType;
    public String operator;
    public String message;
    public int quality;
    public int type;
    public String regionName;
    /**
     * Zero means not optimal; any other value, such as 1 or -1, makes isOptimalServer return true.
     */
    public int optimalServer;

    public FreeServer(String hostName, String ip, String score, String ping, String speed,
                      String countryLong, String countryShort, String numVpnSessions,
                      String uptime, String totalUsers, String totalTraffic,
                      String logType, String operator, String message,
                      String configData, int quality, String city,
                      int type, String regionName, double lat, double lon) {
        this.hostName = hostName;
        this.ip = ip;
        this.score = score;
        this.ping = ping;
        this.speed = speed;
        this.countryLong = countryLong;
        this.countryShort = countryShort;
        this.numVpnSessions = numVpnSessions;
        this.uptime = uptime;
        this.totalUsers = totalUsers;
        this.totalTraffic = totalTraffic;
        this.logType = logType;
        this.operator = operator;
        this.message = message;
        this.configData = configData;
        this.quality = quality;
        this.city = city;
        this.type = type;
        this.regionName = regionName;
        this.lat = lat;
        this.lon = lon;
        // A new record starts as not optimal until setOptimalServer gives it a nonzero value.
        optimalServer = 0;
    }

    public FreeServer(Parcel in) {
        // The base fields are consumed first. The reads below must then match writeToParcel one
        // for one, or values land in the wrong fields; for example, swapping the score and ping
        // reads would swap their values.
        super(in);
        this.hostName = in.readString();
        this.score = in.readString();
        this.ping = in.readString();
        this.speed = in.readString();
        this.numVpnSessions = in.readString();
        this.uptime = in.readString();
        this.totalUsers = in.readString();
        this.totalTraffic = in.readString();
        this.logType = in.readString();
        this.operator = in.readString();
        this.message = in.readString();
        this.quality = in.readInt();
        this.type = in.readInt();
        this.regionName = in.readString();
        // optimalServer is read last because writeToParcel writes it last.
        this.optimalServer = in.readInt();
    }

    public static final Parcelable.Creator<FreeServer> CREATOR
            = new Parcelable.Creator<FreeServer>() {
        public FreeServer createFromParcel(Parcel in) {
            return new FreeServer(in);
        }

        public FreeServer[] newArray(int size) {
            return new FreeServer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getQuality() {
        return quality;
    }

    public boolean isOptimalServer() {
        return optimalServer != 0;
    }

    public void setOptimalServer(int optimalServer) {
        this.optimalServer = optimalServer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written before this class's fields so that FreeServer(Parcel) can pass the same prefix
        // to its superclass.
        super.writeToParcel(dest, flags);
        dest.writeString(this.hostName);
        dest.writeString(this.score);
        dest.writeString(this.ping);
        dest.writeString(this.speed);
        dest.writeString(this.numVpnSessions);
        dest.writeString(this.uptime);
        dest.writeString(this.totalUsers);
        dest.writeString(this.totalTraffic);
        dest.writeString(this.logType);
        dest.writeString(this.operator);
        dest.writeString(this.message);
        dest.writeInt(this.quality);
        dest.writeInt(this.type);
        dest.writeString(this.regionName);
        dest.writeInt(this.optimalServer);
    }
}
