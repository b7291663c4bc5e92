package com.atlassian.plugin.fecru.reports.dloc.rest;

import com.atlassian.plugin.fecru.reports.dloc.TimeAggregation;
import com.atlassian.plugin.fecru.reports.dloc.rest.data.DlocDataPoint;

import java.time.temporal.Temporal;

/**
 * Factory for {@link DlocDataPoint}s.
 */
public class DlocDataPointFactory {
    /**
     * Returns {@code DlocDataPoint} which is set to {@code timeFrom} and calculated {@code timeTo}.
     * Number of added and removed lines is set to 0.
     */
    public DlocDataPoint newEmptyDlocDataPoint(Temporal timeFrom, TimeAggregation timeAggregation) {
        return newDlocDataPoint(timeFrom, timeAggregation, 0, 0);
    }

    /**
     * Returns {@code DlocDataPoint} which is set to {@code timeFrom} and {@code added} and {@code removed}
     * parameters. Value of {@code timeTo} is calculated based on {@code timeFrom} and {@code timeAggregation}.
     */
    public DlocDataPoint newDlocDataPoint(Temporal timeFrom, TimeAggregation timeAggregation, int added, int removed) {
        Temporal timeTo = timeFrom.plus(1, timeAggregation.getTemporalUnit());

        return new DlocDataPoint(new DayOrMonthValue(timeFrom), new DayOrMonthValue(timeTo), added, removed);
    }
}
