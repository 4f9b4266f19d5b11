/*
 * Keeps only the message and recipients; the SDK's class also carries a title, data, filters and
 * other fields that this stub lacks.
 */
package com.facebook.share.model;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's game request content (a sign-in service, not part of this build).
 */
public class GameRequestContent
{
    private final String m_message;
    private final List<String> m_recipients;

    private GameRequestContent(Builder builder)
    {
        m_message = builder.m_message;
        m_recipients = builder.m_recipients;
    }

    public String getMessage()
    {
        return m_message;
    }

    public List<String> getRecipients()
    {
        return m_recipients;
    }

    public static class Builder
    {
        private String m_message;
        private List<String> m_recipients;

        public Builder setMessage(String message)
        {
            m_message = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients)
        {
            m_recipients = recipients;
            return this;
        }

        public GameRequestContent build()
        {
            return new GameRequestContent(this);
        }
    }
}
