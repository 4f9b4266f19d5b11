package com.velraro.fashion;

import com.google.firebase.auth.AuthRestServer;
import com.velraro.FirebaseRestAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: Robolectric, as the Android host, creates the Application and MainActivity; then this
 * plays the engine, calling for each line of the file named by -Dengine.calls the entry point that
 * the line names, and prints what comes back. -Drobolectric.logging=stdout prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        AuthRestServer authServer = new AuthRestServer();
        FirebaseRestAuth.s_baseUrl = authServer.getBaseUrl();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("engine.calls")))) {
            String[] words = line.trim().split(" ", 3);
            String answer = "";
            if ("obtainValue".equals(words[0])) {
                answer = activity.obtainValue(words[1]);
            } else if ("sendNativeBridgeMessage".equals(words[0])) {
                answer = activity.sendNativeBridgeMessage(words[1], words.length > 2 ? words[2] : "");
            } else if ("nordcurrentConsumePurchase".equals(words[0])) {
                String[] args = words[2].split(" ");
                activity.nordcurrentConsumePurchase(words[1], args[0], Boolean.parseBoolean(args[1]));
            } else if ("sleep".equals(words[0])) {
                Thread.sleep(Long.parseLong(words[1]));
            } else {
                continue;
            }
            System.out.println("ENGINE> " + line.trim() + " => \"" + answer + "\"");
        }
        authServer.stop();
    }
}
