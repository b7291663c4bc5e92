/*
 * Checks the rules the service and query builder rely on. A period list covers both ends of a
 * range by day or by month and refuses a reversed range. Days and months are never compared with
 * each other. A query needs an end date, and a bad date parameter is refused with its text in the
 * message. Each test calls one static method or constructor directly, with no host or data file.
 */
package com.atlassian.plugin.fecru.reports.dloc;

import com.atlassian.plugin.fecru.reports.dloc.model.RepositoryContext;
import com.atlassian.plugin.fecru.reports.dloc.model.TimeRange;
import com.atlassian.plugin.fecru.reports.dloc.rest.LocalDateParameter;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the jobs rest on: the periods of a time range, comparing them, and refusing what is not given.
 */
public class DlocRulesTest {

    @Test
    public void allDatesInPeriodByDayAndByMonth() {
        // Both ends are included, so two days in a row give two dates across the month boundary.
        assertEquals(Arrays.asList(LocalDate.of(2014, 1, 31), LocalDate.of(2014, 2, 1)),
                DefaultDlocService.getAllDatesInPeriod(LocalDate.of(2014, 1, 31), LocalDate.of(2014, 2, 1), TimeAggregation.day));
        // Counting by month, 2013-12-31 to 2014-02-01 touches three months, even though the range
        // spans only 33 days.
        assertEquals(Arrays.asList(YearMonth.of(2013, 12), YearMonth.of(2014, 1), YearMonth.of(2014, 2)),
                DefaultDlocService.getAllDatesInPeriod(LocalDate.of(2013, 12, 31), LocalDate.of(2014, 2, 1), TimeAggregation.month));
        // A start after the end throws rather than giving an empty list.
        assertThrows(IllegalArgumentException.class, () -> DefaultDlocService.getAllDatesInPeriod(
                LocalDate.of(2014, 2, 1), LocalDate.of(2014, 1, 31), TimeAggregation.day));
    }

    @Test
    public void temporalsOfDifferentClassesAreNotCompared() {
        // A LocalDate and a YearMonth for the same January are refused, not ordered.
        assertThrows(IllegalArgumentException.class,
                () -> TemporalComparator.SINGLETON.compare(LocalDate.of(2014, 1, 1), YearMonth.of(2014, 1)));
    }

    @Test
    public void queryIsNotBuiltWithoutEndDate() {
        DlocQueryBuilder builder = new DlocQueryBuilder()
                .withRepository(RepositoryContext.create("alp"))
                .withTimeRange(TimeRange.create().from(LocalDate.of(2014, 1, 1)))
                .withTimeAggregation(TimeAggregation.day)
                .withExcludeMerges(true);

        // The error comes at buildQuery, not when the open range is set, and the assertion fixes
        // its exact message.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, builder::buildQuery);
        assertEquals("Time range 'to' value must not be null", e.getMessage());
    }

    @Test
    public void badDateParameterIsRefusedWithItsText() {
        // Month 13 fails parsing, and only the start of the message is fixed, so further detail
        // may follow.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new LocalDateParameter("2014-13-01"));
        assertTrue(e.getMessage().startsWith("Could not parse date: 2014-13-01."));
    }
}
