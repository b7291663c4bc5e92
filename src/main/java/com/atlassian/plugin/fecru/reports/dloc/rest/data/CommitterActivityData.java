/*
 * Pairs a committer with an optional activity flag for REST output. create() sets only the
 * committer. The activity stays null until activity() is called, which returns the same instance
 * so calls can be chained.
 */
package com.atlassian.plugin.fecru.reports.dloc.rest.data;

import java.io.Serializable;

import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Model of the CommitterActivity REST Entity.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CommitterActivityData implements Serializable {
    public CommitterData committer;

    @Nullable
    public ActivityData activity;

    public static CommitterActivityData create(CommitterData committer) {
        CommitterActivityData committerActivity = new CommitterActivityData();
        committerActivity.committer = committer;
        return committerActivity;
    }

    public CommitterActivityData activity(ActivityData activity) {
        this.activity = activity;
        return this;
    }
}
