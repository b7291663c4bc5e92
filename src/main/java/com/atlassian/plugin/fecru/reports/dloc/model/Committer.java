/*
 * Represents a commit author either as a mapped user or as a raw committer name, never both, and
 * always with a display name. Instances come only from the two factories, which decide which
 * identity field to fill, and they are immutable afterwards. Equality, hashing and ordering all
 * use the three fields. So one display name paired with a user name and the same name paired with
 * a committer name give two different committers.
 */
package com.atlassian.plugin.fecru.reports.dloc.model;

import com.cenqua.fisheye.model.CommitterDisplayDetails;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Model of a Committer.
 */
public class Committer implements Comparable<Committer> {
    private final String displayName;
    @Nullable
    private final String userName;
    @Nullable
    private final String committerName;

    /**
     * Rejects a user name and a committer name that are both set, with IllegalArgumentException;
     * both null still passes.
     */
    private Committer(String displayName, String userName, String committerName) {
        Preconditions.checkArgument(userName == null || committerName == null,
            "Only userName or committerName can be set");

        this.displayName = displayName;
        this.userName = userName;
        this.committerName = committerName;
    }

    public static Committer createFromCommitterName(String committerName) {
        // The raw name doubles as the display name, e.g. "jdoe" yields displayName and
        // committerName both "jdoe".
        return new Committer(committerName, null, committerName);
    }

    public static Committer createFrom(CommitterDisplayDetails committerDisplayDetails) {
        // A user name wins: when present, the details' committer name is dropped so the
        // constructor check holds.
        if (committerDisplayDetails.getUsername() != null) {
            return new Committer(committerDisplayDetails.getDisplayName(),
                committerDisplayDetails.getUsername(), null);
        } else {
            return new Committer(committerDisplayDetails.getDisplayName(),
                null, committerDisplayDetails.getCommitter());
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getUserName() {
        return userName;
    }

    @Nullable
    public String getCommitterName() {
        return committerName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Committer committer = (Committer) o;
        return Objects.equals(displayName, committer.displayName) &&
            Objects.equals(userName, committer.userName) &&
            Objects.equals(committerName, committer.committerName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, userName, committerName);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("displayName", displayName)
            .add("userName", userName)
            .add("committerName", committerName)
            .toString();
    }

    @Override
    public int compareTo(Committer o) {
        // just compare string representation
        return toString().compareTo(o.toString());
    }
}
