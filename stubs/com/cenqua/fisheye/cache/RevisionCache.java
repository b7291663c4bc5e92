// Stand-in for the FishEye host: looks up a repository's change sets.
package com.cenqua.fisheye.cache;

import com.cenqua.fisheye.Path;
import com.cenqua.fisheye.rep.ChangeSet;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

public class RevisionCache {
    private final List<ChangeSet> changeSets;

    public RevisionCache(List<ChangeSet> changeSets) {
        this.changeSets = changeSets;
    }

    /** The distinct authors, in lower case, of the change sets touching the path, on the branch, or on any when it is null. */
    public List<String> findAuthors(Path path, @Nullable String branch) {
        return touching(path)
                .filter(changeSet -> branch == null || branch.equals(changeSet.branch))
                .map(changeSet -> changeSet.author.toLowerCase(Locale.ROOT))
                .distinct()
                .collect(Collectors.toList());
    }

    @Nullable
    public ChangeSet findEarliestChangeset(Path path) {
        return touching(path).min(Comparator.comparing(ChangeSet::getDateValue)).orElse(null);
    }

    private Stream<ChangeSet> touching(Path path) {
        return changeSets.stream().filter(changeSet -> changeSet.files.stream().anyMatch(file -> path.covers(file.path)));
    }
}
