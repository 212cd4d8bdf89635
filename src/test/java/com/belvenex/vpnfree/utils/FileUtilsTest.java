/*
 * Checks that loading the bundled server list empties the table first: a row put in beforehand is
 * gone, 9 rows remain, and the first row has the bundled list's first IP.
 */
package com.belvenex.vpnfree.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belvenex.vpnfree.AppTest;
import com.belvenex.vpnfree.database.DatabaseHelper;

import org.junit.Test;

public class FileUtilsTest extends AppTest {

    @Test
    public void parseLocalServersReplacesTheTableWithTheBundledList() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.putLine("vpn-old,192.0.2.200,1,1,1,Japan,JP,1,1,1,1,2weeks,op,,Y2xpZW50", 0);

        FileUtils.parseLocalServers(db);

        assertEquals(9, db.getServersCount());
        assertNull(db.getServerByIp("192.0.2.200"));
        assertEquals("192.0.2.11", db.getFirstServer().getIp());
    }
}
