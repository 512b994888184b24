/*
 * Stand-in for Firebase's instance id: there is no push service here, so no token is ever issued
 * and getToken() answers null, as the real one does before its first token arrives.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * Never throws here, unlike Firebase, whose getInstance fails when no default FirebaseApp is
     * initialized.
     */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
