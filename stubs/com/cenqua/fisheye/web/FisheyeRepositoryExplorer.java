// Stand-in for the FishEye host: a plain holder of what FishEye's directory tree view, not rebuilt, would browse.
package com.cenqua.fisheye.web;

import com.cenqua.fisheye.Path;
import com.cenqua.fisheye.rep.RepositoryEngine;

public class FisheyeRepositoryExplorer {
    private final RepositoryEngine engine;
    private final Path path;
    private final WaybackSpec waybackSpec;
    private final CookiePreferences preferences;

    public FisheyeRepositoryExplorer(RepositoryEngine engine, Path path, WaybackSpec waybackSpec, CookiePreferences preferences) {
        this.engine = engine;
        this.path = path;
        this.waybackSpec = waybackSpec;
        this.preferences = preferences;
    }
}
