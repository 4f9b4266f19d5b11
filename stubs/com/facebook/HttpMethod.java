package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph API methods (a sign-in service, not part of this build).
 */
public enum HttpMethod
{
    GET, POST, DELETE
}
