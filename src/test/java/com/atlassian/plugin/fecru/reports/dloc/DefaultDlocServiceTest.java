/*
 * Runs the DlocService that StandInFishEye builds from the dloc-data.json resource against
 * repository "alp". The tests check the committer list and its paging, whether a committer was
 * active in a range, the summary series by day and by month, and the series for chosen committer
 * names and user names. The expected numbers all come from that one data file, so the tests agree
 * with each other: Bob Builder's 20/10 on 2014-01-31 shows both in the day summary and in the
 * selected series. The helpers turn ISO text into a TimeRange and each series into names or
 * "timeFrom added/removed" strings, so a whole series compares in one assertEquals.
 */
package com.atlassian.plugin.fecru.reports.dloc;

import com.atlassian.fecru.page.Page;
import com.atlassian.fecru.page.PageRequest;
import com.atlassian.plugin.fecru.reports.dloc.model.Committer;
import com.atlassian.plugin.fecru.reports.dloc.model.RepositoryContext;
import com.atlassian.plugin.fecru.reports.dloc.model.TimeRange;
import com.atlassian.plugin.fecru.reports.dloc.rest.data.DlocData;
import com.atlassian.plugin.fecru.reports.dloc.rest.data.DlocDataSeries;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import standin.StandInFishEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The jobs behind the REST resource, through {@link DefaultDlocService} on the stand-in host and its test data.
 */
public class DefaultDlocServiceTest {
    /**
     * JUnit 4 makes a new instance for each test method, so each test gets its own service, built
     * from a fresh read of the resource.
     */
    private final DlocService dlocService = new StandInFishEye(new InputStreamReader(
            getClass().getResourceAsStream("/dloc-data.json"), StandardCharsets.UTF_8)).dlocService;

    private final RepositoryContext alp = RepositoryContext.create("alp");

    @Test
    public void committersAreListedOnceAsSpeltInRepositoryFilteredByNamePartAndPaged() {
        // A null name filter with limit 10 returns all three committers in one page. The expected
        // order is not alphabetical, so the assertion fixes the order the service gives and the
        // spelling each name has in the repository.
        Page<Committer> all = dlocService.getCommittersInRepository(alp, null, PageRequest.create(0, 10));
        // "LI" matches "Alice" only. "Bob Builder" has "il" and "carol" has neither, so the match
        // is on a part of the name, regardless of case.
        Page<Committer> page = dlocService.getCommittersInRepository(alp, "LI", PageRequest.create(0, 1));

        assertEquals(Arrays.asList("Bob Builder", "Alice", "carol"),
                all.getValues().stream().map(Committer::getDisplayName).collect(Collectors.toList()));
        assertEquals(Collections.singletonList(Committer.createFromCommitterName("Alice")), page.getValues());
        // One match with a limit of 1 ends exactly at the end of the matches, so the page is the
        // last one.
        assertTrue(page.isLastPage());
    }

    @Test
    public void committerIsActiveOnlyInRangeIncludingItsLastDay() {
        Committer bob = dlocService.getCommitterForUserName("alp", "bob");

        // A range that is the single day 2014-02-02 still counts Bob's 7/7 of that day, seen in
        // the day summary below.
        assertTrue(dlocService.isCommitterActiveIn(bob, alp, range("2014-02-02", "2014-02-02"), true));
        // Alice's last change in the data is on 2014-02-01, the day before this range starts, so
        // she is not active in it.
        assertFalse(dlocService.isCommitterActiveIn(Committer.createFromCommitterName("alice"), alp,
                range("2014-02-02", "2014-02-28"), true));
    }

    @Test
    public void summaryByDayHasTopCommitterAndAllCommittersWithEveryDay() {
        // A limit of 1 keeps only the top committer. Every day of the range gets a point, with 0/0
        // on days without changes.
        DlocData data = dlocService.getDlocData(alp, range("2014-01-29", "2014-02-03"), TimeAggregation.day, true, 1);

        assertEquals(Collections.singletonList("Bob Builder"), names(data.data));
        assertEquals(Arrays.asList("2014-01-29 0/0", "2014-01-30 0/0", "2014-01-31 20/10", "2014-02-01 0/0",
                "2014-02-02 7/7", "2014-02-03 0/0"), points(data.data.get(0)));
        assertEquals("all", data.all.seriesName);
        // The "all" series also counts committers left out by the limit. For example, 2014-01-30
        // has 15/2 here but 0/0 for Bob, and 2014-01-31 equals Bob's 20/10 alone.
        assertEquals(Arrays.asList("2014-01-29 0/0", "2014-01-30 15/2", "2014-01-31 20/10", "2014-02-01 3/1",
                "2014-02-02 7/7", "2014-02-03 0/0"), points(data.all));
    }

    @Test
    public void summaryByMonthOrdersCommittersByLinesAndCountsMerges() {
        // Merges are counted here (excludeMerges false), and up to 10 committers are kept.
        DlocData data = dlocService.getDlocData(alp, range("2014-01-15", "2014-02-10"), TimeAggregation.month, false, 10);

        assertEquals(Arrays.asList("carol", "Bob Builder", "Alice"), names(data.data));
        // Index 2 is Alice after the ordering above. The range starts on 2014-01-15, so her
        // January point sums only from that day on.
        assertEquals(Arrays.asList("2014-01 15/2", "2014-02 3/1"), points(data.data.get(2)));
        assertEquals(Arrays.asList("2014-01 35/12", "2014-02 110/108"), points(data.all));
        // The first point is January ("2014-01 35/12"), yet its timeTo prints "2014-02", so a
        // month point ends at the start of the next month.
        assertEquals("2014-02", data.all.data.get(0).timeTo.toString());
    }

    @Test
    public void selectedCommittersByNameInOtherCaseAndByUserName() {
        // Narrows the repository to branch "main" and path "/src", which changes the totals
        // compared with plain "alp".
        RepositoryContext mainSources = RepositoryContext.create("alp").branch("main").path("/src");

        DlocData data = dlocService.getDlocData(mainSources, range("2014-01-30", "2014-02-02"), TimeAggregation.day,
                true, Collections.singletonList("ALICE"), Collections.singletonList("bob"));

        // With committers or users chosen, no "all" series is returned.
        assertNull(data.all);
        // The user's series comes first and is named by its display name. The given committer name
        // keeps the case it was given in, "ALICE".
        assertEquals(Arrays.asList("Bob Builder", "ALICE"), names(data.data));
        // Bob's 7/7 of 2014-02-02 in the whole repository is 0/0 here, so that change lies outside
        // branch main or path /src.
        assertEquals(Arrays.asList("2014-01-30 0/0", "2014-01-31 20/10", "2014-02-01 0/0", "2014-02-02 0/0"),
                points(data.data.get(0)));
        // Alice's 10/2 on 2014-01-30 is part of the 15/2 that the whole repository shows for that
        // day.
        assertEquals(Arrays.asList("2014-01-30 10/2", "2014-01-31 0/0", "2014-02-01 3/1", "2014-02-02 0/0"),
                points(data.data.get(1)));
    }

    @Test
    public void selectedUserWithoutCommittersInRepositoryAddsNoData() {
        TimeRange days = range("2014-01-30", "2014-02-02");

        // "dave" is a user with no committer mapped in "alp", so he adds no series and no error.
        DlocData withCommitter = dlocService.getDlocData(alp, days, TimeAggregation.day, true,
                Collections.singletonList("alice"), Collections.singletonList("dave"));
        DlocData alone = dlocService.getDlocData(alp, days, TimeAggregation.day, true,
                Collections.emptyList(), Collections.singletonList("dave"));

        assertEquals(Collections.singletonList("alice"), names(withCommitter.data));
        // With only "dave" chosen, the result has no series at all rather than an empty one for
        // him.
        assertEquals(Collections.emptyList(), names(alone.data));
    }

    private static TimeRange range(String from, String to) {
        return TimeRange.create().from(LocalDate.parse(from)).to(LocalDate.parse(to));
    }

    private static List<String> names(List<DlocDataSeries> series) {
        return series.stream().map(s -> s.seriesName).collect(Collectors.toList());
    }

    private static List<String> points(DlocDataSeries series) {
        // timeFrom prints in ISO form, "2014-01-31" by day or "2014-01" by month.
        return series.data.stream().map(p -> p.timeFrom + " " + p.added + "/" + p.removed).collect(Collectors.toList());
    }
}
