// Stand-in for Firebase Cloud Messaging (needs Google's servers): records topic subscriptions, readable by tests.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    /** Topics this install is subscribed to. */
    public static final Set<String> subscribedTopics = Collections.synchronizedSet(new LinkedHashSet<>());

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public Task<Void> subscribeToTopic(String topic) {
        subscribedTopics.add(checked(topic));
        // Completes at once, unlike Firebase, which waits for its server.
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        subscribedTopics.remove(checked(topic));
        return Tasks.forResult(null);
    }

    /** Topic names are limited to these characters; others are refused synchronously. */
    private static String checked(String topic) {
        if (topic == null || !topic.matches("[a-zA-Z0-9_.~%-]{1,900}")) throw new IllegalArgumentException("Invalid topic name: " + topic);
        return topic;
    }
}
