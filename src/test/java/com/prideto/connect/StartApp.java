package com.prideto.connect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: launches the launcher screen against the back-end stand-in, lets the
 * splash pass, follows each screen the app opens, and prints the one it settles on with its texts.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        while (true) {
            long quiet = System.currentTimeMillis() + 3000;
            while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < quiet) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                break;
            }
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(next, intent).setup().get();
        }

        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.print(texts(screen));
    }
}
