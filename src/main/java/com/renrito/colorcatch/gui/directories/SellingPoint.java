/*
 * Holds one directory entry's company or person names, contact details, address and position, and
 * builds display strings from them. getDisplayName and getAddressSnippet supply the map marker
 * titles and snippets, getFullAddress gives the address on one line, and compareTo orders entries
 * by locationDistance. Entries are Serializable, so a whole entry can be passed in intent extras.
 */
package com.renrito.colorcatch.gui.directories;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Locale;

import unnamed.StringChecks;

public class SellingPoint implements Comparable<SellingPoint>, Serializable {

    private static final long serialVersionUID = 0L;
    /**
     * Formats numbers with at most two decimals; only toString uses it.
     */
    private final DecimalFormat df;

    public String type;
    public String firstName;
    public String lastName;
    public String name;
    public String address;
    public String cp;
    public String location;
    public String state;
    public String country;
    public String phone;
    public String mobilePhone;
    public String fax;
    public String email;
    public String webSite;
    public String description;
    public double coordinateLat;
    public double coordinateLong;
    /**
     * Orders entries in compareTo; addClusterItems treats 0 as an unknown distance.
     */
    public float locationDistance;

    {
        df = new DecimalFormat("##.##");
    }

    /**
     * Prefers name; otherwise lastName then firstName, as in "L F", or whichever of the two has
     * text; with none of them it returns an empty string.
     */
    public String getDisplayName() {
        String result = "";
        if (StringChecks.hasText(name)) {
            result = name;
        } else {
            if (StringChecks.hasText(lastName)) {
                result = lastName;
                if (StringChecks.hasText(firstName)) {
                    result += " " + firstName;
                }
            } else if (StringChecks.hasText(firstName)) {
                result = firstName;
            }
        }
        return result;
    }

    /**
     * Returns the person's names only when a company name is present, the case in which
     * getDisplayName shows the company instead; without a name it returns "".
     */
    public String getContactName() {
        String result = "";
        if (StringChecks.hasText(name)) {
            if (StringChecks.hasText(lastName)) {
                result = lastName;
                if (StringChecks.hasText(firstName)) {
                    result += " " + firstName;
                }
            } else if (StringChecks.hasText(firstName)) {
                result = firstName;
            }
        }
        return result;
    }

    public String getFullAddress() {
        StringBuilder stringBuilder = new StringBuilder();
        StringChecks.appendPart(stringBuilder, true, address);
        StringChecks.appendPart(stringBuilder, false, cp, location);
        if (StringChecks.hasText(country)) {
            // country is used as the region of a Locale in the device language, and it is appended
            // only when its display name differs from the device's own country.
            final Locale sellingPointLocale = new Locale(Locale.getDefault().getLanguage(), country);
            if (!sellingPointLocale.getDisplayCountry().equals(
                    Locale.getDefault().getDisplayCountry())) {
                StringChecks.append(stringBuilder, " - "
                        + sellingPointLocale.getDisplayCountry());
            }
        }
        return stringBuilder.toString();
    }

    public String getAddressSnippet() {
        final StringBuilder stringBuilder = new StringBuilder();
        // Pieces are joined with ;; so that renderInfoWindow can split them into its separate
        // lines.
        StringChecks.appendWithSeparator(stringBuilder, address, ";;");
        StringChecks.appendPart(stringBuilder, false, cp, location);
        if (StringChecks.hasText(cp) || StringChecks.hasText(location)) {
            StringChecks.append(stringBuilder, ";;");
        }
        if (StringChecks.hasText(country)) {
            final Locale sellingPointLocale = new Locale(Locale.getDefault().getLanguage(), country);
            if (!sellingPointLocale.getDisplayCountry().equals(
                    Locale.getDefault().getDisplayCountry())) {
                StringChecks.append(stringBuilder,
                        sellingPointLocale.getDisplayCountry());
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        return "********** SellingPoint type " + type + " **********"
                + "\n- name = " + name + ", firstName = " + firstName + ", lastName = "
                + lastName
                + "\n- address = " + address + ", cp = " + cp + ", location = "
                + location
                + "\n- state = " + state + ", country = " + country
                + "\n- phone = " + phone + ", mobile = " + mobilePhone + ", fax = "
                + fax
                + "\n- email = " + email + ", webSite = " + webSite + ", desc = "
                + description
                + "\n- lat = " + df.format(coordinateLat) + ", long = "
                + df.format(coordinateLong)
                + ", distance = "
                + df.format(locationDistance);
    }

    /**
     * Ascending distance, so sorting puts the smallest locationDistance first; equal distances
     * compare as 0.
     */
    @Override
    public int compareTo(SellingPoint another) {
        if (locationDistance < another.locationDistance) {
            return -1;
        } else if (locationDistance > another.locationDistance) {
            return 1;
        } else {
            return 0;
        }
    }

}
