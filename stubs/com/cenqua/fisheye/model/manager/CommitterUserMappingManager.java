// Stand-in for the FishEye host: maps committer names to the users of the stand-in data.
package com.cenqua.fisheye.model.manager;

import com.atlassian.fecru.user.FecruUser;
import com.cenqua.fisheye.model.CommitterDisplayDetails;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class CommitterUserMappingManager {
    private final List<FecruUser> users;

    public CommitterUserMappingManager(List<FecruUser> users) {
        this.users = users;
    }

    /** The user that the committer name, in any case, is mapped to in the repository. */
    @Nullable
    public FecruUser getUserForCommitter(String repository, String committer) {
        return users.stream()
                .filter(user -> getAllCommittersForUserInRep(repository, user.getUsername()).stream()
                        .anyMatch(committer::equalsIgnoreCase))
                .findFirst()
                .orElse(null);
    }

    public List<String> getAllCommittersForUserInRep(String repository, String userName) {
        return getAllCommittersForUser(userName).getOrDefault(repository, Collections.emptyList());
    }

    /** Per repository, the committer names mapped to the user. */
    public Map<String, List<String>> getAllCommittersForUser(String userName) {
        return users.stream()
                .filter(user -> user.getUsername().equals(userName))
                .findFirst()
                .map(FecruUser::getCommitters)
                .orElse(Collections.emptyMap());
    }

    public List<CommitterDisplayDetails> constructUserListFromCommitters(String repository, List<String> committers) {
        return committers.stream()
                .map(committer -> {
                    FecruUser user = getUserForCommitter(repository, committer);
                    return user != null ? CommitterDisplayDetails.createFrom(committer, user)
                            : CommitterDisplayDetails.createFrom(committer);
                })
                .collect(Collectors.toList());
    }
}
