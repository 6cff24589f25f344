package widget.data;

/**
 * Indexed read access to items. Each implementation decides what an out-of-range position returns.
 */
public interface DataSource2<T> {

    /**
     * get item by index
     *
     * @return the data was returned
     */
    T getItem(int position);

    /**
     * get item count of data source
     *
     * @return the count of data source
     */
    int getCount();

    /**
     * get index of item
     *
     * @param item which should search in data source
     * @return the index of this item in data source
     */
    int indexOf(T item);

}
