/*
 * Joins the swatch name and the page number with one space; for example, "Reds" and 3 give "Reds
 * 3".
 */
package com.renrito.colorcatch;

/**
 * Title of a swatch page: the name of its swatch followed by the page number.
 */
public final class SwatchPageTitle {

    public static String format(Integer pageNumber, String swatchName) {
        return swatchName + " " + pageNumber;
    }
}
