// Stand-in for Play services location's LocationSettingsRequest.
package com.google.android.gms.location;

public class LocationSettingsRequest {
    public static class Builder {
        /**
         * Discards the request, unlike Play services, which adds it.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
