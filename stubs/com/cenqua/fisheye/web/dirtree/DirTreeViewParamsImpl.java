// Stand-in for the FishEye host: a plain holder of the parameters of FishEye's directory tree view, not rebuilt.
package com.cenqua.fisheye.web.dirtree;

import com.cenqua.fisheye.Path;
import com.cenqua.fisheye.web.FisheyeRepositoryExplorer;

public class DirTreeViewParamsImpl {
    private final FisheyeRepositoryExplorer explorer;
    private final Path path;

    public DirTreeViewParamsImpl(FisheyeRepositoryExplorer explorer, Path path) {
        this.explorer = explorer;
        this.path = path;
    }
}
