/*
 * Carries one named series of data points as a JAXB-mapped REST entity whose public fields are
 * serialized directly; equality compares name and point list, so two series match only when their
 * points are equal and in the same order.
 */
package com.atlassian.plugin.fecru.reports.dloc.rest.data;

import com.google.common.base.Objects;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Model of the DlocDataSeries REST Entity: the data points of one committer, or of all of them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DlocDataSeries implements Serializable {
    public String seriesName;
    public List<DlocDataPoint> data;

    public DlocDataSeries() {
        // for JAXB
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list alter this
     * series and its hash.
     */
    public DlocDataSeries(String seriesName, List<DlocDataPoint> data) {
        this.seriesName = seriesName;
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

        DlocDataSeries that = (DlocDataSeries) o;

        return Objects.equal(seriesName, that.seriesName) &&
            Objects.equal(data, that.data);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(seriesName, data);
    }
}
