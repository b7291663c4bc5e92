// Stand-in for the FishEye host: reads the repository and its local path from a request's path info, /repo/a/b.
package com.cenqua.fisheye.web;

import com.cenqua.fisheye.Path;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class FishEyePathInfo {
    private final String repname;
    private final Path localPath;

    public FishEyePathInfo(HttpServletRequest request) {
        String fullPath = StringUtils.strip(StringUtils.defaultString(request.getPathInfo()), "/");
        repname = StringUtils.substringBefore(fullPath, "/");
        localPath = new Path(StringUtils.substringAfter(fullPath, "/"));
    }

    public String getRepname() {
        return repname;
    }

    public Path getLocalPath() {
        return localPath;
    }

    public String getFullPath() {
        return isEmpty() ? repname : repname + "/" + localPath;
    }

    /** Whether there is no local path. */
    public boolean isEmpty() {
        return localPath.toString().isEmpty();
    }
}
