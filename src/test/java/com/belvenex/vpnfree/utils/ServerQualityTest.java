/*
 * Checks that quality levels 1 to 3 map, in order, to the bad, good and excellent connect icon
 * names, and that each name exists as a drawable resource.
 */
package com.belvenex.vpnfree.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.belvenex.vpnfree.AppTest;

import org.junit.Test;

public class ServerQualityTest extends AppTest {

    @Test
    public void eachQualityHasItsConnectIcon() {
        String[] icons = {"ic_connect_bad", "ic_connect_good", "ic_connect_excellent"};
        for (int quality = 1; quality <= 3; quality++) {
            String icon = ServerQuality.getConnectIcon(quality);
            assertEquals(icons[quality - 1], icon);
            // The server list shows it by this name.
            assertNotEquals(0, app.getResources().getIdentifier(icon, "drawable", app.getPackageName()));
        }
    }
}
