// Stand-in for Firebase Remote Config (not on Maven Central): the values the app's remote configuration serves.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> values = new HashMap<>();

    private FirebaseRemoteConfig() {
        values.put("oauth_token_expiry", "3600");
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The value of a key, or "" when the configuration has none, as the library answers. */
    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
