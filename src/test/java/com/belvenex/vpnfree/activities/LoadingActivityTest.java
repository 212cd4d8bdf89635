/*
 * Exercises LoadingActivity's first run against a list served through AppTest: the download and
 * network-error texts, the wait for an app-open ad, and the hand-off to MainActivity. Each test
 * serves a list or none and launches the screen. Time then passes through Host.idleFor, so
 * services and download threads advance before the next started activity and the database are
 * checked.
 */
package com.belvenex.vpnfree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.belvenex.vpnfree.AppTest;
import com.belvenex.vpnfree.Host;
import com.belvenex.vpnfree.R;
import com.belvenex.vpnfree.database.DatabaseHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class LoadingActivityTest extends AppTest {

    @Test
    public void firstRunDownloadsTheServersThenStartsMainAfterTheAdStep() throws Exception {
        serveList(bundledList(100));
        LoadingActivity activity = launch(LoadingActivity.class, new Intent(app, LoadingActivity.class)).get();
        assertEquals(View.VISIBLE, activity.binding.textviewDownloading.getVisibility());
        assertEquals(View.GONE, activity.binding.textviewNetworkError.getVisibility());

        // No app-open ad fills: the screen asks for one each second, 10 times, then goes on.
        Host.idleFor(Duration.ofSeconds(9));
        // Nine seconds in is still within the ten one-second ad tries, so nothing has started yet.
        // nextStarted is then given a limit of 20 to see MainActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), nextStarted(activity, 20).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The label ends on whatever percentage the download last reported.
        assertTrue(activity.binding.textviewDownloading.getText().toString().matches("Downloading servers \\d+%"));
        assertEquals(9, new DatabaseHelper(app).getServersCount());
    }

    @Test
    public void leavingAndReturningDuringTheAdStepStartsMainOnce() throws Exception {
        serveList(bundledList(100));
        ActivityController<LoadingActivity> controller = launch(LoadingActivity.class, new Intent(app, LoadingActivity.class));
        // Leaving and returning during the ad step must not queue a second MainActivity start.
        // After one start is taken, 12 more seconds pass, beyond the ten-second ad window, and the
        // queue is still empty.
        controller.pause().stop().restart().start().resume();
        LoadingActivity activity = controller.get();
        assertEquals(MainActivity.class.getName(), nextStarted(activity, 20).getComponent().getClassName());
        Host.idleFor(Duration.ofSeconds(12));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineShowsTheErrorThenDownloadsWhenTheNetworkReturns() throws Exception {
        serveList(bundledList(4));
        setConnected(false);
        LoadingActivity activity = launch(LoadingActivity.class, new Intent(app, LoadingActivity.class)).get();

        assertEquals(View.VISIBLE, activity.binding.textviewNetworkError.getVisibility());
        assertEquals(app.getString(R.string.network_error_message), activity.binding.textviewNetworkError.getText().toString());
        assertEquals(View.GONE, activity.binding.textviewDownloading.getVisibility());
        assertEquals(View.GONE, activity.binding.progressBar.getVisibility());
        // Two seconds offline start nothing, so the screen waits for connectivity rather than
        // moving on.
        Host.idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(activity).getNextStartedActivity());

        setConnected(true);
        // One 100 ms step after connectivity returns is enough for the screen to swap the error
        // for the progress text.
        Host.idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, activity.binding.textviewNetworkError.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.textviewDownloading.getVisibility());

        // The ad step was skipped offline, so MainActivity follows the download at once.
        Intent next = nextStarted(activity, 20);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The smaller served list leaves 2 servers in the database, against 9 in the first test.
        assertEquals(2, new DatabaseHelper(app).getServersCount());
    }

    @Test
    public void aFailedFirstDownloadStillStartsMainAfterTheAdStep() throws Exception {
        // With no list served the download fails, yet the screen still waits through the ad step
        // and then starts MainActivity.
        serveList(null);
        LoadingActivity activity = launch(LoadingActivity.class, new Intent(app, LoadingActivity.class)).get();
        Host.idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), nextStarted(activity, 20).getComponent().getClassName());
    }
}
