// Stand-in for the FishEye host: how a committer is shown, by its own name or as the user it is mapped to.
package com.cenqua.fisheye.model;

import com.atlassian.fecru.user.FecruUser;

import javax.annotation.Nullable;

public class CommitterDisplayDetails {
    @Nullable
    private final String committer;
    @Nullable
    private final String username;
    private final String displayName;

    private CommitterDisplayDetails(@Nullable String committer, @Nullable String username, String displayName) {
        this.committer = committer;
        this.username = username;
        this.displayName = displayName;
    }

    public static CommitterDisplayDetails createFrom(String committer) {
        return new CommitterDisplayDetails(committer, null, committer);
    }

    public static CommitterDisplayDetails createFrom(@Nullable String committer, FecruUser user) {
        return new CommitterDisplayDetails(committer, user.getUsername(), user.getDisplayName());
    }

    @Nullable
    public String getCommitter() {
        return committer;
    }

    @Nullable
    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }
}
