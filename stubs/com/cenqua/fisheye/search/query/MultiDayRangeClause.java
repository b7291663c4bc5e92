// Stand-in for the FishEye host: the change set's day, in the zone, is from..to.
package com.cenqua.fisheye.search.query;

import java.time.LocalDate;
import java.time.ZoneId;

public class MultiDayRangeClause implements Clause {
    private final LocalDate from;
    private final LocalDate to;
    private final ZoneId zone;

    public MultiDayRangeClause(LocalDate from, LocalDate to, ZoneId zone) {
        this.from = from;
        this.to = to;
        this.zone = zone;
    }

    @Override
    public String queryText() {
        return "day in [" + from + ", " + to + "] zone " + Clause.quote(zone.getId());
    }
}
