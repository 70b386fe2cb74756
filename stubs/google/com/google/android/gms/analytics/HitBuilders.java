/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders (play-services-analytics, served only
 * as a shell without its implementation): the event builder ReachMetrics uses.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> mParams = new HashMap<>();

        public EventBuilder() {
            mParams.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return put("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return put("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return put("&el", label);
        }

        public EventBuilder setValue(long value) {
            return put("&ev", Long.toString(value));
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }

        private EventBuilder put(String key, String value) {
            if (value != null) {
                mParams.put(key, value);
            }
            return this;
        }
    }
}
