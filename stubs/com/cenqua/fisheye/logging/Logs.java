// Stand-in for the FishEye host: hands out log4j loggers.
package com.cenqua.fisheye.logging;

import org.apache.log4j.Logger;

public final class Logs {
    private Logs() {
    }

    public static Logger loggerFor(Class<?> cls) {
        return Logger.getLogger(cls);
    }
}
