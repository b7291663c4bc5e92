// Stand-in for the FishEye host: which point of a repository's history to show; FishEye's history browsing is not
// rebuilt, so it is always the latest.
package com.cenqua.fisheye.web;

public class WaybackSpec {
    public static WaybackSpec fromPathInfo(FishEyePathInfo pathInfo) {
        return new WaybackSpec();
    }
}
