/*
 * Checks what the connected screen shows from the public-IP lookup. The lookup is answered by a
 * MockWebServer: an interceptor installed into AndroidNetworking redirects every request to the
 * mock's /json/ path, so queued responses are served in order, whatever URL the app asks for. When
 * the lookup's country matches the connected server, the screen shows the IP details, with a map
 * marker at the looked-up position. On an HTTP error, or on a different country, it shows only the
 * server's IP and places the marker at the server country's capital.
 */
package com.belvenex.vpnfree.activities;

import static com.belvenex.vpnfree.activities.MainActivityConnectTest.connect;
import static com.belvenex.vpnfree.activities.MainActivityConnectTest.launchMain;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.androidnetworking.AndroidNetworking;
import com.belvenex.vpnfree.AppTest;
import com.belvenex.vpnfree.Host;
import com.belvenex.vpnfree.databinding.ContentMainBinding;

import java.time.Duration;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.mapsforge.core.model.LatLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MainActivityIpLookupTest extends AppTest {

    /**
     * Lookup body with the country name and code filled in by String.format. The IP, ISP, city,
     * region and coordinates stay fixed.
     */
    private static final String LOOKUP = "{\"country\":\"%s\",\"countryCode\":\"%s\",\"isp\":\"Test ISP\","
            + "\"city\":\"Tokyo\",\"region\":\"Kanto\",\"lat\":35.68,\"lon\":139.69,\"query\":\"198.51.100.7\"}";

    private final MockWebServer lookup = new MockWebServer();

    @Before
    public void lookupServer() throws Exception {
        lookup.start();
        // Rewrites each request's URL to the mock server, keeping the rest of the request, so the
        // app's networking client never reaches the real service.
        HttpUrl url = lookup.url("/json/");
        AndroidNetworking.initialize(app, new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(url).build()))
                .build());
    }

    @After
    public void stopLookupServer() throws Exception {
        // Stopped after every test so each test starts with a fresh server and an empty response
        // queue.
        lookup.shutdown();
    }

    @Test
    public void connectedScreenShowsTheLookedUpIpDetails() throws Exception {
        lookup.enqueue(new MockResponse().setBody(String.format(LOOKUP, "Japan", "JP")));
        MainActivity activity = launchMain();
        ContentMainBinding content = activity.binding.appBarMain.contentView;
        connect(activity);
        // The lookup answers in the background, so the test waits until the ISP line appears
        // before reading the details.
        waitFor(() -> content.textviewIsp.getVisibility() == View.VISIBLE);
        assertEquals("IP: 198.51.100.7", content.textviewIp.getText().toString());
        assertEquals("ISP: Test ISP", content.textviewIsp.getText().toString());
        assertEquals("City: Tokyo", content.textviewCity.getText().toString());
        assertEquals("Region: Kanto", content.textviewRegion.getText().toString());
        assertEquals("Country: Japan", content.textviewCountry.getText().toString());
        assertEquals(View.VISIBLE, content.layoutMapContainer.getVisibility());
        // A point and the city's name, where the lookup places the IP.
        assertEquals(2, activity.markerList.size());
        // The point is placed at the lat and lon from the lookup body.
        assertEquals(new LatLong(35.68, 139.69), activity.markerList.get(0).getLatLong());
    }

    @Test
    public void serverIpIsShownOnALookupErrorOrAnotherCountry() throws Exception {
        lookup.enqueue(new MockResponse().setResponseCode(500));
        lookup.enqueue(new MockResponse().setBody(String.format(LOOKUP, "United States", "US")));
        MainActivity activity = launchMain();
        ContentMainBinding content = activity.binding.appBarMain.contentView;
        // Round one gets the HTTP 500 response. Round two gets a country other than the Japanese
        // server's. Both must fall back to the same display.
        for (int request = 1; request <= 2; request++) {
            connect(activity);
            // Copied into a local because the lambda below needs an effectively final value.
            int requests = request;
            // Waits both for this round's request to reach the mock and for the progress view to
            // hide, so a view left over from the previous round is not read by mistake.
            waitFor(() -> lookup.getRequestCount() == requests && content.layoutProgressIp.getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, content.textviewIp.getVisibility());
            assertEquals("IP: 192.0.2.11", content.textviewIp.getText().toString());
            assertEquals(View.GONE, content.textviewIsp.getVisibility());
            assertEquals(View.GONE, content.textviewCountry.getVisibility());
            // A point and the country's name at its capital.
            assertEquals(2, activity.markerList.size());
            assertEquals(new LatLong(35.6895, 139.6917), activity.markerList.get(0).getLatLong());

            // A second tap on the button, with 500 ms to settle, leaves the screen ready for the
            // next round's connect.
            content.btnConnect.performClick();
            Host.idleFor(Duration.ofMillis(500));
        }
    }
}
