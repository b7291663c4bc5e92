package com.atlassian.plugin.fecru.reports.dloc;

import com.atlassian.fecru.page.Page;
import com.atlassian.fecru.page.PageRequest;
import com.atlassian.plugin.fecru.reports.dloc.model.Committer;
import com.atlassian.plugin.fecru.reports.dloc.model.RepositoryContext;
import com.atlassian.plugin.fecru.reports.dloc.model.TimeRange;
import com.atlassian.plugin.fecru.reports.dloc.rest.data.DlocData;

import java.util.List;

/**
 * <p>
 * Designs the service interface that handles requests for both the
 * {@link DlocReportResource} HTTP interface as well as the {@link ReportServlet} servlet interface
 * </p>
 */
public interface DlocService {

    /**
     *
     * Get a paged list of committers in the given repository.
     *
     * @param repositoryContext a context of the repository to work on
     * @param namePart a name part to be used to filter committers returned from the paged list
     * @param pageRequest a page request
     * @return a paged list of committers
     */
    Page<Committer> getCommittersInRepository(final RepositoryContext repositoryContext,
                                              final String namePart, final PageRequest pageRequest);

    List<String> revealCommitterNames(final RepositoryContext repositoryContext, final Committer committer);

    Committer getCommitterForUserName(final String repository, final String userLogin);

    Committer getCommitterForCommitterName(final String repository, final String committer);

    boolean isCommitterActiveIn(final Committer committer, final RepositoryContext repositoryContext,
                                final TimeRange timeRange, final boolean excludeMerges);

    /**
     * Get data for the Summary Report page
     *
     * @param repositoryContext repository and repository scope context
     * @param timeRange a time range
     * @param timeAggregation aggregation level to be used when preparing activity data
     * @param excludeMerges whether to exclude merge commits from calculations
     * @param topCommitterCount how many top committers to include in the results
     * @return aggregated activity data to be shown on the report page
     */
    DlocData getDlocData(RepositoryContext repositoryContext, TimeRange timeRange, TimeAggregation timeAggregation,
                         boolean excludeMerges, int topCommitterCount);

    /**
     * Get data for a selected set of committers
     *
     * @param repositoryContext repository and repository scope context
     * @param timeRange a time range
     * @param timeAggregation aggregation level to be used when preparing activity data
     * @param excludeMerges whether to exclude merge commits from calculations
     * @param committers list of committer names
     * @param userNames list of user names
     * @return aggregated activity data to be shown on the report page
     */
    DlocData getDlocData(RepositoryContext repositoryContext, TimeRange timeRange,
            TimeAggregation timeAggregation, boolean excludeMerges, List<String> committers, List<String> userNames);
}
