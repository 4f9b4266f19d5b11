package com.velraro.fashion;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's side in tests: starts MainActivity as the host does, and reads the messages that the
 * app sent the engine, which NativeBridgeCallback logs before it hands them on.
 */
final class Engine
{
    private static final String PREFIX = "NativeBridgeCallback.messageReceived: ";

    static MainActivity start()
    {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Every message so far, as "message payload". */
    static List<String> messages()
    {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith(PREFIX)) {
                messages.add(item.msg.substring(PREFIX.length()));
            }
        }
        return messages;
    }

    /** Whether a log line so far contains text. */
    static boolean logged(String text)
    {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
