/*
 * Serves the DLOC report HTML page for one repository. doGet checks the repository name and the
 * caller's access, then builds a map of page data: REST endpoint URLs, a default date range, the
 * earliest commit date, and any preselected committers resolved through DlocService. It adds a
 * JSON, HTML-escaped copy of that map to the map itself. Before rendering the Soy template, it
 * requests the report web resources and sets directory-tree attributes on the request through
 * fillDirTreeParameters. Repository engines obtained from RepositoryManager handles are released
 * after use.
 */
package com.atlassian.plugin.fecru.reports.dloc;

import com.atlassian.crucible.spi.impl.SPIUserUtils;
import com.atlassian.crucible.spi.services.NotFoundException;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.plugin.fecru.reports.dloc.model.Committer;
import com.atlassian.plugin.fecru.reports.dloc.rest.data.CommitterActivityData;
import com.atlassian.plugin.fecru.reports.dloc.rest.data.CommitterData;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.webresource.WebResourceManager;
import com.atlassian.soy.renderer.SoyTemplateRenderer;
import com.cenqua.fisheye.Path;
import com.cenqua.fisheye.cache.RevisionCache;
import com.cenqua.fisheye.config.RepositoryManager;
import com.cenqua.fisheye.rep.ChangeSet;
import com.cenqua.fisheye.rep.RepositoryEngine;
import com.cenqua.fisheye.rep.RepositoryHandle;
import com.cenqua.fisheye.web.CookiePreferences;
import com.cenqua.fisheye.web.FishEyePathInfo;
import com.cenqua.fisheye.web.FisheyeRepositoryExplorer;
import com.cenqua.fisheye.web.PreferenceManager;
import com.cenqua.fisheye.web.WaybackSpec;
import com.cenqua.fisheye.web.dirtree.DirTreeViewParamsImpl;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * HTTP Endpoint
 * <p/>
 * Servlet entry-point for 'DLOC Report'.
 * <p>
 * This is the main report page that prepares and renders user interface delegating
 * to the {@link DlocReportResource} for data to be displayed on the screen.
 * </p>
 */
@Named
public class ReportServlet extends HttpServlet {

    private static final Logger logger      = Logger.getLogger(ReportServlet.class);

    private final SoyTemplateRenderer renderer;
    private final WebResourceManager webResourceManager;
    private final EffectiveUserProvider effectiveUserProvider;
    private final RepositoryManager repoManager;
    private final SPIUserUtils spiUserUtils;
    private final DlocService dlocService;

    @Inject
    public ReportServlet(@ComponentImport final SoyTemplateRenderer renderer,
                         @ComponentImport final WebResourceManager webResourceManager,
                         @ComponentImport final EffectiveUserProvider effectiveUserProvider,
                         @ComponentImport final RepositoryManager repoManager,
                         @ComponentImport final SPIUserUtils spiUserUtils,
                         final DlocService dlocService) {

        this.renderer = renderer;
        this.webResourceManager = webResourceManager;
        this.effectiveUserProvider = effectiveUserProvider;
        this.repoManager = repoManager;
        this.spiUserUtils = spiUserUtils;
        this.dlocService = dlocService;
    }

    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {

        final FishEyePathInfo pi = new FishEyePathInfo(req);

        String repository = pi.getRepname();

        // A missing or empty repository name ends the request with NotFoundException before any
        // permission check or repository access.
        if (Strings.isNullOrEmpty(repository)) {
            throw new NotFoundException("Repository is required");
        }

        // Access is checked before any repository data is read, so the earliest changeset and tree
        // data are never loaded for a repository the user cannot see.
        spiUserUtils.requireUserHasPermissionToAccess(repository);

        final Gson gson = new Gson();

        final Map<String, Object> data = new HashMap<>();

        final TimeZone tz = effectiveUserProvider.getEffectiveTimezone();

        final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

        // Stays null if the lookup below fails; commitDateMin is then an empty string and the page
        // sets no lower date bound.
        LocalDate earliestChangeset = null;
        try {
            final RepositoryHandle handle = repoManager.getRepository(repository);
            // Any exception thrown inside the engine callback, including one from a null
            // changeset, is caught below and only logged, so the page still renders.
            earliestChangeset = handle.withEngine(engine -> {
                final RevisionCache cache = engine.getRevisionCache();
                final ChangeSet cs = cache.findEarliestChangeset(Path.ROOT);

                // The changeset timestamp is turned into a calendar day in the user's timezone, so
                // a commit at 23:30 UTC counts as the next day for a user in UTC+2.
                return cs.getDateValue().toInstant()
                        .atZone(tz.toZoneId()).toLocalDate();
            });
        } catch (Exception e) {
            logger.warn("Cannot get the earliest changeset of the repository, any date may be selected", e);
        }


        // The only project/path we're interested in is the one provided in the URL - it's immutable
        final String path = "/" + pi.getLocalPath().toString();

        // Today minus six days through today, both inclusive, gives a seven-day default range
        // computed in the user's timezone.
        final String dateShortcutStart = LocalDate.now(tz.toZoneId()).minusDays(6).format(dateTimeFormatter);
        final String dateShortcutEnd = LocalDate.now(tz.toZoneId()).format(dateTimeFormatter);

        // An absent or empty parameter falls back to the shortcut date; a supplied value is passed
        // on as given, without parsing or validation here.
        final String commitDateFrom = getParameterValue(req, "commitDateFrom", dateShortcutStart);
        final String commitDateTo = getParameterValue(req, "commitDateTo", dateShortcutEnd);

        // Absent parameters become empty arrays, so the committer lookup below simply yields an
        // empty list.
        final String[] committers = getParameterValues(req, "committer", new String[0]);
        final String[] usernames = getParameterValues(req, "username", new String[0]);


        final String endpoint = req.getContextPath() + "/rest/reports/dloc-report/latest";
        // The repository name is HTML-escaped before it is embedded in each endpoint URL.
        final String committersEndpoint = endpoint + "/committers/" + StringEscapeUtils.escapeHtml4(repository);
        final String dataSummaryEndpoint = endpoint + "/data-summary/" + StringEscapeUtils.escapeHtml4(repository);
        final String dataCommittersEndpoint = endpoint + "/data-committers/" + StringEscapeUtils.escapeHtml4(repository);

        final String eyeQlEndpoint = req.getContextPath() + "/search/" + pi.getFullPath();


        data.put("eyeQlEndpoint", eyeQlEndpoint);
        data.put("dataSummaryEndpoint", dataSummaryEndpoint);
        data.put("dataCommittersEndpoint", dataCommittersEndpoint);
        data.put("committersEndpoint", committersEndpoint);
        data.put("path", path);
        data.put("pathInfo", repository + path);
        data.put("dateShortcutStart", dateShortcutStart);
        data.put("dateShortcutEnd", dateShortcutEnd);
        data.put("commitDateMin", earliestChangeset == null ? "" : earliestChangeset.format(dateTimeFormatter));
        data.put("commitDateFrom", commitDateFrom);
        data.put("commitDateTo", commitDateTo);

        final List<CommitterActivityData> initialCommitters = getCommittersUserData(repository, committers, usernames);
        // Each committer is listed by user name when one is known, otherwise by committer name.
        final String initialCommittersCsv = initialCommitters.stream()
                .map(cad -> cad.committer.userName != null ? cad.committer.userName : cad.committer.committerName)
                .collect(Collectors.joining(","));

        // The committer list is stored as a JSON string, so it appears as a nested string inside
        // serializedData.
        data.put("committers", gson.toJson(initialCommitters));
        data.put("commaSeparatedCommitters", initialCommittersCsv);

        // The JSON is built before serializedData is added, so it contains every other entry but
        // not itself.
        final String dataJson = gson.toJson(data);
        data.put("serializedData", StringEscapeUtils.escapeHtml4(dataJson));


        resp.setContentType("text/html");

        // Resource contexts must be requested before the template is rendered so the page includes
        // the report scripts and styles.
        webResourceManager.requireResourcesForContext("fecru.report");
        webResourceManager.requireResourcesForContext("fecru.report.dloc");

        // A repository state failure only drops the tree view; the request attributes are left
        // unset and the report page still renders.
        try {
            fillDirTreeParameters(req, pi, repository);
        } catch (RepositoryHandle.StateException e) {
            logger.warn("Cannot prepare data for tree view", e);
        }

        // render data in relevant template
        renderer.render(resp.getWriter(), "com.atlassian.fecru.plugins.fisheye-dloc-report-plugin:backend-templates", "FECRU.plugin.reports.dloc.backend.reportPage", data);
    }

    /**
     * Acquires a repository engine and always releases it in finally, even if building the
     * explorer throws.
     */
    private void fillDirTreeParameters(final HttpServletRequest req, final FishEyePathInfo pi, final String repository) throws RepositoryHandle.StateException {
        final RepositoryHandle handle = repoManager.getRepository(repository);
        RepositoryEngine repositoryEngine = handle.acquireEngine();
        try {
            // The tree is rooted at Path.ROOT when the path info is empty, but the explorer itself
            // is still given the local path.
            Path p = pi.isEmpty() ? Path.ROOT : pi.getLocalPath();
            CookiePreferences preferences = PreferenceManager.getPreferences(req);
            FisheyeRepositoryExplorer explorer = new FisheyeRepositoryExplorer(repositoryEngine, pi.getLocalPath(), WaybackSpec.fromPathInfo(pi), preferences);
            // Tree links point back to this servlet for the same repository.
            req.setAttribute("dirTreeViewBasePath", req.getContextPath() + "/plugins/servlet/dloc-report/" + repository);
            req.setAttribute("dirTreeViewParams", new DirTreeViewParamsImpl(explorer, p));
            req.setAttribute("dirTreeViewFileLinkFn", "require('FECRU/dloc-report/decorator-integration').dirTreeFileLinkHandler");
            req.setAttribute("dirTreeViewPathLinkFn", "require('FECRU/dloc-report/decorator-integration').dirTreePathLinkHandler");
        } finally {
            handle.releaseEngine();
        }
    }

    /**
     * Resolves the requested names into committers and drops any name for which the service
     * returns null. Committers found by user name come before those found by committer name.
     * Duplicates are not removed, so one person named both ways can appear twice.
     */
    private List<CommitterActivityData> getCommittersUserData(final String repository, final String[] committers, final String[] usernames) {
        final Stream<Committer> committersFromCommitters = Arrays.stream(committers)
                .map(committerName -> dlocService.getCommitterForCommitterName(repository, committerName))
                .filter(Objects::nonNull);

        final Stream<Committer> committersFromUsers = Arrays.stream(usernames)
                .map(userName -> dlocService.getCommitterForUserName(repository, userName))
                .filter(Objects::nonNull);

        final Stream<CommitterActivityData> committerDataStream = Stream.concat(committersFromUsers, committersFromCommitters)
                .map(CommitterData::createFrom)
                .map(CommitterActivityData::create);

        return committerDataStream.collect(Collectors.toList());
    }

    /**
     * Treats an empty value the same as a missing one, so "?commitDateFrom=" yields the default.
     */
    private static String getParameterValue(final HttpServletRequest req, final String param, final String defaultValue) {
        final String value = req.getParameter(param);

        if (Strings.isNullOrEmpty(value)) {
            return defaultValue;
        }

        return value;
    }


    /**
     * Returns the default when the parameter is absent or has no values; empty strings inside a
     * non-empty array are kept as they are.
     */
    private static String[] getParameterValues(final HttpServletRequest req, final String param, final String[] defaultValue) {
        final String[] value = req.getParameterValues(param);

        if (ArrayUtils.isEmpty(value)) {
            return defaultValue;
        }

        return value;
    }
}
