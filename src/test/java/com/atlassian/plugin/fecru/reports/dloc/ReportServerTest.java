/*
 * Starts the HTTP server of StandInFishEye once for the class, with the dloc-data.json data, and
 * sends real GET requests to it. One test renders the report page and reads the JSON in its
 * data-serialized attribute, checking the endpoints, the dates and the committer list. It also
 * checks that the repository engine is free afterwards. The other tests check the status codes and
 * error texts for a missing repository, the missing license and bad REST parameters. The get
 * helper asserts the status first and then reads the normal or the error body to match it.
 */
package com.atlassian.plugin.fecru.reports.dloc;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.StandInFishEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The report page and the REST errors over HTTP, through the started stand-in host on a free port.
 */
public class ReportServerTest {
    /**
     * Static so that the server and its data outlive the per-method test instances and are shared
     * by all tests.
     */
    private static StandInFishEye fishEye;
    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        fishEye = new StandInFishEye(new InputStreamReader(ReportServerTest.class.getResourceAsStream("/dloc-data.json"),
                StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port. get builds its URLs from server.getURI(), so it
        // never needs the number.
        server = fishEye.serve(0);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void reportPageShowsPathAndDatesAndCarriesEndpointsAndCommittersAndReleasesEngine() throws IOException {
        // The path after the servlet name is the repository and directory, "alp/src". It asks for
        // the committer "ALICE" and the user "bob".
        String page = get("/plugins/servlet/dloc-report/alp/src?commitDateFrom=2014-01-30&commitDateTo=2014-02-02"
                + "&committer=ALICE&username=bob", 200);

        assertTrue(page, page.contains("alp/src</h1><p>From 2014-01-30 to 2014-02-02</p>"));
        Matcher serialized = Pattern.compile("data-serialized=\"([^\"]*)\"").matcher(page);
        assertTrue(page, serialized.find());
        // The attribute holds JSON with HTML escapes, such as &quot;, so it is unescaped before
        // Gson reads it as a map.
        Map<?, ?> data = new Gson().fromJson(StringEscapeUtils.unescapeHtml4(serialized.group(1)), Map.class);
        assertEquals("/rest/reports/dloc-report/latest/data-summary/alp", data.get("dataSummaryEndpoint"));
        assertEquals("/rest/reports/dloc-report/latest/data-committers/alp", data.get("dataCommittersEndpoint"));
        assertEquals("2014-01-30", data.get("commitDateFrom"));
        assertEquals("2014-02-02", data.get("commitDateTo"));
        // The user name comes first, then the committer as spelt in the repository, "Alice", not
        // as asked for, "ALICE".
        assertEquals("bob,Alice", data.get("commaSeparatedCommitters"));
        // Rendering the page must give the repository engine back when it is done.
        assertFalse(fishEye.repositoryManager.getRepository("alp").isEngineInUse());
    }

    @Test
    public void reportPageOfMissingRepositoryIsAnError() throws IOException {
        get("/plugins/servlet/dloc-report/nope", 500);
    }

    @Test
    public void restIsRefusedWithoutLicenseAndBadParametersAreBadRequests() throws IOException {
        // Without a FishEye license, the REST call answers 404 with the message as a JSON body.
        assertEquals("{\"message\":\"DLOC report requires Fisheye license\"}",
                get("/rest/reports/dloc-report/latest/committers/alp", 404));
        // 2014-02-30 has the form of a date but is not a real day, and it gives 400.
        assertTrue(get("/rest/reports/dloc-report/latest/data-summary/alp?commitDateFrom=2014-02-30", 400)
                .contains("Could not parse date: 2014-02-30"));
        // "week" is not a TimeAggregation value. The 400 body names it as TimeAggregation.week.
        assertTrue(get("/rest/reports/dloc-report/latest/data-committers/alp?timeAggregation=week", 400)
                .contains("TimeAggregation.week"));
    }

    private static String get(String path, int expectedStatus) throws IOException {
        // Resolving the relative path against the server URI keeps the chosen port and host.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getURI().resolve(path).toString()).openConnection();
        assertEquals(path, expectedStatus, connection.getResponseCode());
        // HttpURLConnection throws from getInputStream for statuses of 400 and up, so those bodies
        // are read from getErrorStream.
        try (InputStream body = expectedStatus < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(body.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
