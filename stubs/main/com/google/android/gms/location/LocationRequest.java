// Stand-in for Google Play services location (com.google.android.gms.location.LocationRequest): interval, priority, update count.
package com.google.android.gms.location;

public final class LocationRequest {
    final long intervalMillis;
    final int priority;
    final int maxUpdates;

    private LocationRequest(Builder builder) {
        intervalMillis = builder.intervalMillis;
        priority = builder.priority;
        maxUpdates = builder.maxUpdates;
    }

    public static final class Builder {
        private final long intervalMillis;
        private int priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY;
        private int maxUpdates = Integer.MAX_VALUE;

        public Builder(long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        /**
         * This stub accepts any count, unlike Play services, which throws IllegalArgumentException
         * for zero or less.
         */
        public Builder setMaxUpdates(int maxUpdates) {
            this.maxUpdates = maxUpdates;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(this);
        }
    }
}
