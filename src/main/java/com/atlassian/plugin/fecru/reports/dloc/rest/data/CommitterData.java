/*
 * Flattens a model Committer into public fields for REST output, copying its display name and
 * whichever of user name or committer name is set.
 */
package com.atlassian.plugin.fecru.reports.dloc.rest.data;

import com.atlassian.plugin.fecru.reports.dloc.model.Committer;
import com.google.common.base.Objects;

import java.io.Serializable;

import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Model of the Committer REST Entity.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CommitterData implements Serializable {
    public String displayName;

    @Nullable
    public String userName;
    @Nullable
    public String committerName;

    /**
     * Both names are copied as they are, so the source's rule that at most one of userName and
     * committerName is set carries over.
     */
    public static CommitterData createFrom(Committer committer) {
        CommitterData committerData = new CommitterData();
        committerData.displayName = committer.getDisplayName();
        committerData.userName = committer.getUserName();
        committerData.committerName = committer.getCommitterName();

        return committerData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CommitterData that = (CommitterData) o;

        // Compares the same three fields as Committer.equals, using Guava's null-safe equal. Two
        // entities built from equal committers are therefore equal and hash alike.
        return Objects.equal(displayName, that.displayName) &&
            Objects.equal(userName, that.userName) &&
            Objects.equal(committerName, that.committerName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(displayName, userName, committerName);
    }
}
