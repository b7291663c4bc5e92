// Stand-in for the FishEye host: handed in by the host.
package com.atlassian.plugin.webresource;

public interface WebResourceManager {
    void requireResourcesForContext(String context);
}
