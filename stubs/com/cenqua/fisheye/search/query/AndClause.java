// Stand-in for the FishEye host: all of its clauses hold.
package com.cenqua.fisheye.search.query;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class AndClause implements Clause {
    private final List<Clause> clauses = new ArrayList<>();

    public void addClause(Clause clause) {
        clauses.add(clause);
    }

    @Override
    public String queryText() {
        return clauses.stream().map(Clause::queryText).collect(Collectors.joining(" and ", "(", ")"));
    }
}
