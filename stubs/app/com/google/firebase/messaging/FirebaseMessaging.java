// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the push token is made once on this
// install (a random UUID), kept in the app's own SharedPreferences and answered through a
// play-services-tasks Task, as the real SDK answers with Google's registration token.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

import at.fenvaria.eventbert.MyApplication;

public class FirebaseMessaging {

    private static final String PREFS_NAME = "firebase_messaging";
    private static final String TOKEN_KEY = "token";

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        SharedPreferences prefs = MyApplication.Companion.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(TOKEN_KEY, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(TOKEN_KEY, token).apply();
        }
        return Tasks.forResult(token);
    }
}
