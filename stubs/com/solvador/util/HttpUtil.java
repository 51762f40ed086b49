/*
 * Stand-in for the MXP framework's HTTP helper (not served).
 */
package com.solvador.util;

public class HttpUtil {

    /** True for the 2xx codes. */
    public static boolean isSuccessHttpCode(int code) {
        return code >= 200 && code < 300;
    }
}
