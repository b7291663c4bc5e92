// Stand-in for the FishEye host: the fields that a query returns, in order.
package com.cenqua.fisheye.search.query;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ReturnClause {
    private final List<Field> fields = new ArrayList<>();

    public void addField(Field field) {
        fields.add(field);
    }

    String queryText() {
        return fields.stream().map(Field::queryText).collect(Collectors.joining(", "));
    }

    public abstract static class Field {
        abstract String queryText();
    }

    /** The change set's author, as spelt in the repository. */
    public static class AuthorField extends Field {
        @Override
        String queryText() {
            return "author";
        }
    }

    /** The change set's id. */
    public static class ChangeSetField extends Field {
        @Override
        String queryText() {
            return "csid";
        }
    }

    /** The change set's day in the zone, a LocalDate. */
    public static class DayField extends Field {
        private final ZoneId zone;

        public DayField(ZoneId zone) {
            this.zone = zone;
        }

        @Override
        String queryText() {
            return "day(" + Clause.quote(zone.getId()) + ")";
        }
    }

    /** The change set's month in the zone, a YearMonth. */
    public static class MonthField extends Field {
        private final ZoneId zone;

        public MonthField(ZoneId zone) {
            this.zone = zone;
        }

        @Override
        String queryText() {
            return "month(" + Clause.quote(zone.getId()) + ")";
        }
    }

    public static class LinesAddedField extends Field {
        @Override
        String queryText() {
            return "linesAdded";
        }
    }

    public static class LinesRemovedField extends Field {
        @Override
        String queryText() {
            return "linesRemoved";
        }
    }

    /** The sum of a field over the rows of a group, an Integer. */
    public static class SumField extends Field {
        private Field returnField;

        public void setReturnField(Field returnField) {
            this.returnField = returnField;
        }

        @Override
        String queryText() {
            return "sum(" + returnField.queryText() + ")";
        }
    }
}
