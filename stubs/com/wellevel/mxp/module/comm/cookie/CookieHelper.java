/*
 * Stand-in for the MXP framework's cookie helper (not served): keeps cookies in Android's
 * CookieManager, so a cookie a server sets goes back with the next request to it.
 */
package com.wellevel.mxp.module.comm.cookie;

import android.webkit.CookieManager;

import java.util.List;

public class CookieHelper {

    /** The Cookie header value for the URL, or null. */
    public static String getCookies(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /** Stores each Set-Cookie value for the URL. */
    public static void saveCookies(String url, List<String> cookies) {
        CookieManager manager = CookieManager.getInstance();
        for (String cookie : cookies) {
            manager.setCookie(url, cookie);
        }
        manager.flush();
    }
}
