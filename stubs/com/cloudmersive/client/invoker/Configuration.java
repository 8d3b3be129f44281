// Small working replacement for com.cloudmersive.client (not served here), written from this app's calls.
package com.cloudmersive.client.invoker;

public final class Configuration {

    private static ApiClient sDefaultApiClient = new ApiClient();

    private Configuration() {
    }

    public static synchronized ApiClient getDefaultApiClient() {
        return sDefaultApiClient;
    }
}
