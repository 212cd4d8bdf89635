/*
 * Plain data holder for one country: gson fills the public fields from the JSON keys of the same
 * names, and the getters only return them.
 */
package com.belvenex.vpnfree.models;

/**
 * One entry of assets/countries.json, read with gson: the country and its capital's position.
 */
public class Country {

    // ==========================================================================================================
    // Variables
    // ==========================================================================================================
    public String countryCode;
    /**
     * Null when the entry has no such key.
     */
    public String countryName;
    /**
     * Degrees, as given in the asset; a missing key leaves the field at 0.
     */
    public double capitalLatitude;
    public double capitalLongitude;

    // ==========================================================================================================
    // Getters
    // ==========================================================================================================
    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public double getCapitalLatitude() {
        return capitalLatitude;
    }

    public double getCapitalLongitude() {
        return capitalLongitude;
    }
}
