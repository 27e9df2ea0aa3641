package unnamed;

import java.util.List;

/** Stand-in for the implementation the AutoValue processor generates for LogRequest; only the members the copies in unnamed use. */
final class AutoValue_LogRequest extends LogRequest {
    /**
     * AutoValue also generates equals, hashCode and toString; this class lacks them.
     */
    private final List<com.google.android.datatransport.cct.internal.LogRequest> logRequests;

    AutoValue_LogRequest(List<com.google.android.datatransport.cct.internal.LogRequest> logRequests) {
        if (logRequests == null) {
            throw new NullPointerException("Null logRequests");
        }
        this.logRequests = logRequests;
    }

    @Override
    public List<com.google.android.datatransport.cct.internal.LogRequest> getLogRequests() {
        return logRequests;
    }
}
