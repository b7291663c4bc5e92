// Stand-in for the FishEye host: a handle on a repository that may not be there.
package com.cenqua.fisheye.rep;

import java.util.function.Function;

import javax.annotation.Nullable;

public class RepositoryHandle {
    private final String name;
    @Nullable
    private final RepositoryEngine engine;

    public RepositoryHandle(String name, @Nullable RepositoryEngine engine) {
        this.name = name;
        this.engine = engine;
    }

    public RepositoryEngine acquireEngine() throws StateException {
        if (engine == null) {
            throw new StateException("Repository " + name + " is not there");
        }
        return engine;
    }

    public <T> T withEngine(Function<RepositoryEngine, T> function) throws StateException {
        return function.apply(acquireEngine());
    }

    public static class StateException extends Exception {
        public StateException(String message) {
            super(message);
        }
    }
}
