/*
 * Holds a display name and a committer name for REST output; the no-argument constructor lets JAXB
 * build it empty, while the other sets both fields.
 */
package com.atlassian.plugin.fecru.reports.dloc.rest.data;

import java.io.Serializable;

import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Model of the CommitterUser REST Entity.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CommitterUserData implements Serializable {
    @Nullable
    public String displayName;
    public String committer;

    public CommitterUserData() {
        // for JAXB
    }

    /**
     * Takes the display name first, then the committer, which is the reverse of the assignment
     * order below.
     */
    public CommitterUserData(String displayName, String committer) {
        this.committer = committer;
        this.displayName = displayName;
    }
}
