// Stand-in for the FishEye host: runs code on a repository.
package com.atlassian.crucible.spi.impl;

import com.atlassian.crucible.spi.services.NotFoundException;
import com.cenqua.fisheye.config.RepositoryManager;
import com.cenqua.fisheye.rep.RepositoryEngine;
import com.cenqua.fisheye.rep.RepositoryHandle;

import java.util.function.Function;

public class SPIUtils {
    private final RepositoryManager repositoryManager;

    public SPIUtils(RepositoryManager repositoryManager) {
        this.repositoryManager = repositoryManager;
    }

    public <T> T withRepository(String repository, Function<RepositoryEngine, T> function) {
        try {
            return repositoryManager.getRepository(repository).withEngine(function);
        } catch (RepositoryHandle.StateException e) {
            throw new NotFoundException(e.getMessage());
        }
    }
}
