// Stand-in for Firebase Auth (not served here): anonymous sign-in gives a local user whose uid is made once and
// kept in the app's preferences ("FirebaseAuth"), so it stays the same across starts.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Completes at once and never fails, while Firebase signs in over the network and can fail.
     */
    public synchronized Task<AuthResult> signInAnonymously() {
        SharedPreferences prefs = ActivityThread.currentApplication()
                .getSharedPreferences("FirebaseAuth", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).commit();
        }
        return Tasks.forResult(new AuthResult(new FirebaseUser(uid)));
    }
}
