// Small working replacement for com.cloudmersive.client (not served here), written from this app's calls.
package com.cloudmersive.client.invoker;

import com.cloudmersive.client.invoker.auth.ApiKeyAuth;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings shared by the conversion calls: a read timeout and the named authentications ("Apikey").
 * Both are only stored: the conversion runs on the device.
 */
public class ApiClient {

    private final Map<String, ApiKeyAuth> mAuthentications = new HashMap<>();
    private int mReadTimeout;

    public ApiClient() {
        mAuthentications.put("Apikey", new ApiKeyAuth());
    }

    public ApiClient setReadTimeout(int readTimeout) {
        mReadTimeout = readTimeout;
        return this;
    }

    public ApiKeyAuth getAuthentication(String authName) {
        return mAuthentications.get(authName);
    }
}
