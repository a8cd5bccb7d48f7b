// Stand-in for the New Relic Android agent (not on Maven Central): keeps the custom events recorded.
package com.newrelic.agent.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class NewRelic {
    private static final List<Map<String, Object>> EVENTS = new ArrayList<>();

    private NewRelic() {}

    public static boolean recordCustomEvent(String eventType, Map<String, Object> eventAttributes) {
        EVENTS.add(eventAttributes);
        return true;
    }
}
