package unnamed;

import com.google.android.gms.common.Feature;

/** Stand-in for TaskApiCall and its builder as TelemetryClient2 names them; only the members the copies in unnamed use. */
public final class ApiCall {
    public final Feature[] features;
    public final boolean autoResolve;
    public final TelemetryRequest request;

    public ApiCall(Feature[] features, boolean autoResolve, TelemetryRequest request) {
        this.features = features;
        this.autoResolve = autoResolve;
        this.request = request;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Feature[] features;
        private boolean autoResolve = true;
        private TelemetryRequest request;

        public Builder setFeatures(Feature... features) {
            this.features = features;
            return this;
        }

        public Builder setAutoResolve(boolean autoResolve) {
            this.autoResolve = autoResolve;
            return this;
        }

        public Builder setRequest(TelemetryRequest request) {
            this.request = request;
            return this;
        }

        public ApiCall build() {
            return new ApiCall(features, autoResolve, request);
        }
    }
}
