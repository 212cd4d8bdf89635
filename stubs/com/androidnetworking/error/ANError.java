// Stand-in for android-networking's ANError (not served): a failed request (no connection, an HTTP
// error code or a body that isn't the JSON asked for).
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
