// Stand-in for Firebase Authentication's sign-in result (not served).
package com.google.firebase.auth;

public interface AuthResult {
}
