/*
 * Immutable holder that ties an API client to the ApiConnector and integer client id it was
 * registered with; all three fields are public and final.
 */
package unnamed;

public final class ApiClientRegistration {
    public final com.google.android.gms.common.api.b<?> apiClient;
    public final ApiConnector connector;
    public final int clientId;

    public ApiClientRegistration(ApiConnector connector, int clientId, com.google.android.gms.common.api.b<?> apiClient) {
        this.connector = connector;
        this.clientId = clientId;
        this.apiClient = apiClient;
    }
}
