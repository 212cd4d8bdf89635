/*
 * Checks that fetching the remote config posts one config event on the default event bus and
 * overwrites the manager's values. A subscriber counts the events. disableSubscribe is first set
 * true, so reading false afterwards shows that the fetched value replaced it.
 */
package com.belvenex.vpnfree.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belvenex.vpnfree.AppTest;
import com.belvenex.vpnfree.Host;
import com.belvenex.vpnfree.utils.ConfigAppEvent;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

public class ConfigAppManagerTest extends AppTest {

    public static class Subscriber {
        int events;

        @Subscribe
        public void onEvent(ConfigAppEvent event) {
            events++;
        }
    }

    @Test
    public void fetchConfigTakesTheValuesAndPostsTheEvent() throws Exception {
        Subscriber subscriber = new Subscriber();
        EventBus.getDefault().register(subscriber);
        ConfigAppManager manager = ConfigAppManager.Companion.getInstance();
        manager.setDisableSubscribe(true);

        manager.fetchConfig();
        Host.idleFor(Duration.ZERO);

        assertEquals(1, subscriber.events);
        assertFalse(manager.getDisableSubscribe());
        assertEquals(3L, manager.getNumberTriggerAds());
        assertEquals(60L, manager.getTimeBetweenFullAds());
    }
}
