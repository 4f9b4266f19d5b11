package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API request (a sign-in service, not part of this build).
 * It answers from the test account (FacebookSdk.setTestAccount) for the current user's token:
 * GET /me/friends gives its friends, DELETE /ID deletes a game request sent with
 * GameRequestDialog; anything else fails. The callback runs before executeAsync returns.
 */
public class GraphRequest
{
    public interface Callback
    {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken m_accessToken;
    private final String m_graphPath;
    private final HttpMethod m_httpMethod;
    private final Callback m_callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        m_accessToken = accessToken;
        m_graphPath = graphPath;
        m_httpMethod = httpMethod;
        m_callback = callback;
    }

    public void executeAsync()
    {
        JSONObject account = FacebookSdk.accountFor(m_accessToken != null ? m_accessToken.getToken() : null);
        JSONObject answer = null;
        try {
            if (account != null && m_httpMethod == HttpMethod.GET && "/me/friends".equals(m_graphPath)) {
                answer = new JSONObject().put("data", account.optJSONArray("friends"));
            } else if (account != null && m_httpMethod == HttpMethod.DELETE && FacebookSdk.s_requests.remove(m_graphPath.substring(1))) {
                answer = new JSONObject().put("success", true);
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        m_callback.onCompleted(new GraphResponse(answer));
    }
}
