// Stand-in for the FishEye host: handed in by the host.
package com.atlassian.fecru.user;

import java.util.TimeZone;

public interface EffectiveUserProvider {
    TimeZone getEffectiveTimezone();
}
