// Stand-in for android-networking's ANRequest (not served): a GET done with OkHttp (enqueued), its
// body parsed as a JSONObject; the listener is called on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {

    private final OkHttpClient client;
    private final String url;

    ANRequest(OkHttpClient client, String url) {
        this.client = client;
        this.url = url;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            handler.post(() -> listener.onError(new ANError(e.getMessage(), e)));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled())
                    handler.post(() -> listener.onError(new ANError(e.getMessage(), e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful())
                        throw new IOException("HTTP " + r.code());
                    JSONObject json = new JSONObject(r.body().string());
                    if (!call.isCanceled())
                        handler.post(() -> listener.onResponse(json));
                } catch (Exception e) {
                    if (!call.isCanceled())
                        handler.post(() -> listener.onError(new ANError(e.getMessage(), e)));
                }
            }
        });
    }

    public static class GetRequestBuilder {
        private final OkHttpClient client;
        private final String url;

        public GetRequestBuilder(OkHttpClient client, String url) {
            this.client = client;
            this.url = url;
        }

        /**
         * This stub ignores the priority, unlike android-networking, which keeps it on the request
         * and runs higher-priority requests first.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(client, url);
        }
    }
}
