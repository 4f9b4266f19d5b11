package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API response (a sign-in service, not part of this build):
 * the answer's JSON object, or null when the request failed.
 */
public class GraphResponse
{
    private final JSONObject m_jsonObject;

    GraphResponse(JSONObject jsonObject)
    {
        m_jsonObject = jsonObject;
    }

    public JSONObject getJSONObject()
    {
        return m_jsonObject;
    }

    @Override
    public String toString()
    {
        return "{GraphResponse: " + (m_jsonObject != null ? m_jsonObject.toString() : "error") + "}";
    }
}
