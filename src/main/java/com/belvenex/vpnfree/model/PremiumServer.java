/*
 * Server entry whose user name, password and config data are stored encrypted and decrypted on
 * read with AESCrypt. The key string comes from NDKNativeKeyHelper in both constructors. A Parcel
 * carries the inherited fields plus the two encrypted strings; the key is not written and is
 * fetched again when unparceling. Each getter returns the literal "vpn" when decryption throws
 * GeneralSecurityException.
 */
package com.belvenex.vpnfree.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.IgnoreExtraProperties;
import com.scottyab.aescrypt.AESCrypt;
import com.belvenex.vpnfree.helper.NDKNativeKeyHelper;

import java.security.GeneralSecurityException;

/**
 * When Firebase maps database data into this class, it ignores keys that have no matching field.
 */
@IgnoreExtraProperties
public class PremiumServer extends Server implements Parcelable {

    public String userName;
    public String password;
    public String passwordDescrypt;

    public PremiumServer() {
        passwordDescrypt = NDKNativeKeyHelper.getInstance().getPasswordDecrypt();
    }

    public PremiumServer(Parcel in) {
        // The superclass fields are read first, so these two reads must follow in the same order
        // that writeToParcel writes them.
        super(in);
        this.userName = in.readString();
        this.password = in.readString();
        passwordDescrypt = NDKNativeKeyHelper.getInstance().getPasswordDecrypt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.userName);
        dest.writeString(this.password);
    }

    public static final Parcelable.Creator<PremiumServer> CREATOR
            = new Parcelable.Creator<PremiumServer>() {
        public PremiumServer createFromParcel(Parcel in) {
            return new PremiumServer(in);
        }

        public PremiumServer[] newArray(int size) {
            return new PremiumServer[size];
        }
    };

    public String getUserName() {
        try {
            return AESCrypt.decrypt(passwordDescrypt, userName);
        } catch (GeneralSecurityException e) {

        }
        return "vpn";
    }

    public String getPassword() {
        try {
            return AESCrypt.decrypt(passwordDescrypt, password);
        } catch (GeneralSecurityException e) {

        }
        return "vpn";
    }

    @Override
    public String getConfigData() {
        final String s;
        try {
            s = AESCrypt.decrypt(passwordDescrypt, configData);
            return s;
        } catch (GeneralSecurityException e) {

        }
        return "vpn";
    }
}
