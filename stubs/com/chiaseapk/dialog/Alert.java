// Stand-in for the com.chiaseapk dialog library's Alert (not served): only its constructor is
// called, and it shows nothing.
package com.chiaseapk.dialog;

import android.app.Activity;

public class Alert {

    public Alert(Activity activity) {
    }
}
