/*
 * File helpers for the server list: the path of the downloaded CSV, reading a whole asset into a
 * string, and filling the database from the bundled vpngate.txt asset.
 */
package com.belvenex.vpnfree.utils;

import android.content.Context;

import com.belvenex.vpnfree.application.VPNFreeApplication;
import com.belvenex.vpnfree.database.DatabaseHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

    public static File getDatabaseFile(Context context) {
        String fileName = String.format("%s.%s", "vpngate", "csv");
        // Resolves to vpngate.csv in the app's files directory, the same path that DownloadService
        // downloads to and parses.
        return new File(context.getFilesDir() + File.separator + fileName);
    }

    public static String loadData(String inFile, Context context) {
        String tContents = "";
        try {
            InputStream stream = context.getAssets().open(inFile);
            // The buffer is sized from available() and filled by a single read call; on
            // IOException the method returns null rather than an empty string.
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            tContents = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            tContents = null;
        }
        return tContents;
    }

    public static void parseLocalServers(DatabaseHelper databaseHelper) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(VPNFreeApplication.Companion.getInstance().getAssets().open("vpngate.txt")));
        } catch (IOException e) {
            e.printStackTrace();
        }

        String line;
        // If the asset could not be opened, the table is left as it was.
        if (br != null) {
            try {
                int index = 0;
                // Follows the same steps as DownloadService.parseFile: clear the table, skip the
                // first two lines, store the rest.
                databaseHelper.clearTable();
                while ((line = br.readLine()) != null) {
                    if (index >= 2) {
                        databaseHelper.putLine(line, 0);
                    }
                    index++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
