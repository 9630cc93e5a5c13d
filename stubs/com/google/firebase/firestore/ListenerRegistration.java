// Stand-in for Firebase Cloud Firestore's listener registration (not served): removes a snapshot listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
