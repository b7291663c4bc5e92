// Stand-in for the FishEye host: the change set's month, in the zone, is from the month of from to the month of to.
package com.cenqua.fisheye.search.query;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;

public class MultiMonthRangeClause implements Clause {
    private final LocalDate from;
    private final LocalDate to;
    private final ZoneId zone;

    public MultiMonthRangeClause(LocalDate from, LocalDate to, ZoneId zone) {
        this.from = from;
        this.to = to;
        this.zone = zone;
    }

    @Override
    public String queryText() {
        return "month in [" + YearMonth.from(from) + ", " + YearMonth.from(to) + "] zone " + Clause.quote(zone.getId());
    }
}
