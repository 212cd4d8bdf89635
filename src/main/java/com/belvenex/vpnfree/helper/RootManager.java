/*
 * Detects a rooted device with the RootBeer library and, if it is rooted, shows a dialog whose OK
 * button ends the process. Callers share one lazily created instance. The static
 * alertViewIsVisible flag is set once the dialog is shown, which stops checkRootDevice from
 * stacking a second dialog.
 */
package com.belvenex.vpnfree.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.scottyab.rootbeer.RootBeer;
import com.belvenex.vpnfree.R;

/**
 * Check root device and alert user.
 */
public class RootManager {
    public static RootManager instance;
    public static boolean alertViewIsVisible = false;

    /**
     * Creation happens under the class lock, so concurrent first calls still get one instance.
     */
    public static RootManager getInstance() {
        synchronized (RootManager.class) {
            if (instance == null) {
                instance = new RootManager();
            }
            return instance;
        }
    }

    public void checkRootDevice(Context context) {
        RootBeer rootBeer = new RootBeer(context);
        if (rootBeer.isRooted() || rootBeer.isRootedWithoutBusyBoxCheck()) {
            // If the device is rooted but a dialog is already showing, return without building
            // another.
            if (alertViewIsVisible) return;
            showRootAlert(context);
        }
    }

    /**
     * The context must be able to host a dialog window, such as an Activity.
     */
    public final void showRootAlert(Context context) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle("System Requirements")
                .setMessage("This app is only supported on unmodified versions of OS.")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the process with status 0. Because setCancelable(false) stops the
                        // back key and outside taps from closing the dialog, this button is the
                        // way out.
                        System.exit(0);
                        alertViewIsVisible = false;
                    }
                })
                .setCancelable(false);
        builder.show();
        alertViewIsVisible = true;
    }
}
