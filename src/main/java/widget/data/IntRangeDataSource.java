/*
 * Serves the consecutive integers from min to max inclusive as items, boxed as Object, with value
 * and index differing by min.
 */
package widget.data;

public class IntRangeDataSource implements DataSource2 {

    private static final int DEFAULT_MIN = 0;

    public static final int DEFAULT_MAX = 9;

    private int min;
    private int max;

    public IntRangeDataSource() {
        this(DEFAULT_MIN, DEFAULT_MAX);
    }

    public IntRangeDataSource(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public int getCount() {
        // The range is inclusive: defaults 0 and 9 give 9 - 0 + 1 = 10 items.
        return max - min + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= getCount()) {
            return 0;
        }
        return min + position;
    }

    @Override
    public int indexOf(Object item) {
        try {
            // Non-Integer or null items throw here and yield -1; for min 3, item 5 gives 2.
            int value = (int) item;
            return value - min;
        } catch (Exception e) {
            return -1;
        }
    }
}
