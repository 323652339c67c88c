// Stand-in for Google Analytics v4's HitBuilders (Play services, not served by any registry): builds
// the parameter map of a hit with the protocol's keys (&t hit type, &ec/&ea/&el/&ev, &cdN dimensions).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * Sets only custom dimensions; the Play services HitBuilder also has setters such as
     * setCustomMetric and setNonInteraction.
     */
    protected static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> params = new HashMap<>();

        protected final void set(String key, String value) {
            if (value != null) params.put(key, value);
            else params.remove(key);
        }

        @SuppressWarnings("unchecked")
        public T setCustomDimension(int index, String dimension) {
            set("&cd" + index, dimension);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            set("&t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        /**
         * Only this no-argument form exists here; Play services also offers EventBuilder(category,
         * action).
         */
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            set("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            set("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            set("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            set("&ev", Long.toString(value));
            return this;
        }
    }
}
