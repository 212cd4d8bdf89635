/*
 * Builds a new map from each two-letter ISO country code to its name in the default locale,
 * leaving out any country whose three-letter code, code or display name comes back empty.
 */
package com.belvenex.vpnfree.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CountriesNames {


    public static Map<String, String> getCountries() {
        Map<String, String> listCountry = new HashMap<>();
        for (String country : Locale.getISOCountries()) {
            Locale locale = new Locale("", country);
            String iso3 = locale.getISO3Country();
            String iso = locale.getCountry();
            String name = locale.getDisplayCountry();
            if (!"".equals(iso3) && !"".equals(iso) && !"".equals(name)) {
                listCountry.put(iso,name);
            }
        }
        return listCountry;
    }
}
