/*
 * Drives MainActivity's Facebook bridge through the stubbed SDK. A test account set with
 * FacebookSdk.setTestAccount stands for the signed-in user, and signOut clears it before each test
 * so no account leaks between tests. Requests go in through sendNativeBridgeMessage, and answers
 * are read back from Engine.messages, the log and obtainValue keys. The tests for friends and app
 * requests send facebookLogin first.
 */
package com.velraro.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
    /**
     * Ann has no picture and Bob has one. Bob's https URL is expected back as http in
     * friendsAreFetchedAndAnswered.
     */
    private static final String FRIENDS = "[{\"id\":\"11\",\"name\":\"Ann\",\"gender\":\"female\"},"
            + "{\"id\":\"12\",\"name\":\"Bob\",\"gender\":\"male\",\"picture\":{\"data\":{\"url\":\"https://pix/12.png\"}}}]";

    @Before
    public void signOut()
    {
        FacebookSdk.setTestAccount(null, null);
    }

    private static void setAccount() throws Exception
    {
        // Signs in as Eve, id 10, with token-1 and FRIENDS as her friends list.
        FacebookSdk.setTestAccount("token-1", new JSONObject("{\"id\":\"10\",\"name\":\"Eve\",\"gender\":\"female\",\"email\":\"eve@example.com\",\"friends\":" + FRIENDS + "}"));
    }

    @Test
    public void loginWithoutAccountIsCancelled()
    {
        MainActivity activity = Engine.start();
        activity.sendNativeBridgeMessage("facebookLogin", "");
        // Each engine message is its name, a space, then its argument, so an empty argument leaves
        // a trailing space.
        assertEquals(Arrays.asList("facebookLoginCancel ", "facebookLoginOperationComplete "), Engine.messages());
        // Values come back as strings: booleans as "true" or "false", and a missing user name as
        // the empty string.
        assertEquals("false", activity.obtainValue("isFBLoggedIn"));
        assertEquals("", activity.obtainValue("fbUserName"));
    }

    @Test
    public void loginWithAccountAnswersTheUser() throws Exception
    {
        setAccount();
        MainActivity activity = Engine.start();
        activity.sendNativeBridgeMessage("facebookLogin", "");
        assertEquals(Arrays.asList("facebookLoggedIn ", "fbAccessTokenReceived token-1", "facebookUserWasUpdated ", "facebookLoginOperationComplete "),
                Engine.messages());
        assertEquals("true", activity.obtainValue("isFBLoggedIn"));
        assertEquals("Eve", activity.obtainValue("fbUserName"));
        assertEquals("10", activity.obtainValue("fbUserId"));
        assertEquals("female", activity.obtainValue("fbUserGender"));
    }

    @Test
    public void friendsAreFetchedAndAnswered() throws Exception
    {
        setAccount();
        MainActivity activity = Engine.start();
        // Before login the friends count is the string "0", not empty.
        assertEquals("0", activity.obtainValue("fbFriendsCount"));
        activity.sendNativeBridgeMessage("facebookLogin", "");
        activity.sendNativeBridgeMessage("facebookFriends", "");
        assertTrue(Engine.messages().contains("facebookFriendsWereUpdated "));
        assertEquals("2", activity.obtainValue("fbFriendsCount"));
        // JSON values carry a ~~json~~ prefix, which is cut off before parsing. Index 1 is Bob, so
        // the list keeps the order of FRIENDS.
        JSONObject bob = new JSONObject(activity.obtainValue("fbFriend:1").substring("~~json~~".length()));
        assertEquals("12", bob.getString("userId"));
        // The picture URL is expected with http in place of the account's https.
        assertEquals("http://pix/12.png", bob.getString("userPix"));
        JSONObject ann = new JSONObject(activity.obtainValue("fbFriendById:11").substring("~~json~~".length()));
        assertEquals("Ann", ann.getString("userName"));
        // Both the out-of-range index 2 and the unknown id 99 give an empty string.
        assertEquals("", activity.obtainValue("fbFriend:2"));
        assertEquals("", activity.obtainValue("fbFriendById:99"));
    }

    @Test
    public void gameRequestIsSentAndAcceptingDeletesIt() throws Exception
    {
        setAccount();
        MainActivity activity = Engine.start();
        activity.sendNativeBridgeMessage("facebookLogin", "");
        // The argument is a ~~json~~-prefixed object holding the message text and the recipient
        // ids.
        activity.sendNativeBridgeMessage("facebookAppRequest", "~~json~~{\"message\":\"Come and play\",\"to\":[\"11\",\"12\"]}");
        String requestId = null;
        // Reads the request id from the success log line "m_fbRequestDialog.onSuccess: <id> / [11,
        // 12]" as its second space-separated word.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("m_fbRequestDialog.onSuccess: ")) {
                requestId = item.msg.split(" ")[1];
                assertTrue(item.msg.endsWith(" / [11, 12]"));
            }
        }
        activity.sendNativeBridgeMessage("acceptFBApprequest", requestId);
        // Accepting the request id deletes it through the Graph API. The test matches the logged
        // response text exactly.
        assertTrue(Engine.logged("Apprequest deleted, respones: {GraphResponse: {\"success\":true}}"));
    }
}
