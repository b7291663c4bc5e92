// Stand-in for the FishEye host: the users of the stand-in data, all of whom may see every repository there is.
package com.atlassian.crucible.spi.impl;

import com.atlassian.fecru.user.FecruUser;
import com.cenqua.fisheye.rep.RepositoryEngine;

import java.util.List;

import javax.annotation.Nullable;

public class SPIUserUtils {
    private final SPIUtils spiUtils;
    private final List<FecruUser> users;

    public SPIUserUtils(SPIUtils spiUtils, List<FecruUser> users) {
        this.spiUtils = spiUtils;
        this.users = users;
    }

    @Nullable
    public FecruUser getUserByName(String userName) {
        return users.stream().filter(user -> user.getUsername().equals(userName)).findFirst().orElse(null);
    }

    /** Throws NotFoundException for a repository that is not there. */
    public void requireUserHasPermissionToAccess(String repository) {
        spiUtils.withRepository(repository, RepositoryEngine::getChangeSets);
    }
}
