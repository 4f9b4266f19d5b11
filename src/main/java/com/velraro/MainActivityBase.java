/*
 * Base Qt activity that links the native engine to Android and Facebook services: sign-in, the
 * friends list, game requests, local alarms, the store page, the published store version, device
 * facts and the screen-cutout safe area. The engine drives it through two entry points.
 * sendNativeBridgeMessage runs a command, and obtainValue returns a string for a key. Results that
 * arrive later go back through NativeBridgeCallback.messageReceived, tagged with getTag().
 * onCreate must build the Facebook callback manager and request dialog before any command uses
 * them. Later commands and queries share the stored friends array, the profile fields, the alarm
 * map and the safe-area rect.
 */
package com.velraro;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.Utility;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.qtproject.qt5.android.bindings.QtActivity;

public abstract class MainActivityBase extends QtActivity
{
    /**
     * Shared by the login callback and the game-request dialog; onActivityResult feeds it the
     * results of the Facebook screens.
     */
    private CallbackManager m_fbCallbackManager;
    protected AppEventsLogger m_fbLogger;
    private GameRequestDialog m_fbRequestDialog;
    /**
     * Null until the first friends request whose response has a "data" array; the fbFriend queries
     * read from it.
     */
    private JSONArray m_jsonFBFriends;
    /**
     * Both stay "n/a" until a Graph "me" lookup succeeds; after that a missing field becomes ""
     * through optString.
     */
    private String m_fbUserGender = "n/a";
    private String m_fbUserEmail = "n/a";
    /**
     * Last request code handed out; the persisted counter in preferences is the source of truth.
     */
    private int m_alarmRequestCode;
    /**
     * Keyed by fire time in milliseconds, so a later alarm with the same time replaces the earlier
     * entry here. The map lives only in this instance, so cancelAlarm reaches only alarms
     * scheduled since this activity was created.
     */
    private HashMap<Long, PendingIntent> m_alarmPendingIntents = new HashMap<>();


    public MainActivityBase()
    {
    }

    /**
     * Hooks each subclass supplies: the receiver class for alarm broadcasts, the log and bridge
     * tag, and the billing and expansion-download steps that onCreate and the bridge call.
     */
    abstract protected Class<?> getAlarmReceiverClass();
    abstract protected String getTag();
    protected void startDownloadingApkExpansionIfRequired() {}
    abstract protected void initBilling();
    abstract protected List<String> buildSkuList();
    abstract protected void launchBillingFlow(String _sku);
    abstract protected void restoreInterrupedPurshases();

    // Helpers for the safe area
    private volatile Rect m_safeArea = new Rect();

    /**
     * Returns the cutout's safe insets, or an all-zero rect below API 28, when the decor view has
     * no root insets yet (not attached), or when the display has no cutout.
     */
    private Rect getSafeArea()
    {
        Rect safeArea = new Rect();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return safeArea;
        }
        WindowInsets rootInsets = getWindow().getDecorView().getRootWindowInsets();
        if (rootInsets == null) {
            Log.d(getTag(), "WindowInsets are null");
            return safeArea;
        }
        DisplayCutout displayCutout = rootInsets.getDisplayCutout();
        if (displayCutout != null) {
            safeArea.set(
                    displayCutout.getSafeInsetLeft(),
                    displayCutout.getSafeInsetTop(),
                    displayCutout.getSafeInsetRight(),
                    displayCutout.getSafeInsetBottom()
            );
            Log.d(getTag(), "Use DisplayCutout");
        }

        return safeArea;
    }

    private void restoreWindowAttributesAfterQtOnCreate()
    {
        // Hide the status bar and run in fullscreen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // FLAG_FULLSCREEN on the window, together with the system UI flag above, keeps the status
        // bar hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Let the content extend into the display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Insets are only available once the view is attached, so the safe area is computed here
        // rather than in onCreate.
        m_safeArea = getSafeArea();
        Log.d(getTag(), "Safe area from getRootWindowInsets: " + m_safeArea);
    }

    @Override public void setTheme(int resid) { /* Theme changes are ignored. */ }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before a content view is set, which happens in the
        // superclass onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Reapply the window attributes after Qt's onCreate.
        restoreWindowAttributesAfterQtOnCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Network connection listener.
            ConnectivityReceiver networkConnectionReceiver = new ConnectivityReceiver();
            // From API 24, receivers declared in the manifest no longer get CONNECTIVITY_ACTION,
            // so the receiver is registered at runtime instead.
            registerReceiver(networkConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        // Firebase.
        FirebaseAuthHelper.init(this);
        // Facebook.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this);
        }
        m_fbCallbackManager = CallbackManager.Factory.create();
        // Every login outcome ends with "facebookLoginOperationComplete", so the engine can wait
        // on that single message. On success it is sent only after the Graph "me" lookup finishes,
        // whether that lookup succeeds or fails.
        LoginManager.getInstance().registerCallback(m_fbCallbackManager,
            new FacebookCallback<LoginResult>() {
                @Override public void onSuccess(LoginResult loginResult) {
                    Log.d(getTag(), "FacebookCallback.onSuccess: " + loginResult.toString());
                    NativeBridgeCallback.messageReceived(getTag(), "facebookLoggedIn", "");
                    NativeBridgeCallback.messageReceived(getTag(), "fbAccessTokenReceived", loginResult.getAccessToken().getToken());
                    // Fetches the profile for the new token and stores gender and email for
                    // obtainValue. It also tags crash reports with the user's id and name.
                    Utility.getGraphMeRequestWithCacheAsync(loginResult.getAccessToken().getToken(), new Utility.GraphMeRequestWithCacheCallback() {
                        @Override public void onSuccess(JSONObject userInfo) {
                            m_fbUserGender = userInfo.optString("gender");
                            m_fbUserEmail = userInfo.optString("email");
                            Log.d(getTag(), "GraphMeRequestWithCacheCallback.onSuccess: " + userInfo.toString());
                            NativeBridgeCallback.messageReceived(getTag(), "facebookUserWasUpdated", "");
                            NativeBridgeCallback.messageReceived(getTag(), "facebookLoginOperationComplete", "");
                            FirebaseCrashlytics.getInstance().setCustomKey("FacebookId", userInfo.optString("id"));
                            FirebaseCrashlytics.getInstance().setCustomKey("FacebookName", userInfo.optString("name"));
                        }
                        @Override public void onFailure(FacebookException error) {
                            error.printStackTrace();
                            NativeBridgeCallback.messageReceived(getTag(), "facebookLoginOperationComplete", "");
                        }
                    });
                }
                @Override public void onCancel() {
                    Log.d(getTag(), "FacebookCallback.onCancel");
                    NativeBridgeCallback.messageReceived(getTag(), "facebookLoginCancel", "");
                    NativeBridgeCallback.messageReceived(getTag(), "facebookLoginOperationComplete", "");
                }
                @Override public void onError(FacebookException exception) {
                    Log.d(getTag(), "FacebookCallback.onError: " + exception.toString());
                    NativeBridgeCallback.messageReceived(getTag(), "facebookLoginError", "");
                    NativeBridgeCallback.messageReceived(getTag(), "facebookLoginOperationComplete", "");
                }
            }
        );
        m_fbRequestDialog = new GameRequestDialog(MainActivityBase.this);
        // The dialog results are only logged; the engine gets no message about a game request.
        m_fbRequestDialog.registerCallback(m_fbCallbackManager,
            new FacebookCallback<GameRequestDialog.Result>() {
                @Override public void onSuccess(GameRequestDialog.Result result) {
                    Log.d(getTag(), "m_fbRequestDialog.onSuccess: " + result.getRequestId() + " / " + result.getRequestRecipients());
                }
                @Override public void onCancel() {
                    Log.d(getTag(), "m_fbRequestDialog.onCancel");
                }
                @Override public void onError(FacebookException exception) {
                    Log.d(getTag(), "m_fbRequestDialog.onError: " + exception.toString());
                }
            }
        );
        m_fbLogger = AppEventsLogger.newLogger(this);
        // Runs after the Facebook setup, so subclass billing code can rely on the callback manager
        // and logger being in place.
        initBilling();
        startDownloadingApkExpansionIfRequired();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result of the login or request screen to the callbacks registered in
        // onCreate. Without it those callbacks never fire.
        m_fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        FirebaseAuthHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Makes later getIntent() calls return this newest intent instead of the one that first
        // launched the activity.
        setIntent(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        FirebaseCrashlytics.getInstance().log("onDestroy()");

        System.runFinalizersOnExit(false);
        System.exit(0);
        super.onDestroy();
    }

    /**
     * Runs the engine's command; each is named after what it reaches. Unknown commands are only
     * logged, and the reply is always "".
     */
    public String sendNativeBridgeMessage(String _command, String _payload)
    {
        Log.d(getTag(), "MainActivity.sendNativeBridgeMessage: " + _command + " " + _payload);

        // Payloads of the JSON commands must start with "~~json~~"; otherwise jsonObjectFromParam
        // gives null and the command is skipped. Missing fields become 0 or "" through optLong and
        // optString.
        if ("scheduleAlarm".equals(_command)) {
            JSONObject jsonAlarm = jsonObjectFromParam(_payload);
            if (jsonAlarm != null) {
                scheduleAlarm(jsonAlarm.optLong("timeMillis"), jsonAlarm.optString("alertBody"), jsonAlarm.optString("eventName"));
            }
        } else if ("cancelAlarm".equals(_command)) {
            // The payload is the decimal fire time used when the alarm was scheduled; a
            // non-numeric payload makes parseLong throw.
            cancelAlarm(Long.parseLong(_payload));
        } else if ("cancelAllAlarms".equals(_command)) {
            cancelAllAlarms();
        } else if ("facebookLogin".equals(_command)) {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_gender", "user_friends"));
        } else if ("facebookFriends".equals(_command)) {
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,gender,picture");
            // Asks for the friends' id, name, gender and picture. When the response has no "data"
            // array, the previous list is kept and no message is sent.
            new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", parameters, HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse graphResponse) {
                            JSONObject jsonResponse = graphResponse.getJSONObject();
                            JSONArray jsonFriends = (jsonResponse != null) ? jsonResponse.optJSONArray("data") : null;
                            if (jsonFriends != null) {
                                m_jsonFBFriends = jsonFriends;
                                NativeBridgeCallback.messageReceived(getTag(), "facebookFriendsWereUpdated", "");
                            }
                        }
                    }).executeAsync();
        } else if ("facebookAppRequest".equals(_command)) {
            JSONObject jsonRequest = jsonObjectFromParam(_payload);
            if (jsonRequest != null) {
                List<String> recipients = new ArrayList<>();
                JSONArray jsonTo = jsonRequest.optJSONArray("to");
                // A missing "to" array leaves the recipient list empty; each element is read as a
                // string.
                for (int i = 0; jsonTo != null && i < jsonTo.length(); ++i) {
                    recipients.add(jsonTo.optString(i));
                }
                m_fbRequestDialog.show(new GameRequestContent.Builder().setMessage(jsonRequest.optString("message")).setRecipients(recipients).build());
            }
        } else if ("acceptFBApprequest".equals(_command)) {
            acceptFBApprequest(_payload);
        } else if ("launchBillingFlow".equals(_command)) {
            launchBillingFlow(_payload);
        } else if ("restoreInterrupedPurshases".equals(_command)) {
            restoreInterrupedPurshases();
        } else if ("openStorePage".equals(_command)) {
            openStorePage();
        } else if ("getAppStoreVersionAsync".equals(_command)) {
            getAppStoreVersionAsync();
        }
        return "";
    }

    /**
     * Answers one engine query by key. Keys not matched here, and the versionName, versionCode and
     * fbFriend cases whose lookup throws, fall through to the logged "" at the end.
     */
    public String obtainValue(String _key)
    {
        Log.d(getTag(), "MainActivity.obtainValue: " + _key);

        if ("firebaseRestAuthUid".equals(_key)) {
            String uid = FirebaseRestAuth.getInstance(this).getUid();
            return (uid == null) ? "" : uid;
        } else if ("deviceLang".equals(_key)) {
            String deviceLang = Locale.getDefault().getLanguage();
            Log.d(getTag(), "deviceLang: " + deviceLang);
            return deviceLang;
        } else if ("deviceRegion".equals(_key)) {
            return Locale.getDefault().getCountry();
        } else if ("deviceName".equals(_key)) {
            return android.os.Build.MODEL;
        } else if ("deviceNameCode".equals(_key)) {
            // Returns the same model string as deviceName.
            return android.os.Build.MODEL;
        } else if ("deviceId".equals(_key)) {
            return getAndroidId();
        } else if ("versionName".equals(_key)) {
            try {
                return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else if ("versionCode".equals(_key)) {
            try {
                return Integer.toString(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else if ("cpuArch".equals(_key)) {
            return System.getProperty("os.arch");
        } else if ("osSdk".equals(_key)) {
            return Integer.toString(android.os.Build.VERSION.SDK_INT);
        } else if ("isNetEnabled".equals(_key)) {
            Log.d(getTag(), "isNetEnabled: " + (isOnline(this) ? "true" : "false"));
            // Reports a connection that is still being set up as online.
            return isOnline(this) ? "true" : "false";
        } else if ("isFBLoggedIn".equals(_key)) {
            boolean isFBLoggedIn = AccessToken.getCurrentAccessToken() != null;
            Log.d(getTag(), "isFBLoggedIn: " + isFBLoggedIn);
            return isFBLoggedIn ? "true" : "false";
        } else if ("jbTest".equals(_key)) {
            return RootUtil.isDeviceRooted() ? "true" : "false";
        } else if ("hasTopNotch".equals(_key)) {
            // Fixed answers; cutout sizes come from the safeArea key instead.
            return "false";
        } else if ("ds::checkInstalledDSCards".equals(_key)) {
            return "false";
        } else if ("isNotificationEnabled".equals(_key)) {
            return isNotificationChannelEnabled() ? "true" : "false";
        } else if ("fbUserName".equals(_key)) {
            return (Profile.getCurrentProfile() != null) ? Profile.getCurrentProfile().getName() : "";
        } else if ("fbUserId".equals(_key)) {
            return (Profile.getCurrentProfile() != null) ? Profile.getCurrentProfile().getId() : "";
        } else if ("fbUserGender".equals(_key)) {
            return m_fbUserGender;
        } else if ("fbFriendsCount".equals(_key)) {
            String count = (m_jsonFBFriends != null) ? Integer.toString(m_jsonFBFriends.length()) : "0";
            Log.d(getTag(), "fbFriendsCount: " + count);
            return count;
        } else if (_key.startsWith("fbFriend:")) {
            // "fbFriend:" is 9 characters, so "fbFriend:3" gives index 3. The suffix must be a
            // decimal number, or parseInt throws. An index outside 0 to count-1, or no friends
            // list yet, returns "".
            int friendIndex = Integer.parseInt(_key.substring(9));
            if ((m_jsonFBFriends != null) && friendIndex >= 0 && friendIndex < m_jsonFBFriends.length()) {
                JSONObject jsonFriend = m_jsonFBFriends.optJSONObject(friendIndex);
                JSONObject jsonCustomFriend = new JSONObject();

                try {
                    jsonCustomFriend.put("userId", jsonFriend.optString("id"));
                    jsonCustomFriend.put("userName", jsonFriend.optString("name"));
                    jsonCustomFriend.put("userGender", jsonFriend.optString("gender"));
                    JSONObject jsonPicture = jsonFriend.optJSONObject("picture");
                    if (jsonPicture != null) {
                        JSONObject jsonData = jsonPicture.optJSONObject("data");
                        if (jsonData != null) {
                            // The picture URL is passed on over plain HTTP.
                            String url = jsonData.optString("url");
                            jsonCustomFriend.put("userPix", url.replace("https://", "http://"));
                        }
                    }

                    // The "~~json~~" prefix marks the reply as JSON, the same marker
                    // jsonObjectFromParam expects on incoming payloads.
                    return "~~json~~" + jsonCustomFriend.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                return "";
            }
        } else if (_key.startsWith("fbFriendById:")) {
            if (m_jsonFBFriends != null) {
                // "fbFriendById:" is 13 characters; the rest is compared with each friend's "id"
                // string, and the first match is returned in the same JSON shape as fbFriend. No
                // match, or no list yet, gives "".
                String userId = _key.substring(13);
                for (int i = 0; i < m_jsonFBFriends.length(); ++i) {
                    JSONObject jsonFriend = m_jsonFBFriends.optJSONObject(i);
                    if (jsonFriend.optString("id").equals(userId)) {
                        JSONObject jsonCustomFriend = new JSONObject();

                        try {
                            jsonCustomFriend.put("userId", jsonFriend.optString("id"));
                            jsonCustomFriend.put("userName", jsonFriend.optString("name"));
                            jsonCustomFriend.put("userGender", jsonFriend.optString("gender"));
                            JSONObject jsonPicture = jsonFriend.optJSONObject("picture");
                            if (jsonPicture != null) {
                                JSONObject jsonData = jsonPicture.optJSONObject("data");
                                if (jsonData != null) {
                                    String url = jsonData.optString("url");
                                    jsonCustomFriend.put("userPix", url.replace("https://", "http://"));
                                }
                            }

                            return "~~json~~" + jsonCustomFriend.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return "";
        } else if ("safeArea".equals(_key)) {
            // Comma-separated left, top, right, bottom in pixels; for example a 80-pixel top
            // cutout gives "0,80,0,0".
            return m_safeArea.left + "," + m_safeArea.top + "," + m_safeArea.right + "," + m_safeArea.bottom;
        }

        Log.e(getTag(), "TODO MainActivity.obtainValue: " + _key);
        return "";
    }

    static boolean isOnline(Context context)
    {
        // No active network gives a null NetworkInfo, which counts as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Fetches the app's public store page in the background and reads the version text from one
     * element of the page. onPostExecute then reports the result on the main thread as
     * "appStoreVersionAsync", or as "appStoreVersionAsyncFailed" when the result is null or empty.
     */
    private void getAppStoreVersionAsync()
    {
        final String packageName = getPackageName();

        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String newVersion = null;
                try {

                    // Waits at most 15 * 1000 = 15000 ms for the page.
                    Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + packageName + "&hl=en").timeout(15 * 1000)
                            .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                            .referrer("http://www.google.com")
                            .get();

                    Element versionElement = document.select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)").first();

                    if (versionElement != null) {
                        newVersion = versionElement.ownText();
                    }

                } catch (IOException e) {}

                return newVersion;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (result != null && !result.isEmpty()) {
                    NativeBridgeCallback.messageReceived(getTag(), "appStoreVersionAsync", result);
                } else {
                    NativeBridgeCallback.messageReceived(getTag(), "appStoreVersionAsyncFailed", "");
                }
            }
        }.execute();
    }

    protected void openStorePage()
    {
        String appPackageName = getPackageName();
        try {
            // The market: scheme opens the store app. If no app handles it, the same page opens
            // over https in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Deletes the game-request object with a Graph DELETE on "/<id>" and only logs the response.
     * Without a current access token nothing is sent, and the engine is not told.
     */
    private void acceptFBApprequest(final String _requestId)
    {
        Log.d(getTag(), "acceptFBApprequest " + (AccessToken.getCurrentAccessToken() != null) + " " + _requestId);
        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/" + _requestId,
                    null,
                    HttpMethod.DELETE,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse graphResponse) {
                            Log.d(getTag(), "Apprequest deleted, respones: " + graphResponse.toString());
                        }
                    });
            request.executeAsync();
        }
    }

    private String getAndroidId()
    {
        return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the JSON after the "~~json~~" marker. It returns null when the marker is missing or
     * the rest is not a valid JSON object, and the bridge commands then skip their work.
     */
    private JSONObject jsonObjectFromParam(String _param)
    {
        JSONObject jsonObject = null;
        String jsonTag = "~~json~~";

        if (_param.startsWith(jsonTag)) {

            try {
                jsonObject = new JSONObject(_param.substring(jsonTag.length()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }

    private void scheduleAlarm(long _timeMillis, String _alertBody, String _eventName)
    {
        Intent alarmIntent = new Intent(MainActivityBase.this, getAlarmReceiverClass());
        alarmIntent.putExtra("alertBody", _alertBody);
        alarmIntent.putExtra("eventName", _eventName);

        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // The counter is kept in the activity's preferences, so each alarm gets its own request code
        // across launches. A repeated code with FLAG_UPDATE_CURRENT would match the earlier
        // PendingIntent and overwrite its extras.
        m_alarmRequestCode = getPreferences(MODE_PRIVATE).getInt("alarmRequestCode", 0) + 1;
        getPreferences(MODE_PRIVATE).edit().putInt("alarmRequestCode", m_alarmRequestCode).apply();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivityBase.this, m_alarmRequestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Recorded by fire time, so cancelAlarm can find this PendingIntent from the same
        // millisecond value.
        m_alarmPendingIntents.put(_timeMillis, pendingIntent);

        Log.d(getTag(), "scheduleAlarm: " + pendingIntent + " " + _timeMillis + "/" + System.currentTimeMillis());
        // From API 23 the alarm may fire while the device idles; from API 19 it fires at the exact
        // time; older versions use plain set. All three wake the device at a wall-clock time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, _timeMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, _timeMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, _timeMillis, pendingIntent);
        }
    }

    private void cancelAlarm(long _timeMillis)
    {
        // Removing the entry first means a second cancel for the same time finds nothing and does
        // nothing.
        PendingIntent pendingIntent = m_alarmPendingIntents.remove(_timeMillis);
        if (pendingIntent != null) {
            Log.d(getTag(), "cancelAlarm: " + pendingIntent);
            AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    private void cancelAllAlarms()
    {
        // The keys are copied first, because cancelAlarm removes entries and iterating the live
        // key set would throw ConcurrentModificationException.
        Object[] timesMillis = m_alarmPendingIntents.keySet().toArray();
        for (Object timeMillis : timesMillis) {
            cancelAlarm((long)timeMillis);
        }
    }

    private boolean isNotificationChannelEnabled()
    {
        // Checks the app-wide notification switch first. When it is on and a channel is returned,
        // a channel set to IMPORTANCE_NONE still counts as disabled.
        boolean areNotificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();

        if (areNotificationsEnabled) {
            NotificationChannel channel = AlarmReceiverBase.getNotificationChannel(this);
            if (channel != null) {
                areNotificationsEnabled = channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            }
        }

        return areNotificationsEnabled;
    }
}
