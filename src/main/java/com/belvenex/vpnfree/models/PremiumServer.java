/*
 * Extends Server with a user name and password and carries them through Android parcels. The
 * Parcel constructor reads the parent's fields and then the two strings, and writeToParcel writes
 * them in that same order, so both sides must change together. CREATOR rebuilds instances through
 * that constructor.
 */
package com.belvenex.vpnfree.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PremiumServer extends Server {

    // ==========================================================================================================
    // Variables
    // ==========================================================================================================
    public String userName;
    public String password;


    // ==========================================================================================================
    // Constructor
    // ==========================================================================================================
    public PremiumServer() {

    }

    // ==========================================================================================================
    // Parcelable
    // ==========================================================================================================
    public PremiumServer(Parcel in) {
        // Reads the seven Server fields first, matching the order in which super.writeToParcel
        // puts them.
        super(in);
        userName = in.readString();
        password = in.readString();
    }

    public static final Parcelable.Creator<PremiumServer> CREATOR = new Parcelable.Creator<PremiumServer>() {
        @Override
        public PremiumServer createFromParcel(Parcel in) {
            return new PremiumServer(in);
        }

        @Override
        public PremiumServer[] newArray(int size) {
            // Sized array for Android's bulk unparcelling; its slots start null.
            return new PremiumServer[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(userName);
        dest.writeString(password);
    }


    // ==========================================================================================================
    // Override methods
    // ==========================================================================================================

    @Override
    public String getConfigData() {
        // Returns the fixed string "vpn" for every instance, whatever the inherited configData
        // field holds.
        return "vpn";
    }
}
