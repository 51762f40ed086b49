/*
 * Holds three single-letter string flag constants for shared use.
 */
package com.selvitia.kagos.locationawareframework.common.util;

public class GlobalConst {

    public static final String FLAG_Y = "Y";
    public static final String FLAG_N = "N";
    public static final String FLAG_P = "P";
}
