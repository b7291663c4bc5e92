// Stand-in for the FishEye host: a change set, read from the stand-in data.
package com.cenqua.fisheye.rep;

import java.time.Instant;
import java.util.Date;
import java.util.List;

public class ChangeSet {
    public String id;
    /** As spelt in the repository. */
    public String author;
    /** An ISO instant, such as 2014-01-31T10:15:00Z. */
    public String date;
    public String branch;
    public boolean merge;
    public List<FileChange> files;

    public Date getDateValue() {
        return Date.from(Instant.parse(date));
    }

    /** The lines that a change set added to and removed from one file. */
    public static class FileChange {
        public String path;
        public int added;
        public int removed;
    }
}
