// Stand-in for the FishEye host: a repository, read from the stand-in data.
package com.cenqua.fisheye.rep;

import com.cenqua.fisheye.cache.RevisionCache;

import java.util.List;

public class RepositoryEngine {
    private List<ChangeSet> changesets;

    public List<ChangeSet> getChangeSets() {
        return changesets;
    }

    public RevisionCache getRevisionCache() {
        return new RevisionCache(changesets);
    }
}
