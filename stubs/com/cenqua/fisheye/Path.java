// Stand-in for the FishEye host: a repository path, kept without leading or trailing slash.
package com.cenqua.fisheye;

import org.apache.commons.lang3.StringUtils;

public class Path {
    public static final Path ROOT = new Path("");

    private final String path;

    public Path(String path) {
        this.path = StringUtils.strip(path, "/");
    }

    /** Whether the file is under this path: this is the root, the file itself, or a directory above it. */
    public boolean covers(String file) {
        return path.isEmpty() || file.equals(path) || file.startsWith(path + "/");
    }

    @Override
    public String toString() {
        return path;
    }
}
