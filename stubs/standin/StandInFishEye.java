// Stand-in for the FishEye host: reads the stand-in data (what FishEye would have indexed) and builds the host's
// services and the plugin's own classes on them, as FishEye's Spring would wire them; main serves them with Jetty on
// localhost: java standin.StandInFishEye DATA_FILE PORT
package standin;

import com.atlassian.crucible.spi.impl.SPIUserUtils;
import com.atlassian.crucible.spi.impl.SPIUtils;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.spi.services.SearchService;
import com.atlassian.plugin.fecru.reports.dloc.DefaultDlocService;
import com.atlassian.plugin.fecru.reports.dloc.DlocReportResource;
import com.atlassian.plugin.fecru.reports.dloc.DlocService;
import com.atlassian.plugin.fecru.reports.dloc.ReportServlet;
import com.atlassian.plugin.fecru.reports.dloc.rest.provider.DefaultExceptionMapper;
import com.atlassian.plugin.fecru.reports.dloc.rest.provider.IllegalArgumentExceptionMapper;
import com.atlassian.plugin.fecru.reports.dloc.rest.provider.NotFoundExceptionMapper;
import com.atlassian.plugin.fecru.reports.dloc.rest.provider.NotPermittedExceptionMapper;
import com.atlassian.plugin.fecru.reports.dloc.rest.provider.ParamExceptionMapper;
import com.cenqua.fisheye.config.RepositoryManager;
import com.cenqua.fisheye.model.manager.CommitterUserMappingManager;
import com.cenqua.fisheye.rep.RepositoryEngine;
import com.google.gson.Gson;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.api.json.JSONConfiguration;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class StandInFishEye {
    public final RepositoryManager repositoryManager;
    private final SPIUserUtils spiUserUtils;
    public final DlocService dlocService;

    /** The data: repositories by name, each with its change sets, and users with their committer names. */
    public StandInFishEye(Reader data) {
        Data read = new Gson().fromJson(data, Data.class);
        repositoryManager = new RepositoryManager(read.repositories);
        SPIUtils spiUtils = new SPIUtils(repositoryManager);
        spiUserUtils = new SPIUserUtils(spiUtils, read.users);
        dlocService = new DefaultDlocService(spiUserUtils, spiUtils, new CommitterUserMappingManager(read.users),
                new SearchService(spiUtils));
    }

    public static void main(String[] args) throws Exception {
        try (Reader data = Files.newBufferedReader(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            new StandInFishEye(data).serve(Integer.parseInt(args[1])).join();
        }
    }

    /**
     * Serves the REST resource, with the exception mappers of its provider package, and the report servlet, on
     * localhost; port 0 takes a free one. FishEye is not licensed here: isFishEye() answers false. FishEye's web
     * resources are not rebuilt: the web-resource manager asks for none.
     */
    public Server serve(int port) throws Exception {
        ResourceConfig rest = new DefaultResourceConfig(DefaultExceptionMapper.class, IllegalArgumentExceptionMapper.class,
                NotFoundExceptionMapper.class, NotPermittedExceptionMapper.class, ParamExceptionMapper.class);
        rest.getSingletons().add(new DlocReportResource(dlocService, () -> false));
        rest.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
        rest.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, true);

        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new ServletContainer(rest)), "/rest/reports/dloc-report/latest/*");
        context.addServlet(new ServletHolder(new ReportServlet(new ClosureTemplatesRenderer(),
                resourceContext -> { }, TimeZone::getDefault, repositoryManager, spiUserUtils, dlocService)),
                "/plugins/servlet/dloc-report/*");

        Server server = new Server(new InetSocketAddress("localhost", port));
        server.setHandler(context);
        server.start();
        return server;
    }

    private static class Data {
        Map<String, RepositoryEngine> repositories;
        List<FecruUser> users;
    }
}
