// Small working replacement for com.cloudmersive.client (not served here), written from this app's calls.
package com.cloudmersive.client.invoker.auth;

/**
 * Holds an API key. The conversion is done on the device, so the key is only stored, never checked or sent.
 */
public class ApiKeyAuth {

    private String mApiKey;

    public void setApiKey(String apiKey) {
        mApiKey = apiKey;
    }
}
