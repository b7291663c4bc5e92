/*
 * Answers committer and DLOC (lines added and removed) questions for one repository, optionally
 * narrowed to a path and branch, by building FishEye search queries and running them through
 * SearchService. The DLOC flow runs one tabular query, maps every returned or requested author
 * name, lowercased, to a Committer, and sums the rows into per-committer, per-period data points.
 * Dates and committers with no rows are then padded in, and the series are sorted by date and
 * ranked by total lines changed. Committer lookups also re-spell committer names with the case
 * found in the revision data. Every public method that takes a RepositoryContext checks repository
 * access before it queries anything.
 */
package com.atlassian.plugin.fecru.reports.dloc;

import com.atlassian.crucible.spi.impl.SPIUserUtils;
import com.atlassian.crucible.spi.impl.SPIUtils;
import com.atlassian.fecru.page.Page;
import com.atlassian.fecru.page.PageRequest;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.spi.data.TabularQueryResultData;
import com.atlassian.fisheye.spi.services.SearchService;
import com.atlassian.plugin.fecru.reports.dloc.model.Committer;
import com.atlassian.plugin.fecru.reports.dloc.model.RepositoryContext;
import com.atlassian.plugin.fecru.reports.dloc.model.TimeRange;
import com.atlassian.plugin.fecru.reports.dloc.rest.DlocDataPointFactory;
import com.atlassian.plugin.fecru.reports.dloc.rest.data.DlocData;
import com.atlassian.plugin.fecru.reports.dloc.rest.data.DlocDataPoint;
import com.atlassian.plugin.fecru.reports.dloc.rest.data.DlocDataSeries;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.cenqua.fisheye.Path;
import com.cenqua.fisheye.logging.Logs;
import com.cenqua.fisheye.model.CommitterDisplayDetails;
import com.cenqua.fisheye.model.manager.CommitterUserMappingManager;
import com.cenqua.fisheye.search.query.AndClause;
import com.cenqua.fisheye.search.query.AuthorsClause;
import com.cenqua.fisheye.search.query.DateRangeClause;
import com.cenqua.fisheye.search.query.FishQuery;
import com.cenqua.fisheye.search.query.OnBranchClause;
import com.cenqua.fisheye.search.query.ReturnClause;
import com.cenqua.fisheye.util.Timer;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Computes DLOC data per committer and maps between user names and committer names.
 */
@Named("dlocService")
public class DefaultDlocService implements DlocService {
    private static final Logger log = Logs.loggerFor(DefaultDlocService.class);
    /**
     * Used by getCommittersInRepository as the search path when the context has no path.
     */
    private static final Path EMPTY_PATH = new Path("");
    private static final Comparator<Temporal> TEMPORAL_COMPARATOR = TemporalComparator.SINGLETON;
    /**
     * One factory shared by all instances; it makes the zero-valued data points that the
     * aggregation code then adds lines to.
     */
    private static final DlocDataPointFactory dlocDataPointFactory = new DlocDataPointFactory();

    private final SPIUserUtils spiUserUtils;
    private final SPIUtils spiUtils;
    private final CommitterUserMappingManager committerUserMappingManager;
    private final SearchService searchService;

    @Autowired
    public DefaultDlocService(@ComponentImport SPIUserUtils spiUserUtils,
                              @ComponentImport SPIUtils spiUtils,
                              @ComponentImport CommitterUserMappingManager committerUserMappingManager,
                              @ComponentImport SearchService searchService) {
        this.spiUserUtils = spiUserUtils;
        this.spiUtils = spiUtils;
        this.committerUserMappingManager = committerUserMappingManager;
        this.searchService = searchService;
    }

    /**
     * Lists the repository's authors that match namePart, one page at a time; the whole matching
     * list is built and filtered before paging.
     */
    @Override
    public Page<Committer> getCommittersInRepository(RepositoryContext repositoryContext, @Nullable String namePart, PageRequest pageRequest) {
        requireUserRepositoryPermission(repositoryContext);
        return spiUtils.withRepository(repositoryContext.repository(), engine -> {
            Path path = repositoryContext.path() != null ? new Path(repositoryContext.path()) : EMPTY_PATH;
            // The "no_author" placeholder name is dropped so it never shows as a selectable
            // committer.
            List<String> committerNames = engine.getRevisionCache().findAuthors(path, repositoryContext.branch()).stream()
                    .filter(committer -> !committer.equals("no_author"))
                    .collect(Collectors.toList());

            List<CommitterDisplayDetails> committerDisplayDetails =
                    committerUserMappingManager.constructUserListFromCommitters(repositoryContext.repository(), committerNames);

            // sorted() with no comparator needs Committer to be Comparable; sorting before
            // distinct() keeps the output order stable while removing equal entries.
            List<Committer> committers =  committerDisplayDetails.stream()
                    .map(Committer::createFrom)
                    .sorted()
                    .distinct()
                    .filter(committer -> StringUtils.isEmpty(namePart) || StringUtils.containsIgnoreCase(committer.getDisplayName(), namePart))
                    .collect(Collectors.toList());

            // The case fix is applied to the built page, not to the full list, so the
            // per-committer search query in findRealCommitterForCommitter runs only for the
            // committers being returned.
            return Page.Builder.buildFromAllDataIterable(committers, pageRequest)
                    .transform(committer -> fixCommitterNameCase(repositoryContext.repository(), committer));
        });
    }


    // Replaces the committer name with the spelling found in the repository's revisions
    private Committer fixCommitterNameCase(String repository, Committer committer) {

        // Committers known only by user name are returned unchanged; if the lookup yields null or
        // an empty string, the original committer is kept as well.
        if (committer.getCommitterName() != null){
            String committerLowerCase = committer.getCommitterName();
            String committerName = findRealCommitterForCommitter(repository, committerLowerCase);

            if(!Strings.isNullOrEmpty(committerName)){
                return Committer.createFromCommitterName(committerName);
            }
        }

        return committer;
    }

    /**
     * Runs a search for at most one changeset whose author matches the given name and returns that
     * row's author column, which carries the spelling stored in the repository; with no row, the
     * input name is returned as given.
     */
    private String findRealCommitterForCommitter(final String repository, final String committerLowerCase) {
        FishQuery fishQuery = new FishQuery();
        AndClause whereClause = new AndClause();
        whereClause.addClause(new AuthorsClause(Lists.newArrayList(committerLowerCase)));
        fishQuery.setWhereClause(whereClause);
        fishQuery.setGroupBy(ImmutableSet.of());
        fishQuery.setOrderBy(FishQuery.OrderByType.NONE);
        // Offset 0 and limit 1: only the first match is needed to read the author spelling.
        fishQuery.setLimit(0,1);
        ReturnClause returnClause = new ReturnClause();
        returnClause.addField(new ReturnClause.AuthorField());
        fishQuery.setReturnClause(returnClause);

        TabularQueryResultData result = searchService.queryAsRows(repository, fishQuery.makeQueryString(), 1);
        // The iterator is requested twice; the second call's next() is relied on to return the
        // same first row that hasNext() saw.
        if(result.iterator().hasNext())
            return (String) result.iterator().next().get(0);
        return committerLowerCase;
    }


    /**
     * Returns all committer names for a given committer, relative to the repository we want the info from.
     * @param repositoryContext the repository context in which we want to get committer info from
     * @param committer committer we want to get the committer names from
     * @return the list of committer names considered for this user and repository.
     */
    @Override
    public List<String> revealCommitterNames(RepositoryContext repositoryContext, Committer committer) {
        requireUserRepositoryPermission(repositoryContext);
        // An explicit committer name takes priority over any user mapping; otherwise every
        // committer name mapped to the user in this repository is returned, which may be several.
        if (committer.getCommitterName() != null) {
            return Lists.newArrayList(committer.getCommitterName());
        } else {
            return committerUserMappingManager.getAllCommittersForUserInRep(repositoryContext.repository(), committer.getUserName());
        }
    }

    /**
     * Returns null when no user has that name; otherwise builds a user-based Committer and passes
     * it through the case fix, which leaves it unchanged because it has no committer name.
     */
    @Override
    public Committer getCommitterForUserName(String repository, String userName) {
        FecruUser user = spiUserUtils.getUserByName(userName);
        if (user != null) {
            return fixCommitterNameCase(repository, newCommitter(user));
        }
        return null;
    }

    /**
     * Always returns a committer, even if the name never committed, because
     * findRealCommitterForCommitter falls back to the given name.
     */
    @Override
    public Committer getCommitterForCommitterName(String repository, String committerName) {
        Committer committer = newCommitter(committerName);
        return fixCommitterNameCase(repository, committer);
    }

    /**
     * Answers whether at least one changeset matches the committer's names, the optional time
     * range, the branch and the path, by asking for a single row.
     */
    @Override
    public boolean isCommitterActiveIn(Committer committer, RepositoryContext repositoryContext,
                                       @Nullable TimeRange timeRange, boolean excludeMerges) {
        Preconditions.checkArgument(committer != null, "Committer not set");
        Preconditions.checkArgument(repositoryContext != null, "Repository context not set");
        requireUserRepositoryPermission(repositoryContext);

        FishQuery fishQuery = new FishQuery();
        AndClause whereClause = new AndClause();
        // revealCommitterNames repeats the permission check; for a user-based committer this
        // clause can list several committer names.
        whereClause.addClause(new AuthorsClause(revealCommitterNames(repositoryContext, committer)));
        // A range with both bounds null adds no date clause, so it behaves like a null range.
        if (timeRange != null && (timeRange.from() != null || timeRange.to() != null)) {
            whereClause.addClause(timeRangeToDateRangeClause(timeRange));
        }
        if (repositoryContext.branch() != null) {
            whereClause.addClause(new OnBranchClause(repositoryContext.branch(), false, false, false));
        }
        if (repositoryContext.path() != null) {
            fishQuery.setFromPath(new Path(repositoryContext.path()));
        }

        fishQuery.setExcludeMerges(excludeMerges);
        fishQuery.setWhereClause(whereClause);
        fishQuery.setGroupBy(ImmutableSet.of());
        fishQuery.setOrderBy(FishQuery.OrderByType.NONE);
        // One row is enough to prove activity, which keeps the query cheap.
        fishQuery.setLimit(0,1);
        ReturnClause returnClause = new ReturnClause();
        returnClause.addField(new ReturnClause.ChangeSetField());
        fishQuery.setReturnClause(returnClause);

        TabularQueryResultData result = searchService.queryAsRows(repositoryContext.repository(), fishQuery.makeQueryString(), 1);
        return result.iterator().hasNext();
    }

    /**
     * Converts calendar dates to an inclusive UTC millisecond range; a missing bound leaves that
     * side of the clause open.
     */
    private static DateRangeClause timeRangeToDateRangeClause(TimeRange timeRange) {
        DateRangeClause dateRangeClause = new DateRangeClause();
        LocalDate from = timeRange.from();
        LocalDate to = timeRange.to();
        if (from != null) {
            long fromTimestamp = from.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
            dateRangeClause.setMin(fromTimestamp);
        }
        if (to != null) {
            // The upper bound is the last millisecond of the "to" day: next midnight minus 1. With
            // from and to on the same day, the range spans 86,400,000 − 1 ms, so commits late on
            // that day still match.
            long toTimestamp = to.plusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli() - 1;
            dateRangeClause.setMax(toTimestamp);
        }
        dateRangeClause.setMinInclusive(true);
        dateRangeClause.setMaxInclusive(true);
        return dateRangeClause;
    }

    /**
     * Summary view: every committer is queried, the per-committer series are cut to
     * topCommitterCount, and an extra "all" series totals every committer.
     */
    @Override
    public DlocData getDlocData(RepositoryContext repositoryContext,
                                TimeRange timeRange,
                                TimeAggregation timeAggregation,
                                boolean excludeMerges,
                                int topCommitterCount) {

        requireUserRepositoryPermission(repositoryContext);
        Timer timer = new Timer(log, "getDlocData-summary");
        // An empty requested set adds no committer names, so the name map is built only from the
        // authors in the rows.
        Map<Committer, Map<Temporal, DlocDataPoint>> resultsPerCommitter =
                getResultsPerCommitter(repositoryContext, timeRange, timeAggregation, excludeMerges, Collections.emptySet(), timer);
        timer.mark("got results per committer");
        List<DlocDataSeries> committerDataSeries = getAsSortedDlocDataSeries(resultsPerCommitter, topCommitterCount, timer);
        timer.mark("got sorted dloc data series");
        // The "all" series is summed from the full, unlimited result map, so it includes
        // committers cut from committerDataSeries by topCommitterCount.
        DlocDataSeries aggregatedDataSeries = getAsSortedDlocDataSeries("all", getAggregatedDataSeries(resultsPerCommitter, timeAggregation));
        timer.end();
        return new DlocData(aggregatedDataSeries, committerDataSeries);
    }

    /**
     * Selected-committers view: only the given committer names, plus each user's committer names
     * in this repository, are queried, and no aggregated series is produced.
     */
    @Override
    public DlocData getDlocData(RepositoryContext repositoryContext,
                                TimeRange timeRange,
                                TimeAggregation timeAggregation,
                                boolean excludeMerges,
                                List<String> committers,
                                List<String> userNames) {
        // Throws IllegalArgumentException when both lists are empty; one non-empty list is enough.
        Preconditions.checkArgument(!committers.isEmpty() || !userNames.isEmpty(), "Empty list of requested committers");
        requireUserRepositoryPermission(repositoryContext);

        Timer timer = new Timer(log, "getDlocData-committers");
        Set<String> requestedCommitters = getRequestedCommitters(repositoryContext.repository(), committers, userNames, timer);
        if (requestedCommitters.isEmpty()) {
            // the users named have no committers in this repository: an empty list would query all committers
            return new DlocData(null, Collections.emptyList());
        }

        Map<Committer, Map<Temporal, DlocDataPoint>> resultsPerCommitter =
                getResultsPerCommitter(repositoryContext, timeRange, timeAggregation, excludeMerges, requestedCommitters, timer);
        timer.mark("got results per committer");
        // Integer.MAX_VALUE means no series is dropped; all requested and returned committers are
        // ranked.
        List<DlocDataSeries> committerDataSeries = getAsSortedDlocDataSeries(resultsPerCommitter, Integer.MAX_VALUE, timer);
        timer.end();

        return new DlocData(null, committerDataSeries);
    }

    /**
     * Builds the DLOC query from the context, range, aggregation and committer names, then hands
     * it to the overload that runs it and folds the rows.
     */
    private Map<Committer, Map<Temporal, DlocDataPoint>> getResultsPerCommitter(RepositoryContext repositoryContext,
                                                                                TimeRange timeRange,
                                                                                TimeAggregation timeAggregation,
                                                                                boolean excludeMerges,
                                                                                Set<String> requestedCommitters,
                                                                                Timer timer) {
        // The committer set is copied in its iteration order; for the LinkedHashSet from
        // getRequestedCommitters, that is first-seen order.
        DlocQueryBuilder.DlocQuery query =  new DlocQueryBuilder()
                .withRepository(repositoryContext)
                .withTimeRange(timeRange)
                .withCommitters(ImmutableList.copyOf(requestedCommitters))
                .withTimeAggregation(timeAggregation)
                .withExcludeMerges(excludeMerges)
                .buildQuery();
        timer.mark("constructed dloc query");
        return getResultsPerCommitter(query, repositoryContext, requestedCommitters, timeRange, timeAggregation, timer);
    }

    /**
     * Sums the added and removed counts of all committers for each period into new points, so the
     * per-committer points are never changed. For example, committer A adding 3 and B adding 4 in
     * one month gives 7 added for that month.
     */
    private Map<Temporal, DlocDataPoint> getAggregatedDataSeries(Map<Committer, Map<Temporal, DlocDataPoint>> resultSet,
                                                                 TimeAggregation timeAggregation) {
        Map<Temporal, DlocDataPoint> allCommittersDataPoints = new HashMap<>();

        for (Map<Temporal, DlocDataPoint> oneCommitterValues : resultSet.values()) {
            for (Map.Entry<Temporal, DlocDataPoint> oneCommitterDataPointEntry : oneCommitterValues.entrySet()) {
                DlocDataPoint oneCommitterDataPoint = oneCommitterDataPointEntry.getValue();

                // The key's own temporal builds the empty point, so the aggregate keeps the day or
                // month granularity of the input.
                DlocDataPoint aggregatedDataPoint = allCommittersDataPoints.computeIfAbsent(oneCommitterDataPointEntry.getKey(), t -> {
                    return dlocDataPointFactory.newEmptyDlocDataPoint(oneCommitterDataPointEntry.getKey(), timeAggregation);
                });

                aggregatedDataPoint.added += oneCommitterDataPoint.added;
                aggregatedDataPoint.removed += oneCommitterDataPoint.removed;
            }
        }

        return allCommittersDataPoints;
    }

    /**
     * Merges the explicit committer names with every committer name mapped to each user in this
     * repository. Users with no entry for the repository add nothing.
     */
    private Set<String> getRequestedCommitters(String repository, List<String> committers, List<String> usernames, Timer timer) {
        // The LinkedHashSet removes exact duplicates and keeps the explicit names first; names
        // that differ only in case are both kept.
        Set<String> requestedCommitters =
                Stream.concat(committers.stream(), usernames.stream()
                .map(username -> committerUserMappingManager.getAllCommittersForUser(username))
                .map(m -> m.getOrDefault(repository, Collections.emptyList()))
                .flatMap(c -> c.stream()))
                .collect(Collectors.toCollection(LinkedHashSet::new));
        timer.mark("collected requested committers");
        return requestedCommitters;
    }

    /**
     * Runs the query, then folds each row into a Committer → period → point map, where rows of the
     * same author and period add together.
     */
    private Map<Committer, Map<Temporal, DlocDataPoint>> getResultsPerCommitter(DlocQueryBuilder.DlocQuery query,
                                                                                RepositoryContext repositoryContext,
                                                                                Set<String> requestedCommitters,
                                                                                TimeRange timeRange,
                                                                                TimeAggregation timeAggregation,
                                                                                Timer timer) {
        TabularQueryResultData rows = searchService.queryAsRows(repositoryContext.repository(), query.asString());
        timer.mark("collected tabular query results data");
        Map<String, Committer> committerNameToCommitter = getCommitterNameToCommitterMap(repositoryContext, requestedCommitters, query, rows);
        timer.mark("constructed committer map");
        Map<Committer, Map<Temporal, DlocDataPoint>> resultSet = new HashMap<>();
        for (List<Object> row : rows) {
            Temporal timePeriod = query.getTimePeriod(row);
            int linesAdded = query.getLinesAdded(row);
            int linesRemoved = query.getLinesRemoved(row);

            // The lookup never misses for a non-null author, because the map keys include every
            // row author lowercased; names that differ only in case share one key and so one
            // series.
            Committer author = committerNameToCommitter.get(toLowerCase(query.getAuthor(row)));

            DlocDataPoint dlocDataPoint = resultSet
                    .computeIfAbsent(author, key -> new HashMap<>())
                    .computeIfAbsent(timePeriod, key -> dlocDataPointFactory.newEmptyDlocDataPoint(timePeriod, timeAggregation));

            dlocDataPoint.added += linesAdded;
            dlocDataPoint.removed += linesRemoved;
        }
        timer.mark("aggregated results into dloc data points");

        // Removing "no_author" from the name map keeps fillInMissingCommitters from adding it back
        // as an empty series; resultSet loses the entry keyed by a committer built from that name.
        committerNameToCommitter.remove("no_author");
        resultSet.remove(Committer.createFromCommitterName("no_author"));

        // With no rows, nothing is padded, so even requested committers get no series and the
        // caller receives empty lists.
        if (!resultSet.isEmpty()) {
            fillInMissingDates(timeRange, timeAggregation, resultSet);
            // Must run after fillInMissingDates: the padded committers get an ImmutableMap, and
            // putIfAbsent on it in fillInMissingDates would throw UnsupportedOperationException.
            fillInMissingCommitters(committerNameToCommitter, resultSet);
        }

        return resultSet;
    }

    private Map<String, Committer> getCommitterNameToCommitterMap(RepositoryContext repositoryContext,
                                                                  Set<String> requestedCommitters,
                                                                  DlocQueryBuilder.DlocQuery query,
                                                                  TabularQueryResultData rows) {
        Set<String> returnedCommitters = getReturnedCommitters(query, rows);

        // we need maps for both requested and returned committers, when both have different case,
        // e.g. different OS/client
        return getRequestedAndReturnedCommitterMap(repositoryContext.repository(),
                Sets.union(requestedCommitters, returnedCommitters));
    }

    /**
     * Maps each lowercased name to a Committer built from the name's mapped user if there is one,
     * else from the name itself.
     */
    private Map<String, Committer> getRequestedAndReturnedCommitterMap(String repository, Set<String> committers) {
        Map<String, Committer> returnMap = new HashMap<>();
        for (String committerName : committers){
            FecruUser userForCommitter = committerUserMappingManager.getUserForCommitter(repository, committerName);
            // putIfAbsent keeps the first spelling for each lowercased key; Guava's union iterates
            // the requested set before the returned-only names, so a requested spelling wins over
            // a returned one.
            returnMap.putIfAbsent(toLowerCase(committerName),
                    userForCommitter != null ? newCommitter(userForCommitter) : newCommitter(committerName));
        }
        return returnMap;
    }

    /**
     * Collects each row's author exactly as returned, keeping case, so the case-folding happens
     * only in the name map.
     */
    private Set<String> getReturnedCommitters(DlocQueryBuilder.DlocQuery query, TabularQueryResultData rows) {
        return rows.getRows().stream()
                .map(row -> query.getAuthor(row))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Gives every committer that has rows a point for each period in the range, adding zero points
     * where none exist; existing points are kept. This needs both range bounds.
     */
    private void fillInMissingDates(TimeRange timeRange, TimeAggregation timeAggregation, Map<Committer, Map<Temporal, DlocDataPoint>> resultSet) {
        List<Temporal> allDates = getAllDatesInPeriod(timeRange.from(), timeRange.to(), timeAggregation);
        for (Map<Temporal, DlocDataPoint> dataPointsOfOneAuthor : resultSet.values()) {
            for (Temporal date : allDates) {
                dataPointsOfOneAuthor.putIfAbsent(date, dlocDataPointFactory.newEmptyDlocDataPoint(date, timeAggregation));
            }
        }
    }

    /**
     * Adds every mapped committer with no rows as an empty, immutable series so they still appear
     * in the output with zero lines.
     */
    private void fillInMissingCommitters(Map<String, Committer> committerMap, Map<Committer, Map<Temporal, DlocDataPoint>> resultSet) {
        for (Committer committer : committerMap.values()) {
            resultSet.putIfAbsent(committer, ImmutableMap.of());
        }
    }

    /**
     * Turns each committer's map into a series named by display name, with points in date order,
     * then ranks and limits the series.
     */
    private static List<DlocDataSeries> getAsSortedDlocDataSeries(Map<Committer, Map<Temporal, DlocDataPoint>> authorToSeries, int limit, Timer timer) {
        List<DlocDataSeries> dataSeries = new ArrayList<>();
        for (Map.Entry<Committer, Map<Temporal, DlocDataPoint>> authorToDataPoints : authorToSeries.entrySet()) {
            Committer author = authorToDataPoints.getKey();
            Map<Temporal, DlocDataPoint> dateToDataPoint = authorToDataPoints.getValue();
            dataSeries.add(getAsSortedDlocDataSeries(author.getDisplayName(), dateToDataPoint));
        }
        timer.mark("sorted dloc data points by date");

        return sortByCommitActivity(dataSeries, limit);
    }

    /**
     * Ranks by total lines changed, descending, then by series name, and keeps the first limit.
     * For example, A with 10 added and 5 removed (15) comes after B with 20 added.
     */
    private static List<DlocDataSeries> sortByCommitActivity(List<DlocDataSeries> dataSeries, int limit) {
        return dataSeries.stream()
                .map(CommitterTotalLines::new)
                .sorted(CommitterTotalLines.COMPARATOR)
                .limit(limit)
                .map(committerTotalLines -> committerTotalLines.dataSeries)
                .collect(Collectors.toList());
    }

    /**
     * Orders points by their temporal key using the shared comparator, since a HashMap has no
     * order.
     */
    private static DlocDataSeries getAsSortedDlocDataSeries(String seriesName, Map<Temporal, DlocDataPoint> dateToDataPoint) {
        List<DlocDataPoint> dataPoints = dateToDataPoint.entrySet().stream()
                .sorted(Map.Entry.<Temporal, DlocDataPoint>comparingByKey(TEMPORAL_COMPARATOR))
                .map(e -> e.getValue())
                .collect(Collectors.toList());
        return new DlocDataSeries(seriesName, dataPoints);
    }

    private static Committer newCommitter(String committer) {
        return Committer.createFrom(CommitterDisplayDetails.createFrom(committer));
    }

    private static Committer newCommitter(FecruUser fecruUser) {
        return Committer.createFrom(CommitterDisplayDetails.createFrom(null, fecruUser));
    }

    /**
     * A fixed locale makes lowercasing independent of the server default, which for some languages
     * maps letters such as "I" differently.
     */
    private static String toLowerCase(String input) {
        return input.toLowerCase(Locale.US);
    }

    /**
     * Lists every period from dateFrom to dateTo, both inclusive: each day for day aggregation,
     * otherwise each calendar month. For example, a range from the 15th of one month to the 2nd of
     * the month two later gives 3 months with month aggregation.
     */
    @VisibleForTesting
    static List<Temporal> getAllDatesInPeriod(LocalDate dateFrom, LocalDate dateTo, TimeAggregation timeAggregation) {
        // A comparison result below 1 means dateFrom is on or before dateTo; a later dateFrom
        // throws IllegalArgumentException.
        Preconditions.checkArgument(TEMPORAL_COMPARATOR.compare(dateFrom, dateTo) < 1, "dateFrom (%s) must not be later than dateTo(%s)", dateFrom, dateTo);

        ArrayList<Temporal> allDates = new ArrayList<>();
        TemporalUnit incrementUnit;
        Temporal start, end;
        // Any aggregation other than day is treated as monthly, with both dates truncated to their
        // YearMonth, so partial months count as whole periods.
        if (timeAggregation == TimeAggregation.day) {
            incrementUnit = ChronoUnit.DAYS;
            start = dateFrom;
            end = dateTo;
        } else {
            incrementUnit = ChronoUnit.MONTHS;
            start = YearMonth.from(dateFrom);
            end = YearMonth.from(dateTo);
        }
        // The loop stops after the last period equal to end; with equal bounds, exactly one period
        // is returned.
        for (Temporal current = start; TEMPORAL_COMPARATOR.compare(current, end) < 1; current = current.plus(1, incrementUnit)) {
            allDates.add(current);
        }
        return allDates;
    }

    /**
     * Delegates the access check for the context's repository to spiUserUtils; callers run it
     * before any repository query.
     */
    private void requireUserRepositoryPermission(RepositoryContext repositoryContext) {
        spiUserUtils.requireUserHasPermissionToAccess(repositoryContext.repository());
    }

    /**
     * Pairs a series with its precomputed total of added plus removed lines, so the comparator
     * does not re-sum during sorting.
     */
    private static class CommitterTotalLines {
        /**
         * reversed() applies only to the line total, so ties on total are broken by series name in
         * ascending order.
         */
        private static final Comparator<CommitterTotalLines> COMPARATOR =
                Comparator.comparingInt((CommitterTotalLines committerTotalLines) -> committerTotalLines.sumOfLines)
                        .reversed()
                        .thenComparing(committerTotalLines -> committerTotalLines.dataSeries.seriesName);

        private final DlocDataSeries dataSeries;
        private final int sumOfLines;

        public CommitterTotalLines(DlocDataSeries dataSeries) {
            this.dataSeries = dataSeries;
            this.sumOfLines = getSumOfLines(dataSeries);
        }

        /**
         * Each point contributes added + removed; a series padded with an empty map sums to 0 and
         * ranks after any committer with changes.
         */
        private static int getSumOfLines(DlocDataSeries committerData) {
            return committerData.data.stream()
                    .mapToInt(dlocDataPoint -> dlocDataPoint.added + dlocDataPoint.removed)
                    .sum();
        }
    }
}
