/*
 * Builds the FishEye query behind a lines-of-code report and wraps it so callers can render it and
 * read its result rows. The fluent with-methods only store settings. buildQuery checks them and
 * assembles a FishQuery: the where clause filters by branch, date range and authors; rows are
 * grouped by time period and author. Each row returns the period, summed lines added, summed lines
 * removed and the author. DlocQuery reads those values by fixed column index, so the field order
 * in getReturnClause and its index constants must stay in step.
 */
package com.atlassian.plugin.fecru.reports.dloc;

import com.atlassian.plugin.fecru.reports.dloc.model.RepositoryContext;
import com.atlassian.plugin.fecru.reports.dloc.model.TimeRange;
import com.cenqua.fisheye.Path;
import com.cenqua.fisheye.search.query.AndClause;
import com.cenqua.fisheye.search.query.AuthorsClause;
import com.cenqua.fisheye.search.query.Clause;
import com.cenqua.fisheye.search.query.FishQuery;
import com.cenqua.fisheye.search.query.MultiDayRangeClause;
import com.cenqua.fisheye.search.query.MultiMonthRangeClause;
import com.cenqua.fisheye.search.query.OnBranchClause;
import com.cenqua.fisheye.search.query.ReturnClause;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.Temporal;
import java.util.Collections;
import java.util.List;
import java.util.Set;

class DlocQueryBuilder {

    /**
     * UTC is used both for the range clauses and for the returned day or month fields, so bucket
     * boundaries and the reported periods agree.
     */
    private static final ZoneOffset ZONE_UTC = ZoneOffset.UTC;

    private RepositoryContext repositoryContext;
    private TimeRange timeRange;
    /**
     * Defaults to empty, which means no author filter, so withCommitters is the only setting that
     * may be skipped; passing null makes buildQuery fail.
     */
    private List<String> committers = Collections.emptyList();
    private TimeAggregation timeAggregation;
    /**
     * Boxed so that buildQuery can tell "never set" (null) apart from false.
     */
    private Boolean excludeMerges;


    DlocQueryBuilder withRepository(RepositoryContext repositoryContext) {
        this.repositoryContext = repositoryContext;
        return this;
    }

    DlocQueryBuilder withTimeRange(TimeRange timeRange) {
        this.timeRange = timeRange;
        return this;
    }

    DlocQueryBuilder withCommitters(List<String> committers) {
        this.committers = committers;
        return this;
    }

    DlocQueryBuilder withTimeAggregation(TimeAggregation timeAggregation) {
        this.timeAggregation = timeAggregation;
        return this;
    }

    DlocQueryBuilder withExcludeMerges(boolean excludeMerges) {
        this.excludeMerges = excludeMerges;
        return this;
    }

    /**
     * Each check throws IllegalArgumentException with its message, so every with-method except
     * withCommitters must be called before building. The builder keeps its state, so it can be
     * built again after further changes.
     */
    DlocQuery buildQuery() {

        Preconditions.checkArgument(repositoryContext != null, "Repository context must not be null");
        Preconditions.checkArgument(timeRange != null, "Time range must not be null");
        Preconditions.checkArgument(timeRange.from() != null, "Time range 'from' value must not be null");
        Preconditions.checkArgument(timeRange.to() != null, "Time range 'to' value must not be null");
        Preconditions.checkArgument(committers != null, "Commiters list must not be null");
        Preconditions.checkArgument(timeAggregation != null, "Time aggregation must not be null");
        Preconditions.checkArgument(excludeMerges != null, "Exclude merges must not be null");

        // The from and to dates are unpacked here and excludeMerges is unboxed, which is only
        // possible after the null check above.
        return buildQuery(repositoryContext, timeRange.from(), timeRange.to(), committers, timeAggregation, excludeMerges);
    }

    /**
     * Builds a query summing lines added and removed, grouped by time period and author.
     */
    private DlocQuery buildQuery(RepositoryContext repositoryContext, LocalDate dateFrom, LocalDate dateTo,
                                 List<String> committers, TimeAggregation timeAggregation, boolean excludeMerges) {

        FishQuery fishQuery = new FishQuery();
        // Without a path no from-path is set on the query, so it is not narrowed to a subpath.
        if (repositoryContext.path() != null) {
            fishQuery.setFromPath(new Path(repositoryContext.path()));
        }
        fishQuery.setWhereClause(getWhereClause(repositoryContext, dateFrom, dateTo, committers, timeAggregation));
        fishQuery.setExcludeMerges(excludeMerges);
        fishQuery.setGroupBy(getGroupBys(timeAggregation));
        fishQuery.setReturnClause(getReturnClause(timeAggregation));

        return new DlocQuery(fishQuery);
    }

    private Clause getWhereClause(RepositoryContext repositoryContext, LocalDate dateFrom, LocalDate dateTo,
                                  List<String> committers, TimeAggregation timeAggregation) {
        AndClause whereClause = new AndClause();

        // The branch filter is added only when a branch is given; otherwise the clause has no
        // branch condition.
        if (repositoryContext.branch() != null) {
            whereClause.addClause(new OnBranchClause(repositoryContext.branch(), false, false, false));
        }

        // The aggregation unit picks both the range clause and, in the methods below, the group-by
        // and the returned field. Day and month are the only accepted values and anything else
        // throws.
        if (timeAggregation == TimeAggregation.day) {
            whereClause.addClause(new MultiDayRangeClause(dateFrom, dateTo, ZONE_UTC));
        } else if (timeAggregation == TimeAggregation.month) {
            whereClause.addClause(new MultiMonthRangeClause(dateFrom, dateTo, ZONE_UTC));
        } else {
            throw new IllegalArgumentException("Time aggregation value not supported: " + timeAggregation);
        }

        // An empty list adds no author clause, so commits by all authors are counted.
        if (!committers.isEmpty()) {
            whereClause.addClause(new AuthorsClause(committers));
        }
        return whereClause;
    }

    private Set<FishQuery.GroupBy> getGroupBys(TimeAggregation timeAggregation) {
        // The result is always a set of two group-bys: the period chosen by the aggregation unit,
        // plus the author.
        return ImmutableSet.of(timeAggregationToGroupBy(timeAggregation),
                FishQuery.GroupBy.AUTHOR);
    }

    private FishQuery.GroupBy timeAggregationToGroupBy(TimeAggregation timeAggregation) {
        switch (timeAggregation) {
            case day:
                return FishQuery.GroupBy.DAY;
            case month:
                return FishQuery.GroupBy.MONTH;
            default:
                throw new IllegalArgumentException("Time aggregation value not supported: " + timeAggregation);
        }
    }

    /**
     * The order of the addField calls fixes the row columns: 0 is the day or month, 1 the summed
     * lines added, 2 the summed lines removed and 3 the author. This matches the COLUMN_ constants
     * in DlocQuery.
     */
    private ReturnClause getReturnClause(TimeAggregation timeAggregation) {
        ReturnClause returnClause = new ReturnClause();
        if (timeAggregation == TimeAggregation.day) {
            returnClause.addField(new ReturnClause.DayField(ZONE_UTC));
        } else if (timeAggregation == TimeAggregation.month) {
            returnClause.addField(new ReturnClause.MonthField(ZONE_UTC));
        } else {
            throw new IllegalArgumentException("Time aggregation value not supported: " + timeAggregation);
        }

        ReturnClause.SumField sumLinesAddedField = new ReturnClause.SumField();
        sumLinesAddedField.setReturnField(new ReturnClause.LinesAddedField());
        returnClause.addField(sumLinesAddedField);

        ReturnClause.SumField sumLinesRemovedField = new ReturnClause.SumField();
        sumLinesRemovedField.setReturnField(new ReturnClause.LinesRemovedField());
        returnClause.addField(sumLinesRemovedField);

        returnClause.addField(new ReturnClause.AuthorField());
        return returnClause;
    }

    /**
     * Holds the built query and hides the column layout of its result rows from callers.
     */
    static class DlocQuery {
        private static final int COLUMN_TIME_PERIOD = 0;
        private static final int COLUMN_LINES_ADDED = 1;
        private static final int COLUMN_LINES_REMOVED = 2;
        private static final int COLUMN_AUTHOR = 3;

        private final FishQuery fishQuery;

        DlocQuery(FishQuery fishQuery) {
            this.fishQuery = fishQuery;
        }

        final String asString() {
            return fishQuery.makeQueryString();
        }

        /*
         * Data extraction methods abstract from content of data rows handling fields returned by the query
         */

        Temporal getTimePeriod(List<Object> row) {
            // Each getter casts the value at its column, so it only works on rows produced by this
            // query's return clause.
            return (Temporal) row.get(COLUMN_TIME_PERIOD);
        }

        int getLinesAdded(List<Object> row) {
            // The Integer is unboxed into an int, so the sum in this column must be present in the
            // row.
            return (Integer) row.get(COLUMN_LINES_ADDED);
        }

        int getLinesRemoved(List<Object> row) {
            return (Integer) row.get(COLUMN_LINES_REMOVED);
        }

        String getAuthor(List<Object> row) {
            return (String) row.get(COLUMN_AUTHOR);
        }
    }
}
