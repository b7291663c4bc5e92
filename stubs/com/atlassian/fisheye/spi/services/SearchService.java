// Stand-in for the FishEye host: reads back the text that FishQuery.makeQueryString() writes and evaluates it on
// the repository's change sets, a row per file revision, or a row per group when the query groups.
package com.atlassian.fisheye.spi.services;

import com.atlassian.crucible.spi.impl.SPIUtils;
import com.atlassian.fisheye.spi.data.TabularQueryResultData;
import com.cenqua.fisheye.Path;
import com.cenqua.fisheye.rep.ChangeSet;
import com.cenqua.fisheye.rep.RepositoryEngine;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SearchService {
    private static final Pattern TOKEN = Pattern.compile("\"(?:[^\"\\\\]|\\\\.)*\"|[()\\[\\],]|[^\\s()\\[\\],\"]+");

    private final SPIUtils spiUtils;

    public SearchService(SPIUtils spiUtils) {
        this.spiUtils = spiUtils;
    }

    public TabularQueryResultData queryAsRows(String repository, String query) {
        return queryAsRows(repository, query, Integer.MAX_VALUE);
    }

    public TabularQueryResultData queryAsRows(String repository, String query, int maxResults) {
        List<ChangeSet> changeSets = spiUtils.withRepository(repository, RepositoryEngine::getChangeSets);
        return new Query(query).evaluate(changeSets, maxResults);
    }

    /** One returned field: its value for a file revision, and whether it sums over a group. */
    private static final class Column {
        final boolean sum;
        final BiFunction<ChangeSet, ChangeSet.FileChange, Object> value;

        Column(boolean sum, BiFunction<ChangeSet, ChangeSet.FileChange, Object> value) {
            this.sum = sum;
            this.value = value;
        }
    }

    private static final class Query {
        private final List<String> tokens = new ArrayList<>();
        private int next;

        private Path fromPath = Path.ROOT;
        private Predicate<ChangeSet> where = changeSet -> true;
        private boolean excludeMerges;
        private boolean grouped;
        private final List<Column> columns = new ArrayList<>();
        private int offset;
        private int count = Integer.MAX_VALUE;

        Query(String text) {
            Matcher matcher = TOKEN.matcher(text);
            while (matcher.find()) {
                tokens.add(matcher.group());
            }
            expect("select", "revisions");
            if (skip("from")) {
                expect("dir");
                fromPath = new Path(string());
            }
            if (skip("where")) {
                where = clause();
            }
            if (skip("exclude")) {
                expect("merges");
                excludeMerges = true;
            }
            if (skip("group")) {
                expect("by");
                grouped = true;
                do {
                    // The group by fields are read and ignored here. Rows are grouped by the
                    // returned fields that are not sums, while FishEye groups by the listed
                    // fields.
                    take();
                } while (skip(","));
            }
            expect("return");
            do {
                boolean sum = skip("sum");
                if (sum) {
                    expect("(");
                }
                columns.add(new Column(sum, field()));
                if (sum) {
                    expect(")");
                }
            } while (skip(","));
            if (skip("limit")) {
                offset = Integer.parseInt(take());
                expect(",");
                count = Integer.parseInt(take());
            }
            if (next < tokens.size()) {
                throw new IllegalArgumentException("Unexpected query text: " + take());
            }
        }

        /** Grouped, the rows are one per distinct value of the returned fields that are not sums: the grouped ones. */
        TabularQueryResultData evaluate(List<ChangeSet> changeSets, int maxResults) {
            List<List<Object>> rows = new ArrayList<>();
            Map<List<Object>, List<Object>> groups = new LinkedHashMap<>();
            for (ChangeSet changeSet : changeSets) {
                if (excludeMerges && changeSet.merge || !where.test(changeSet)) {
                    continue;
                }
                for (ChangeSet.FileChange file : changeSet.files) {
                    if (!fromPath.covers(file.path)) {
                        continue;
                    }
                    List<Object> row = columns.stream().map(column -> column.value.apply(changeSet, file))
                            .collect(Collectors.toList());
                    if (!grouped) {
                        rows.add(row);
                        continue;
                    }
                    List<Object> key = new ArrayList<>();
                    for (int i = 0; i < row.size(); i++) {
                        key.add(columns.get(i).sum ? null : row.get(i));
                    }
                    List<Object> group = groups.putIfAbsent(key, row);
                    for (int i = 0; group != null && i < row.size(); i++) {
                        if (columns.get(i).sum) {
                            group.set(i, (Integer) group.get(i) + (Integer) row.get(i));
                        }
                    }
                }
            }
            if (grouped) {
                rows.addAll(groups.values());
            }
            return new TabularQueryResultData(rows.stream().skip(offset).limit(Math.min(count, maxResults))
                    .collect(Collectors.toList()));
        }

        private Predicate<ChangeSet> clause() {
            if (skip("(")) {
                Predicate<ChangeSet> all = changeSet -> true;
                while (!skip(")")) {
                    skip("and");
                    all = all.and(clause());
                }
                return all;
            }
            String subject = take();
            switch (subject) {
                case "author": {
                    expect("in", "(");
                    Set<String> authors = new HashSet<>();
                    do {
                        authors.add(string().toLowerCase(Locale.ROOT));
                    } while (skip(","));
                    expect(")");
                    return changeSet -> authors.contains(changeSet.author.toLowerCase(Locale.ROOT));
                }
                case "on": {
                    expect("branch");
                    String branch = string();
                    return changeSet -> branch.equals(changeSet.branch);
                }
                case "date": {
                    expect("in");
                    boolean minInclusive = take().equals("[");
                    String min = take();
                    expect(",");
                    String max = take();
                    boolean maxInclusive = take().equals("]");
                    // whole milliseconds: an exclusive bound is the inclusive one next to it
                    long first = min.equals("*") ? Long.MIN_VALUE : Long.parseLong(min) + (minInclusive ? 0 : 1);
                    long last = max.equals("*") ? Long.MAX_VALUE : Long.parseLong(max) - (maxInclusive ? 0 : 1);
                    return changeSet -> {
                        long time = changeSet.getDateValue().getTime();
                        return time >= first && time <= last;
                    };
                }
                case "day":
                case "month": {
                    expect("in", "[");
                    String from = take();
                    expect(",");
                    String to = take();
                    expect("]", "zone");
                    ZoneId zone = ZoneId.of(string());
                    return changeSet -> {
                        // ISO days and months compare as text
                        String period = period(subject, changeSet, zone).toString();
                        return period.compareTo(from) >= 0 && period.compareTo(to) <= 0;
                    };
                }
                default:
                    // This stub reads only these clauses and throws for any other EyeQL clause,
                    // which FishEye accepts.
                    throw new IllegalArgumentException("Unknown clause: " + subject);
            }
        }

        private BiFunction<ChangeSet, ChangeSet.FileChange, Object> field() {
            String name = take();
            switch (name) {
                case "author":
                    return (changeSet, file) -> changeSet.author;
                case "csid":
                    return (changeSet, file) -> changeSet.id;
                case "linesAdded":
                    return (changeSet, file) -> file.added;
                case "linesRemoved":
                    return (changeSet, file) -> file.removed;
                case "day":
                case "month": {
                    expect("(");
                    ZoneId zone = ZoneId.of(string());
                    expect(")");
                    return (changeSet, file) -> period(name, changeSet, zone);
                }
                default:
                    // Only these return fields are known here. Other EyeQL fields, such as path,
                    // throw in this stub.
                    throw new IllegalArgumentException("Unknown field: " + name);
            }
        }

        /** The change set's day, a LocalDate, or month, a YearMonth, in the zone. */
        private static Temporal period(String unit, ChangeSet changeSet, ZoneId zone) {
            LocalDate day = LocalDate.ofInstant(changeSet.getDateValue().toInstant(), zone);
            return unit.equals("day") ? day : YearMonth.from(day);
        }

        private String take() {
            if (next == tokens.size()) {
                throw new IllegalArgumentException("Query text ends too soon");
            }
            return tokens.get(next++);
        }

        private boolean skip(String token) {
            if (next < tokens.size() && tokens.get(next).equals(token)) {
                next++;
                return true;
            }
            return false;
        }

        private void expect(String... expected) {
            for (String token : expected) {
                if (!skip(token)) {
                    throw new IllegalArgumentException("Expected " + token + " in query text at token " + next);
                }
            }
        }

        private String string() {
            String token = take();
            if (!token.startsWith("\"")) {
                throw new IllegalArgumentException("Expected a quoted string in query text, not " + token);
            }
            return token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1");
        }
    }
}
