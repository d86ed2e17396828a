// Stand-in for Firebase Cloud Messaging: a per-run device token and the subscribed topics; no push service.
package com.google.firebase.messaging;

import android.util.Log;
import com.google.android.gms.tasks.Task;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    /**
     * The token is a random value made once per process, not a registration token issued by
     * Firebase's servers.
     */
    private final String token = "stub-" + UUID.randomUUID();
    private final Set<String> topics = new TreeSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return new Task<>(token);
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        Log.i("FirebaseMessaging", "subscribed " + topic + ", topics " + topics);
        return new Task<>(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        Log.i("FirebaseMessaging", "unsubscribed " + topic + ", topics " + topics);
        return new Task<>(null);
    }
}
