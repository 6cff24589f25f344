package localserver;

import java.util.Map;

/** Cloud-function rules of the calendar and glance part (study plans, check-in, couplets, quotes for cards). */
final class CalendarRules extends Rules {

    CalendarRules(LeanCloudServer server) {
        super(server);
    }

    @Override
    Object call(String name, Map<String, Object> params, Map<String, Object> user) {
        switch (name) {
            default:
                return NONE;
        }
    }
}
