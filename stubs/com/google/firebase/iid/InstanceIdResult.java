// Stand-in for Firebase Instance ID's result (needs Google's servers).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
