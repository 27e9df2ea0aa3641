package unnamed;

import com.google.android.gms.common.Feature;

/** Stand-in for TaskApiCall and its builder as TelemetryClient2 names them; only the members the copies in unnamed use. */
public final class ApiCall {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Arguments are dropped here; TaskApiCall.Builder keeps them.
         */
        public Builder setFeatures(Feature... features) {
            return this;
        }

        public Builder setAutoResolve(boolean autoResolve) {
            return this;
        }

        public Builder setRequest(TelemetryRequest request) {
            return this;
        }

        public ApiCall build() {
            return new ApiCall();
        }
    }
}
