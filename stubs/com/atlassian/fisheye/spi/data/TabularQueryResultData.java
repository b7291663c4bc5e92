// Stand-in for the FishEye host: the rows that a query returns.
package com.atlassian.fisheye.spi.data;

import java.util.Iterator;
import java.util.List;

public class TabularQueryResultData implements Iterable<List<Object>> {
    private final List<List<Object>> rows;

    public TabularQueryResultData(List<List<Object>> rows) {
        this.rows = rows;
    }

    public List<List<Object>> getRows() {
        return rows;
    }

    @Override
    public Iterator<List<Object>> iterator() {
        return rows.iterator();
    }
}
