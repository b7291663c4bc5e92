// Stand-in for the FishEye host: a page as a REST entity.
package com.atlassian.fecrurestplugin.common.data;

import com.atlassian.fecru.page.Page;

import java.util.List;

public class PageData<T> {
    public int start;
    public int limit;
    public int size;
    public boolean lastPage;
    public List<T> values;

    public static <T> PageData<T> create(Page<T> page) {
        PageData<T> data = new PageData<>();
        data.start = page.getRequest().getStart();
        data.limit = page.getRequest().getLimit();
        data.size = page.getValues().size();
        data.lastPage = page.isLastPage();
        data.values = page.getValues();
        return data;
    }
}
