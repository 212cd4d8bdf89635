/*
 * Drives the app through up to three screens on the Robolectric host and records each one.
 * Host.start runs first, so providers exist and service binds resolve, before the list server is
 * filled from the bundled asset and the launcher intent is read. Each pass builds the activity the
 * current intent names, takes the next started intent from AppTest.nextStarted, then shows the
 * screen. The loop ends after three screens or when no next intent comes. show prints the visible
 * texts of the window, and of any showing dialog, and saves a PNG of the window.
 */
package com.belvenex.vpnfree;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): launches the manifest's launcher activity on the Robolectric host and follows
 * the app from screen to screen, printing what each shows and writing it to target/screens/. The
 * server list the app downloads comes from a local server holding the bundled list, as nothing
 * outside this machine can be reached. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = Host.start();
        MockWebServer listServer;
        // The asset is read whole as UTF-8 text and handed to AppTest.serveList. The returned
        // MockWebServer is kept so it can be shut down after the loop.
        try (InputStream asset = app.getAssets().open("vpngate.txt")) {
            listServer = AppTest.serveList(app, new Buffer().readFrom(asset).readUtf8());
        }

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 0; screen < 3 && intent != null; screen++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // A null from nextStarted ends the loop after this screen is shown.
            intent = AppTest.nextStarted(activity, 30);
            show(activity);
        }
        listServer.shutdown();
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size from setup(). A zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Files are named by activity class, so a screen reached twice overwrites its earlier PNG.
        File file = new File("target/screens", activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + file);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   [dialog]");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
