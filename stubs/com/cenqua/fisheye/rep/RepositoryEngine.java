// Stand-in for the FishEye host: a repository, read from the stand-in data.
package com.cenqua.fisheye.rep;

import com.cenqua.fisheye.cache.RevisionCache;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RepositoryEngine {
    private List<ChangeSet> changesets;
    /** How many have acquired the engine through its handle and not released it. */
    final transient AtomicInteger holders = new AtomicInteger();

    public List<ChangeSet> getChangeSets() {
        return changesets;
    }

    public RevisionCache getRevisionCache() {
        return new RevisionCache(changesets);
    }
}
