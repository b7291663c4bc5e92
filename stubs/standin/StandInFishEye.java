// Stand-in for the FishEye host: reads the stand-in data (what FishEye would have indexed) and builds the host's
// services and the plugin's own classes on them, as FishEye's Spring would wire them.
package standin;

import com.atlassian.crucible.spi.impl.SPIUserUtils;
import com.atlassian.crucible.spi.impl.SPIUtils;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.spi.services.SearchService;
import com.atlassian.plugin.fecru.reports.dloc.DefaultDlocService;
import com.atlassian.plugin.fecru.reports.dloc.DlocService;
import com.cenqua.fisheye.config.RepositoryManager;
import com.cenqua.fisheye.model.manager.CommitterUserMappingManager;
import com.cenqua.fisheye.rep.RepositoryEngine;
import com.google.gson.Gson;

import java.io.Reader;
import java.util.List;
import java.util.Map;

public class StandInFishEye {
    public final RepositoryManager repositoryManager;
    public final SPIUserUtils spiUserUtils;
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

    private static class Data {
        Map<String, RepositoryEngine> repositories;
        List<FecruUser> users;
    }
}
