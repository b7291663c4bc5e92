// Stand-in for the FishEye host: which slice of the data a page holds.
package com.atlassian.fecru.page;

public class PageRequest {
    private final int start;
    private final int limit;

    private PageRequest(int start, int limit) {
        this.start = start;
        this.limit = limit;
    }

    public static PageRequest create(int start, int limit) {
        return new PageRequest(start, limit);
    }

    public int getStart() {
        return start;
    }

    public int getLimit() {
        return limit;
    }
}
