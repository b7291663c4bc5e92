package com.atlassian.plugin.fecru.reports.dloc;

import com.google.common.base.Preconditions;

import java.time.temporal.ChronoField;
import java.time.temporal.Temporal;
import java.util.Comparator;

/**
 * {@code TemporalComparator} compares {@code Temporal} of same type (class).
 * It is internally based on {@link ChronoField} lookups to get temporal's single value and
 * then compares these values using {@link Long#compare(long, long)}.
 */
enum TemporalComparator implements Comparator<Temporal> {
    SINGLETON;

    private static final Comparator<Temporal> TEMPORAL_COMPARATOR = Comparator.comparingLong((Temporal temporal) -> temporal.getLong(ChronoField.YEAR))
        .thenComparingLong(temporal -> temporal.getLong(ChronoField.MONTH_OF_YEAR))
        .thenComparingLong(temporal -> temporal.isSupported(ChronoField.DAY_OF_MONTH) ? temporal.getLong(ChronoField.DAY_OF_MONTH) : 0L);

    @Override
    public int compare(Temporal temporal1, Temporal temporal2) {
        Preconditions.checkArgument(temporal1.getClass().equals(temporal2.getClass()),
            "Must not compare two temporals of different classes: %s and %s", temporal1.getClass(), temporal2.getClass());

        return TEMPORAL_COMPARATOR.compare(temporal1, temporal2);
    }
}
