/*
 * Root REST entity for the report: an optional combined series in all and a list of further series
 * in data.
 */
package com.atlassian.plugin.fecru.reports.dloc.rest.data;

import com.google.common.base.Objects;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Model of the Dloc REST Entity.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DlocData implements Serializable {
    @Nullable
    public DlocDataSeries all;
    public List<DlocDataSeries> data;

    public DlocData() {
        // for JAXB
    }

    /**
     * Stores the given list reference itself rather than a copy.
     */
    public DlocData(DlocDataSeries all, List<DlocDataSeries> data) {
        this.all = all;
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DlocData dlocData = (DlocData) o;

        // List equality goes element by element in order, so the same series in a different order
        // makes two DlocData unequal.
        return Objects.equal(all, dlocData.all) &&
            Objects.equal(data, dlocData.data);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(all, data);
    }
}
