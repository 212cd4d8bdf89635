// Stand-in for Firebase Remote Config (not served): there is no config server here, so it serves
// the defaults the app sets; fetchAndActivate completes at once with false (nothing new fetched).
// Task is the real one from play-services-tasks (on the class path through play review).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        values.putAll(defaults);
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /**
     * False when the key has no value.
     */
    public synchronized boolean getBoolean(String key) {
        return Boolean.parseBoolean(String.valueOf(values.get(key)));
    }

    /**
     * 0 when the key has no value.
     */
    public synchronized long getLong(String key) {
        Object value = values.get(key);
        return value == null ? 0 : Long.parseLong(String.valueOf(value));
    }
}
