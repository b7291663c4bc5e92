// Stand-in for the FishEye host: one page of values, knowing whether it is the last.
package com.atlassian.fecru.page;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Page<T> {
    private final PageRequest request;
    private final List<T> values;
    private final boolean lastPage;

    private Page(PageRequest request, List<T> values, boolean lastPage) {
        this.request = request;
        this.values = values;
        this.lastPage = lastPage;
    }

    public <R> Page<R> transform(Function<? super T, ? extends R> function) {
        return new Page<>(request, values.stream().map(function).collect(Collectors.toList()), lastPage);
    }

    public PageRequest getRequest() {
        return request;
    }

    public List<T> getValues() {
        return values;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public static class Builder {
        private Builder() {
        }

        /** The slice of all the data that the request asks for. */
        public static <T> Page<T> buildFromAllDataIterable(Iterable<T> allData, PageRequest request) {
            List<T> all = ImmutableList.copyOf(allData);
            int from = Math.min(request.getStart(), all.size());
            int to = (int) Math.min((long) from + request.getLimit(), all.size());
            return new Page<>(request, all.subList(from, to), to == all.size());
        }
    }
}
