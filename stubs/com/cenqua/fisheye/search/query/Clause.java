// Stand-in for the FishEye host: a condition on change sets, written as query text.
package com.cenqua.fisheye.search.query;

public interface Clause {
    /** This clause as query text, which the SearchService stand-in reads back. */
    String queryText();

    static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
