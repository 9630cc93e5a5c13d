// Stand-in for Firebase Authentication (not served): anonymous sign-in makes a local user with a generated uid.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static FirebaseUser currentUser;

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public FirebaseUser getCurrentUser() { return currentUser; }

    /** Signs in a new anonymous user, or answers the one already signed in. */
    public Task<AuthResult> signInAnonymously() {
        if (currentUser == null) currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28));
        // Completes at once, unlike Firebase, which waits for its server.
        return Tasks.forResult(new AuthResult() {});
    }

    public void signOut() { currentUser = null; }
}
