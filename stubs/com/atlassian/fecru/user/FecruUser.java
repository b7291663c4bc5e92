// Stand-in for the FishEye host: a user, read from the stand-in data with the committer names mapped to it.
package com.atlassian.fecru.user;

import java.util.List;
import java.util.Map;

public class FecruUser {
    private String username;
    private String displayName;
    /** Per repository, the committer names mapped to this user. */
    private Map<String, List<String>> committers;

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Map<String, List<String>> getCommitters() {
        return committers;
    }
}
