// Stand-in for the FishEye host: the repositories of the stand-in data.
package com.cenqua.fisheye.config;

import com.cenqua.fisheye.rep.RepositoryEngine;
import com.cenqua.fisheye.rep.RepositoryHandle;

import java.util.Map;

public class RepositoryManager {
    private final Map<String, RepositoryEngine> repositories;

    public RepositoryManager(Map<String, RepositoryEngine> repositories) {
        this.repositories = repositories;
    }

    public RepositoryHandle getRepository(String name) {
        return new RepositoryHandle(name, repositories.get(name));
    }
}
