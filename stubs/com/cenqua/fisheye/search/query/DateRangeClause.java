// Stand-in for the FishEye host: the change set's instant lies within min and max, epoch milliseconds.
package com.cenqua.fisheye.search.query;

public class DateRangeClause implements Clause {
    private Long min;
    private Long max;
    private boolean minInclusive;
    private boolean maxInclusive;

    public void setMin(long min) {
        this.min = min;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public void setMinInclusive(boolean minInclusive) {
        this.minInclusive = minInclusive;
    }

    public void setMaxInclusive(boolean maxInclusive) {
        this.maxInclusive = maxInclusive;
    }

    @Override
    public String queryText() {
        return "date in " + (minInclusive ? "[" : "(") + (min != null ? min : "*") + ", "
                + (max != null ? max : "*") + (maxInclusive ? "]" : ")");
    }
}
