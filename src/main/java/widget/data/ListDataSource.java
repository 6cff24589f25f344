/*
 * Exposes a caller-supplied list as items by position; the list reference is held as given, so
 * later changes to it show in the count and lookups.
 */
package widget.data;

import java.util.List;

public class ListDataSource<T> implements DataSource2 {

    public static final int DEFAULT_PAGE_SIZE = 4;

    private List<T> items;

    private int pageSize;

    public ListDataSource(List<T> items) {
        this(items, DEFAULT_PAGE_SIZE);
    }

    public ListDataSource(List<T> items, int pageSize) {
        this.items = items;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return "";
        }
        return items.get(position);
    }

    @Override
    public int indexOf(Object item) {
        // Uses the list's equals-based search, so absent items give -1 and duplicates give the
        // first match.
        return items.indexOf(item);
    }
}
