// Stand-in for android-networking's AndroidNetworking (not served): requests go through the
// OkHttpClient given to initialize().
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    static OkHttpClient okHttpClient;

    public static void initialize(Context context, OkHttpClient client) {
        okHttpClient = client;
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(okHttpClient, url);
    }

    /**
     * Cancels every queued and running request; a cancelled request calls back nothing.
     */
    public static void cancelAll() {
        if (okHttpClient != null)
            okHttpClient.dispatcher().cancelAll();
    }
}
