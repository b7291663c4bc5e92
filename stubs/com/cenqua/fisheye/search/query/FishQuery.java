// Stand-in for the FishEye host: a query on a repository's file revisions, written as text by makeQueryString().
package com.cenqua.fisheye.search.query;

import com.cenqua.fisheye.Path;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

public class FishQuery {
    private Path fromPath;
    private Clause whereClause;
    private boolean excludeMerges;
    private Set<GroupBy> groupBy = Collections.emptySet();
    private ReturnClause returnClause;
    private String limit = "";

    public enum GroupBy {
        DAY, MONTH, AUTHOR
    }

    public enum OrderByType {
        NONE
    }

    public void setFromPath(Path fromPath) {
        this.fromPath = fromPath;
    }

    public void setWhereClause(Clause whereClause) {
        this.whereClause = whereClause;
    }

    public void setExcludeMerges(boolean excludeMerges) {
        this.excludeMerges = excludeMerges;
    }

    public void setGroupBy(Set<GroupBy> groupBy) {
        this.groupBy = groupBy;
    }

    /** Only NONE is asked for: the rows come in any order. */
    public void setOrderBy(OrderByType orderBy) {
    }

    public void setLimit(int offset, int count) {
        this.limit = " limit " + offset + ", " + count;
    }

    public void setReturnClause(ReturnClause returnClause) {
        this.returnClause = returnClause;
    }

    public String makeQueryString() {
        return "select revisions"
                + (fromPath != null ? " from dir " + Clause.quote(fromPath.toString()) : "")
                + (whereClause != null ? " where " + whereClause.queryText() : "")
                + (excludeMerges ? " exclude merges" : "")
                + (groupBy.isEmpty() ? "" : groupBy.stream().map(g -> g.name().toLowerCase(Locale.ROOT))
                        .collect(Collectors.joining(", ", " group by ", "")))
                + " return " + returnClause.queryText()
                + limit;
    }
}
