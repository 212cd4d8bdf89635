// Stand-in for android-networking's Priority (not served); OkHttp has no request priority, so it
// changes nothing.
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
