/*
 * Sets up process-wide services when the application starts. It publishes itself through a static
 * instance and records the device's country code. It then initialises ads, key-value storage, the
 * VPN log cache, networking with 30-second connect, read and write timeouts, rating prompts and
 * file downloads. After that setup it starts an interstitial ad load and a server-list download.
 */
package com.belvenex.vpnfree.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.androidnetworking.AndroidNetworking;
import com.google.android.gms.ads.MobileAds;
import com.kobakei.ratethisapp.RateThisApp;
import com.liulishuo.filedownloader.FileDownloader;
import com.orhanobut.hawk.Hawk;
import com.belvenex.vpnfree.R;
import com.belvenex.vpnfree.helper.AdsManager;
import com.belvenex.vpnfree.helper.DownloadManager;

import de.blinkt.openvpn.core.PRNGFixes;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    public static MyApplication instance;
    public String locale = "US";

    /**
     * Returns null until onCreate has run, because instance is assigned only there; the lock
     * guards just this read.
     */
    public static MyApplication getInstance() {
        synchronized (MyApplication.class) {
            return instance;
        }
    }

    @Override
    public void attachBaseContext(
            Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so installing MultiDex here makes classes from
        // secondary dex files loadable before any of the initialisation below touches them.
        MultiDex.install(this);
    }

    public String getLocale() {
        return locale;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Replaces the default "US" with the country part of the current configuration's locale,
        // for example "GB".
        locale = this.getResources().getConfiguration().locale.getCountry();

        MobileAds.initialize(this, getString(R.string.admob_app_id));
        Hawk.init(getApplicationContext()).build();

        // A failure while applying the PRNG fixes is only printed, and startup carries on with the
        // remaining initialisation.
        try {
            PRNGFixes.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        VpnStatus.initLogCache(getApplicationContext().getCacheDir());

        OkHttpClient okHttpClient = new OkHttpClient().
                newBuilder().connectTimeout(30, TimeUnit.SECONDS).
                readTimeout(30, TimeUnit.SECONDS).
                writeTimeout(30, TimeUnit.SECONDS).
                build();
        AndroidNetworking.initialize(getApplicationContext(), okHttpClient);

        RateThisApp.init(new RateThisApp.Config(2, 2));

        FileDownloader.setup(this);

        AdsManager.getInstance(this).loadInterstitial();

        DownloadManager.getInstance().downloadServers();
    }
}
