/*
 * Checks how DatabaseHelper parses server-list lines and answers its queries. putLine stores one
 * line at a time: lines starting with * or #, a row with too few fields, and rows whose config
 * field is empty or a lone "A" are not stored. Queries return servers best first, skip listed IPs,
 * filter by country code, give one best server per country sorted by country name, and return null
 * when nothing matches.
 */
package com.belvenex.vpnfree.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.belvenex.vpnfree.AppTest;
import com.belvenex.vpnfree.models.FreeServer;
import com.belvenex.vpnfree.utils.FileUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DatabaseHelperTest extends AppTest {

    @Test
    public void putLineStoresGoodRowsAndSkipsTheRest() {
        DatabaseHelper db = new DatabaseHelper(app);
        String config = "client\nremote 192.0.2.99 1194\n";
        // A complete row except for its config field, which is left empty so each line below can
        // append its own.
        String row = "vpn-x,192.0.2.99,1000,20,50000000,Japan,JP,300,1,2,3,2weeks,op,,";
        db.putLine("*vpn_servers", 0);
        db.putLine("#HostName,IP,Score,Ping,Speed,CountryLong,CountryShort,NumVpnSessions,Uptime,TotalUsers,"
                + "TotalTraffic,LogType,Operator,Message,OpenVPN_ConfigData_Base64", 0);
        // The only line stored: a complete row with a Base64 config, which reads back decoded.
        db.putLine(row + Base64.encodeToString(config.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), 0);
        db.putLine("vpn-short,192.0.2.98,1000,20", 0);
        db.putLine(row.replace(".99", ".97") + "A", 0);
        db.putLine(row.replace(".99", ".96"), 0);
        db.putLine("*", 0);

        List<FreeServer> servers = db.getServers();
        assertEquals(1, servers.size());
        assertEquals("192.0.2.99", servers.get(0).getIp());
        assertEquals(config, servers.get(0).getConfigData());
        assertEquals("JP", servers.get(0).getCountryShort());
        // Ping and speed earn a point each, 300 sessions none.
        assertEquals(2, servers.get(0).getQuality());
    }

    @Test
    public void queriesAnswerBestFirst() {
        DatabaseHelper db = new DatabaseHelper(app);
        FileUtils.parseLocalServers(db);

        assertEquals(Arrays.asList("192.0.2.11", "203.0.113.31", "198.51.100.21", "198.51.100.41", "203.0.113.51",
                "192.0.2.12", "198.51.100.22", "203.0.113.32", "192.0.2.13"), ips(db.getServers()));
        // An empty exclusion list gives the best server. Skipping the top two gives the third
        // best.
        assertEquals("192.0.2.11", db.getFirstServerWithout(Collections.emptyList()).getIp());
        assertEquals("198.51.100.21",
                db.getFirstServerWithout(Arrays.asList("192.0.2.11", "203.0.113.31")).getIp());
        assertEquals("192.0.2.13",
                db.getFirstServerByCountryWithout("JP", Arrays.asList("192.0.2.11", "192.0.2.12")).getIp());
        // Germany's only server is excluded, so the country query returns null.
        assertNull(db.getFirstServerByCountryWithout("DE", Collections.singletonList("198.51.100.41")));
        assertEquals(Arrays.asList("198.51.100.21", "198.51.100.22"), ips(db.getServersByCountryCode("KR")));
        // One per country, its best server, by country name.
        assertEquals(Arrays.asList("198.51.100.41", "192.0.2.11", "198.51.100.21", "203.0.113.51", "203.0.113.31"),
                ips(db.getUniqueCountries()));
        assertEquals("Germany", db.getServerByIp("198.51.100.41").getCountryLong());
        // An IP missing from the table gives null.
        assertNull(db.getServerByIp("192.0.2.200"));
    }

    private static List<String> ips(List<FreeServer> servers) {
        List<String> ips = new ArrayList<>();
        for (FreeServer server : servers)
            ips.add(server.getIp());
        return ips;
    }
}
