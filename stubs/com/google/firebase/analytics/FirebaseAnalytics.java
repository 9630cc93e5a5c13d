// Stand-in for Firebase Analytics (needs Google's servers): records each logged event, readable by tests.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    /** Every event logged so far, oldest first. */
    public static final List<Event> loggedEvents = Collections.synchronizedList(new ArrayList<>());

    public static FirebaseAnalytics getInstance(Context context) { return INSTANCE; }

    public void logEvent(String name, Bundle params) {
        // Null params throw here; Firebase accepts null.
        loggedEvents.add(new Event(name, new Bundle(params)));
    }

    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) { this.name = name; this.params = params; }
    }
}
