// Stand-in for the FishEye host: hands out the view preferences of a request.
package com.cenqua.fisheye.web;

import javax.servlet.http.HttpServletRequest;

public final class PreferenceManager {
    private PreferenceManager() {
    }

    public static CookiePreferences getPreferences(HttpServletRequest request) {
        return new CookiePreferences();
    }
}
