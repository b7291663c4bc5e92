package com.atlassian.plugin.fecru.reports.dloc.rest;

import com.google.common.base.Objects;

import java.io.Serializable;
import java.time.temporal.Temporal;

/**
 * The day ({@code LocalDate}) or month ({@code YearMonth}) of a data point; its {@code toString()} is the ISO
 * form shown in the REST JSON: {@code 2014-01-31} or {@code 2014-01}.
 */
public class DayOrMonthValue implements Serializable {
    private final Temporal temporal;

    public DayOrMonthValue(Temporal temporal) {
        this.temporal = temporal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        return Objects.equal(temporal, ((DayOrMonthValue) o).temporal);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(temporal);
    }

    @Override
    public String toString() {
        return temporal.toString();
    }
}
