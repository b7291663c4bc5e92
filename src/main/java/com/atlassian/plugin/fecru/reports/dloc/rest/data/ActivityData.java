/*
 * Carries one active flag for JSON/XML output through field access; create() boxes a primitive, so
 * instances built through it never hold a null flag.
 */
package com.atlassian.plugin.fecru.reports.dloc.rest.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Model of the Activity REST Entity.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ActivityData implements Serializable {
    public Boolean active;

    public static ActivityData create(boolean active) {
        ActivityData activity = new ActivityData();
        activity.active = active;
        return activity;
    }
}
