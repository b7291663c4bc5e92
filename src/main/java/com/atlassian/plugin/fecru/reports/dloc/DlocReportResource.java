package com.atlassian.plugin.fecru.reports.dloc;

import com.atlassian.annotations.ExperimentalApi;
import com.atlassian.crucible.spi.services.NotFoundException;
import com.atlassian.fecru.page.Page;
import com.atlassian.fecru.page.PageRequest;
import com.atlassian.fecrurestplugin.common.data.PageData;
import com.atlassian.fisheye.spi.services.ServerInfoService;
import com.atlassian.plugin.fecru.reports.dloc.model.Committer;
import com.atlassian.plugin.fecru.reports.dloc.model.RepositoryContext;
import com.atlassian.plugin.fecru.reports.dloc.model.TimeRange;
import com.atlassian.plugin.fecru.reports.dloc.rest.LocalDateParameter;
import com.atlassian.plugin.fecru.reports.dloc.rest.data.ActivityData;
import com.atlassian.plugin.fecru.reports.dloc.rest.data.CommitterActivityData;
import com.atlassian.plugin.fecru.reports.dloc.rest.data.CommitterData;
import com.atlassian.plugin.fecru.reports.dloc.rest.data.DlocData;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import java.util.List;

import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

/**
 * HTTP Endpoint
 * <p>
 * Entry-point for 'DLOC Report' rest interface.
 * </p>
 */
@ExperimentalApi
@Scanned
@Path("/")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Singleton
public class DlocReportResource {

    private final DlocService dlocService;
    private final ServerInfoService serverInfoService;

    @Autowired
    public DlocReportResource(final DlocService dlocService,
                              @ComponentImport final ServerInfoService serverInfoService) {

        this.dlocService = dlocService;
        this.serverInfoService = serverInfoService;
    }

    /**
     * Retrieves paged list of committers that appear in the given repository, limited to those names that include a
     * given name part.
     * <h3>Resource URI</h3>
     * /r/committers/{repository}
     * <h3>Parameters</h3>
     * <table>
     * <caption></caption>
     * <tr><th>Name</th><th>Value</th><th>Optional</th>                              <th>Description</th></tr>
     * <tr><td>branch</td>      <td>string</td>     <td>optional, defaults to all</td><td>Include only commits in specified branch.</td></tr>
     * <tr><td>path</td>        <td>string</td>     <td>optional, defaults to all</td><td>Include only commits affecting files within specified directory/file path.</td></tr>
     * <tr><td>commitDateFrom</td>    <td>date</td>       <td>optional</td>                       <td>Include only commits from the specified day or later in ISO 8601 format ("yyyy-MM-dd").</td></tr>
     * <tr><td>commitDateTo</td>      <td>date</td>       <td>optional, defaults to latest</td>   <td>Include only commits up to and including the specified day in ISO 8601 format ("yyyy-MM-dd").</td></tr>
     * <tr><td>excludeMerges</td>   <td>boolean</td>    <td>optional, defaults to true</td>      <td>Whether to exclude merge commits.</td></tr>
     * <tr><td>name</td>          <td>string</td>     <td>optional, defaults to all</td>       <td>Include only committers whose username or login match this part of the name.</td></tr>
     * <tr><td>start</td>         <td>int</td>        <td>optional, defaults to 0</td>         <td>Index of the first committer to return.</td></tr>
     * <tr><td>limit</td>         <td>int</td>        <td>optional, defaults to 50</td>        <td>Limits the number of committers to return.</td></tr>
     * </table>
     *
     * @return list of committer data in a paged request
     * <h3>REST API Examples</h3>
     * <ul>
     * <li><strong>Get first 10 committers in matching the name part "bo":</strong><p>
     * <code>GET /r/committers/alp?name=bo&start=0&limit=10</code></p>
     * </li>
     * </ul>
     */
    @GET
    @Path("committers/{repository}")
    @Produces(APPLICATION_JSON)
    @AnonymousAllowed
    public Response getCommittersInRepo(@PathParam("repository") final String repository,
                                        @QueryParam("branch") final String branch,
                                        @QueryParam("path") final String path,
                                        @QueryParam("commitDateFrom") final LocalDateParameter dateFrom,
                                        @QueryParam("commitDateTo") final LocalDateParameter dateTo,
                                        @QueryParam("excludeMerges") @DefaultValue("true") final boolean excludeMerges,
                                        @QueryParam("name") final String namePart,
                                        @QueryParam("start") @DefaultValue("0") final int start,
                                        @QueryParam("limit") @DefaultValue("50") final int limit) {

        // The endpoints are @AnonymousAllowed, so this check runs first: without a Fisheye license
        // the call fails as not found before any repository or committer lookup happens.
        requireFishEyeLicense();

        // Absent branch or path query parameters arrive as null and are passed to the builder
        // unchanged; the table above documents them as meaning all branches or paths.
        final RepositoryContext repositoryContext = RepositoryContext.create(repository)
                .branch(branch)
                .path(path);

        // Both dates are null when their parameters are absent, since neither has a @DefaultValue.
        // This range only feeds the per-committer activity flag below.
        final TimeRange timeRange = TimeRange.create()
                .from(dateFrom)
                .to(dateTo);

        // start and limit are passed on without range checks. With the defaults (0, 50), a request
        // with no paging parameters asks for the first 50 committers.
        final PageRequest pageRequest = PageRequest.create(start, limit);

        // The listing is narrowed by repository context and name part only. Dates and
        // excludeMerges do not remove committers from the page; they only decide each committer's
        // activity flag.
        final Page<Committer> pageOfCommitters = dlocService.getCommittersInRepository(repositoryContext,
                namePart, pageRequest);

        // One isCommitterActiveIn call is made per committer in the page, so a limit of 50 means
        // up to 50 activity lookups in a single request.
        final Page<CommitterActivityData> pageOfCommittersWithActivity = pageOfCommitters.transform(committer -> {
            return CommitterActivityData.create(CommitterData.createFrom(committer))
                    .activity(
                            ActivityData.create(
                                    dlocService.isCommitterActiveIn(committer, repositoryContext, timeRange, excludeMerges)
                            )
                    );
        });

        // The page is wrapped in PageData for the JSON response rather than serialised directly.
        return Response.ok(PageData.create(pageOfCommittersWithActivity)).build();
    }


    /**
     * Retrieves data to be presented on the "Data Summary" DLOC report page.
     * <h3>Resource URI</h3>
     * /r/data-summary/{repository}
     * <h3>Parameters</h3>
     * <table>
     * <caption></caption>
     * <tr><th>Name</th><th>Value</th><th>Optional</th>                              <th>Description</th></tr>
     * <tr><td>branch</td>      <td>string</td>     <td>optional, defaults to all</td><td>Include only commits in specified branch.</td></tr>
     * <tr><td>path</td>        <td>string</td>     <td>optional, defaults to all</td><td>Include only commits affecting files within specified directory/file path.</td></tr>
     * <tr><td>commitDateFrom</td>    <td>date</td>       <td>optional</td>                       <td>Include only commits from the specified day or later in ISO 8601 format ("yyyy-MM-dd").</td></tr>
     * <tr><td>commitDateTo</td>      <td>date</td>       <td>optional, defaults to latest</td>   <td>Include only commits up to and including the specified day in ISO 8601 format ("yyyy-MM-dd").</td></tr>
     * <tr><td>excludeMerges</td>   <td>boolean</td>    <td>optional, defaults to true</td>      <td>Whether to exclude merge commits.</td></tr>
     * <tr><td>timeAggregation</td>         <td>string</td>  <td>optional, defaults to "day"</td>                <td>Specifies aggregation level for change count and author count data. Possible values are 'day' and 'month'</td></tr>
     * <tr><td>topCommitterCount</td>         <td>int</td>  <td>optional, defaults to 10</td>                <td>Specifies how many top committers to include in the report</td></tr>
     * </table>
     *
     * @return dloc report data for the summary report page
     * <h3>REST API Examples</h3>
     * <ul>
     * <li><strong>Retrieve dloc data for period aggregated by day for top 3 committers</strong><p><code>/r/data-summary/alp?commitDateFrom=2014-01-01&commitDateTo=2015-01-31&excludeMerges=true&timeAggregation=day&topCommitterCount=3</code></p>
     * </li>
     * </ul>
     */
    @GET
    @Path("data-summary/{repository}")
    @Produces(APPLICATION_JSON)
    @AnonymousAllowed
    public Response getSummaryDlocData(@PathParam("repository") final String repository,
                                       @QueryParam("branch") final String branch,
                                       @QueryParam("path") final String path,
                                       @QueryParam("commitDateFrom") final LocalDateParameter dateFrom,
                                       @QueryParam("commitDateTo") final LocalDateParameter dateTo,
                                       @QueryParam("timeAggregation") @DefaultValue("day") final TimeAggregation timeAggregation,
                                       @QueryParam("excludeMerges") @DefaultValue("true") final boolean excludeMerges,
                                       @QueryParam("topCommitterCount") @DefaultValue("10") final int topCommitterCount) {

        // Same license gate as the committer listing, checked before any report data is computed.
        requireFishEyeLicense();

        // timeAggregation is converted from the query string by the JAX-RS runtime before this
        // method runs, defaulting to "day". topCommitterCount (default 10) is passed through
        // unchecked.
        final DlocData dlocData = dlocService.getDlocData(RepositoryContext.create(repository).branch(branch).path(path),
                TimeRange.create().from(dateFrom).to(dateTo), timeAggregation, excludeMerges, topCommitterCount);

        return Response.ok(dlocData).build();
    }


    /**
     * Retrieves data to be presented on the "Select committers" DLOC report page.
     * <h3>Resource URI</h3>
     * /r/data-committers/{repository}
     * <h3>Parameters</h3>
     * <table>
     * <caption></caption>
     * <tr><th>Name</th><th>Value</th><th>Optional</th>                              <th>Description</th></tr>
     * <tr><td>branch</td>      <td>string</td>     <td>optional, defaults to all</td><td>Include only commits in specified branch.</td></tr>
     * <tr><td>path</td>        <td>string</td>     <td>optional, defaults to all</td><td>Include only commits affecting files within specified directory/file path.</td></tr>
     * <tr><td>commitDateFrom</td>    <td>date</td>       <td>optional</td>                       <td>Include only commits from the specified day or later in ISO 8601 format ("yyyy-MM-dd").</td></tr>
     * <tr><td>commitDateTo</td>      <td>date</td>       <td>optional, defaults to latest</td>   <td>Include only commits up to and including the specified day in ISO 8601 format ("yyyy-MM-dd").</td></tr>
     * <tr><td>excludeMerges</td>   <td>boolean</td>    <td>optional, defaults to true</td>      <td>Whether to exclude merge commits.</td></tr>
     * <tr><td>timeAggregation</td><td>string</td>  <td>optional, defaults to "day"</td><td>Specifies aggregation level for change count and author count data. Possible values are 'day' and 'month'</td></tr>
     * <tr><td>committer</td>     <td>string</td>     <td>optional</td>                       <td>May appear multiple times to specify the committer's commit name.</td></tr>
     * <tr><td>username</td>     <td>string</td>       <td>optional</td>                       <td>May appear multiple times to specify the committer's user name.</td></tr>
     * </table>
     *
     * @return dloc report data for the committer page
     * <h3>REST API Examples</h3>
     * <ul>
     * <li><strong>Retrieve dloc data for period, for a chosen committer, aggregated by month and with merge commits included</strong><p><code>/r/data-committers/alp?commitDateFrom=2014-01-01&commitDateTo=2014-12-31&excludeMerges=false&timeAggregation=month&committer=committerName</code></p>
     * </li>
     * </ul>
     */
    @GET
    @Path("data-committers/{repository}")
    @Produces(APPLICATION_JSON)
    @AnonymousAllowed
    public Response getCommittersDlocData(@PathParam("repository") final String repository,
                                          @QueryParam("branch") final String branch,
                                          @QueryParam("path") final String path,
                                          @QueryParam("commitDateFrom") final LocalDateParameter dateFrom,
                                          @QueryParam("commitDateTo") final LocalDateParameter dateTo,
                                          @QueryParam("timeAggregation") @DefaultValue("day") final TimeAggregation timeAggregation,
                                          @QueryParam("excludeMerges") @DefaultValue("true") final boolean excludeMerges,
                                          @QueryParam("committer") final List<String> committers,
                                          @QueryParam("username") final List<String> userNames) {

        // Same license gate as the other endpoints.
        requireFishEyeLicense();

        // Repeated committer and username parameters are collected in request order. Under JAX-RS,
        // an absent list parameter is injected as an empty list, not null.
        final DlocData dlocData = dlocService.getDlocData(
                RepositoryContext.create(repository).branch(branch).path(path),
                TimeRange.create().from(dateFrom).to(dateTo), timeAggregation, excludeMerges,
                committers, userNames);

        return Response.ok(dlocData).build();
    }


    /**
     * Reports a missing license as NotFoundException, so on a server without Fisheye the report
     * endpoints look absent rather than forbidden.
     */
    private void requireFishEyeLicense() {
        if (!serverInfoService.isFishEye()) {
            throw new NotFoundException("DLOC report requires Fisheye license");
        }
    }
}
