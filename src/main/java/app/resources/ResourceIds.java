package app.resources;

/**
 * Resource IDs used by the app.
 */
public final class ResourceIds {

    /**
     * Constants holder only, never instantiated.
     */
    private ResourceIds() {
    }

    /** View IDs. */
    public static final class IdValues {

        /**
         * Must equal the generated view ID for main_container, or lookups miss.
         */
        public static final int main_container = 2131366162;  // 0x7f0a1112

        private IdValues() {
        }
    }
}
