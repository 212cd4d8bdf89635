package com.belvenex.vpnfree.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belvenex.vpnfree.AppTest;
import com.belvenex.vpnfree.Host;
import com.belvenex.vpnfree.R;
import com.belvenex.vpnfree.databinding.ContentMainBinding;
import com.belvenex.vpnfree.helpers.AdsManager;

import java.time.Duration;

import org.junit.Test;

public class MainActivityConnectTest extends AppTest {

    @Test
    public void connectButtonConnectsToTheOptimalServer() throws Exception {
        AdsManager.Companion.init(app);
        MainActivity activity = launch(MainActivity.class, new Intent(app, MainActivity.class)).get();
        ContentMainBinding content = activity.binding.appBarMain.contentView;

        content.btnConnect.performClick();
        Host.idleFor(Duration.ofMillis(200));
        assertEquals(app.getString(R.string.connecting), content.textviewStatus.getText().toString());

        // The user allows the VPN in the system's permission dialog.
        Intent permission = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(permission, Activity.RESULT_OK, null);
        Host.idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.connected), content.textviewStatus.getText().toString());
        assertEquals(View.VISIBLE, content.layoutDetail.getVisibility());
        assertEquals(View.VISIBLE, content.layoutMapContainer.getVisibility());
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimaryDisconnect),
                ((ColorDrawable) activity.navHeaderLayout.getBackground()).getColor());
        assertEquals("192.0.2.11", activity.currentServer.getIp());
    }
}
