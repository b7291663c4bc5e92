// Stand-in for the FishEye host: the author is among the names, in any case.
package com.cenqua.fisheye.search.query;

import java.util.List;
import java.util.stream.Collectors;

public class AuthorsClause implements Clause {
    private final List<String> authors;

    public AuthorsClause(List<String> authors) {
        this.authors = authors;
    }

    @Override
    public String queryText() {
        return authors.stream().map(Clause::quote).collect(Collectors.joining(", ", "author in (", ")"));
    }
}
