// Stand-in for Firebase Cloud Firestore's set options (not served).
package com.google.firebase.firestore;

public final class SetOptions {
    final boolean merge;

    SetOptions(boolean merge) { this.merge = merge; }

    public static SetOptions merge() { return new SetOptions(true); }
}
