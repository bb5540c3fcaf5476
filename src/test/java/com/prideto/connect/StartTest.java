/*
 * Checks which screen the app opens after the splash: Login on a fresh install, Home with the user
 * reloaded when a stored token is accepted, and Login with the token cleared when the token is
 * refused.
 */
package com.prideto.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
    private void startApp() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Runs the main-looper tasks due within 2000 ms, so the splash's timed step has run before
        // the started screen is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    @Test
    public void freshInstallOpensLogin() {
        startApp();
        // The splash leaves the task, so back from Login does not return to it.
        LoginActivity login = next(LoginActivity.class);
        assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void storedSessionLoadsUserAndOpensHome() {
        signIn("somchai01", "password123");
        // A restart keeps the stored token but not the user in memory.
        app.onCreate();

        startApp();
        next(HomeActivity.class);
        assertEquals("somchai@example.com", app.getUserManager().getUser().getEmail());
    }

    @Test
    public void refusedSessionLogsOut() {
        // This token was never issued by signing in, so the test expects the start-up check to
        // reject it and clear it.
        app.setAccessToken("expired");

        startApp();
        next(LoginActivity.class);
        assertNull(app.getAccessToken());
    }
}
