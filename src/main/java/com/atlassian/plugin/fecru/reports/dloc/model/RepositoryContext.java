/*
 * Describes where to look up data: a required repository name plus an optional branch and path.
 * Set them by chaining branch() and path() after create(). Both setters change and return the same
 * instance, and a later call replaces an earlier value.
 */
package com.atlassian.plugin.fecru.reports.dloc.model;

import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * Sources content to lookup specific data for.
 */
public class RepositoryContext {
    private final String repository;
    private String branch;
    private String path;

    private RepositoryContext(String repository) {
        this.repository = repository;
    }

    public static RepositoryContext create(String repository) {
        // A null name fails fast with IllegalArgumentException.
        Preconditions.checkArgument(repository != null, "Repository name not set");

        return new RepositoryContext(repository);
    }

    public RepositoryContext branch(@Nullable String branch) {
        this.branch = branch;

        return this;
    }

    public RepositoryContext path(@Nullable String path) {
        this.path = path;

        return this;
    }

    public String repository() {
        return repository;
    }

    @Nullable
    public String branch() {
        return branch;
    }

    @Nullable
    public String path() {
        return path;
    }
}
