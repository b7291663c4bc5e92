// Stand-in for the FishEye host: logs at debug the time elapsed since it was made.
package com.cenqua.fisheye.util;

import org.apache.log4j.Logger;

public class Timer {
    private final Logger logger;
    private final String name;
    private final long start = System.nanoTime();

    public Timer(Logger logger, String name) {
        this.logger = logger;
        this.name = name;
    }

    public void mark(String what) {
        logger.debug(name + ": " + what + " after " + (System.nanoTime() - start) / 1_000_000 + " ms");
    }

    public void end() {
        mark("ended");
    }
}
