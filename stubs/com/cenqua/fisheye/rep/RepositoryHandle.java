// Stand-in for the FishEye host: a handle on a repository that may not be there, counting who holds its engine.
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
        engine.holders.incrementAndGet();
        return engine;
    }

    public void releaseEngine() {
        engine.holders.decrementAndGet();
    }

    /** Whether the engine is acquired and not released yet: FishEye could not stop or maintain the repository. */
    public boolean isEngineInUse() {
        return engine != null && engine.holders.get() > 0;
    }

    public <T> T withEngine(Function<RepositoryEngine, T> function) throws StateException {
        RepositoryEngine acquired = acquireEngine();
        try {
            return function.apply(acquired);
        } finally {
            releaseEngine();
        }
    }

    public static class StateException extends Exception {
        public StateException(String message) {
            super(message);
        }
    }
}
