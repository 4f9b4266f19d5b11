/*
 * getInstance builds a single instance from the application context. Its constructor checks for a
 * stored uid and, when there is none, reads the firebase_api_key string resource and starts a
 * thread that posts to the accounts:signUp endpoint. A 200 response's localId, idToken and
 * refreshToken go into private SharedPreferences, where getUid reads them. Until that thread
 * succeeds, or after it fails, getUid returns null.
 */
package com.velraro;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Firebase Authentication through its REST interface. The first time no user is stored, it signs
 * up anonymously on a background thread and keeps the user in SharedPreferences, so that later
 * starts keep the same user.
 */
public class FirebaseRestAuth
{
    private static final String TAG = "FirebaseRestAuth";

    /** The address of Firebase Authentication's REST interface. */
    public static String s_baseUrl = "https://identitytoolkit.googleapis.com/v1/";

    private static FirebaseRestAuth s_instance;

    private final SharedPreferences m_prefs;

    private FirebaseRestAuth(Context context)
    {
        // The preferences file is named after TAG and is private to the app.
        m_prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (getUid() == null) {
            int apiKeyId = context.getResources().getIdentifier("firebase_api_key", "string", context.getPackageName());
            final String apiKey = context.getString(apiKeyId);
            new Thread(new Runnable() {
                @Override public void run() {
                    signUp(apiKey);
                }
            }).start();
        }
    }

    /**
     * synchronized keeps two racing callers from building two instances, and so from starting two
     * sign-up threads.
     */
    public static synchronized FirebaseRestAuth getInstance(Context context)
    {
        if (s_instance == null) {
            // Holding the application context keeps the long-lived instance from keeping an
            // activity alive.
            s_instance = new FirebaseRestAuth(context.getApplicationContext());
        }
        return s_instance;
    }

    /**
     * The signed-up user's id, or null before one is known.
     */
    public String getUid()
    {
        return m_prefs.getString("uid", null);
    }

    private void signUp(String apiKey)
    {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(s_baseUrl + "accounts:signUp?key=" + apiKey).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write("{\"returnSecureToken\":true}".getBytes("UTF-8"));
            out.close();
            // Any status other than 200 stores nothing, so the uid stays null and the next process
            // start tries again.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Sign-up refused: " + connection.getResponseCode());
                return;
            }
            // The "\A" delimiter makes the Scanner return the whole response body as a single
            // token.
            JSONObject json = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            m_prefs.edit()
                    .putString("uid", json.getString("localId"))
                    .putString("idToken", json.getString("idToken"))
                    .putString("refreshToken", json.getString("refreshToken"))
                    .apply();
            Log.d(TAG, "Signed up as " + json.getString("localId"));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Sign-up failed", e);
        }
    }
}
