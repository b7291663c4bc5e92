package com.atlassian.plugin.fecru.reports.dloc.model;

import com.atlassian.plugin.fecru.reports.dloc.rest.LocalDateParameter;

import java.time.LocalDate;

import javax.annotation.Nullable;

/**
 * {@code from} and {@code to} set time range limits for which data must be generated.
 * Both can be independently set to {@code null} to indicate no limit in that direction.
 */
public class TimeRange {
    @Nullable
    private LocalDate from;
    @Nullable
    private LocalDate to;

    public static TimeRange create() {
        return new TimeRange();
    }

    public TimeRange from(@Nullable LocalDateParameter from) {
        this.from = from != null ? from.localDate : null;

        return this;
    }

    public TimeRange from(@Nullable LocalDate from) {
        this.from = from;

        return this;
    }

    public TimeRange to(@Nullable LocalDateParameter to) {
        this.to = to != null ? to.localDate : null;

        return this;
    }

    public TimeRange to(@Nullable LocalDate to) {
        this.to = to;

        return this;
    }

    @Nullable
    public LocalDate from() {
        return from;
    }

    @Nullable
    public LocalDate to() {
        return to;
    }
}
