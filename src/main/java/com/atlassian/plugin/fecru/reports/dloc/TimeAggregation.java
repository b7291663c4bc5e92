package com.atlassian.plugin.fecru.reports.dloc;

import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalUnit;

/**
 * Aggregation modes that can be used when data is generated.
 */
public enum TimeAggregation {
    day(ChronoUnit.DAYS), month(ChronoUnit.MONTHS);

    private final TemporalUnit temporalUnit;

    TimeAggregation(TemporalUnit temporalUnit) {
        this.temporalUnit = temporalUnit;
    }

    /**
     * Returns temporal unit that corresponds to the aggregation mode.
     */
    public TemporalUnit getTemporalUnit() {
        return temporalUnit;
    }
}
