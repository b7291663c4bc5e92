/*
 * One bucket of the report: lines added and removed between timeFrom and timeTo, where each bound
 * is a day or month value. Equality and hashing cover all four fields.
 */
package com.atlassian.plugin.fecru.reports.dloc.rest.data;

import com.atlassian.plugin.fecru.reports.dloc.rest.DayOrMonthValue;
import com.google.common.base.Objects;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.ser.std.ToStringSerializer;

@XmlAccessorType(XmlAccessType.FIELD)
public class DlocDataPoint implements Serializable {
    /**
     * Jackson writes each bound as its toString() text rather than as a nested object.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    public DayOrMonthValue timeFrom;
    @JsonSerialize(using = ToStringSerializer.class)
    public DayOrMonthValue timeTo;
    /**
     * Counts are plain ints, so a point made with the no-argument constructor reads 0 added and 0
     * removed until they are set.
     */
    public int added;
    public int removed;

    public DlocDataPoint() {
        // for JAXB
    }

    public DlocDataPoint(DayOrMonthValue timeFrom, DayOrMonthValue timeTo, int added, int removed) {
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.added = added;
        this.removed = removed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DlocDataPoint that = (DlocDataPoint) o;

        // The int counts are compared first; e.g. a point with added 10 and removed 3 equals
        // another only if both counts and both bounds match.
        return added == that.added &&
            removed == that.removed &&
            Objects.equal(timeFrom, that.timeFrom) &&
            Objects.equal(timeTo, that.timeTo);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(timeFrom, timeTo, added, removed);
    }

    @Override
    public String toString() {
        return "DlocDataPoint{" +
            "timeFrom=" + timeFrom +
            ", timeTo=" + timeTo +
            ", added=" + added +
            ", removed=" + removed +
            '}';
    }
}
