// Stand-in for the Google Mobile Ads SDK's RequestConfiguration (not served): there is no ad
// network here, so the test device ids change nothing.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
