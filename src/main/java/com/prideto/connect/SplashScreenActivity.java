/*
 * Shows a splash layout for two seconds and then picks the next screen. Guests go to
 * LoginActivity, and a user already held by the user manager goes to HomeActivity. Otherwise the
 * user is loaded first, and the status of that load chooses the screen. The intents started here
 * use NEW_TASK with CLEAR_TASK, which removes the splash screen from the back stack.
 */
package com.prideto.connect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.prideto.connect.model.User;
import com.prideto.connect.sys.Application;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before gotoNextActivity runs.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    private Application app;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_splash_screen);

        app = (Application) getApplication();

        /* Moves on to the next screen after the splash delay. */
        new Handler().postDelayed(this::gotoNextActivity, SPLASH_DISPLAY_LENGTH);
    }

    /**
     * The guest check comes first, so setupUser runs only for a user who is not a guest.
     */
    private void gotoNextActivity() {
        if(app.getUserManager().isGuest()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            setupUser();
        }
    }

    private void setupUser() {
        Log.d("me", "set up user");
        final User user = app.getUserManager().getUser();
        // A non-guest with no User object in memory must be loaded before the home screen can
        // open.
        if(user == null) {
            Log.d("me", "user is null");
            app.getUserManager().loadUser(this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    int status = msg.what;
                    Log.d("me", "status: " + status);
                    // 200 opens HomeActivity, 401 logs out, 0 does nothing and leaves the splash
                    // screen showing, and any other status falls back to the login screen.
                    switch (status) {
                        case 0:
                        break;
                        case 401:
                            app.getUserManager().logout(SplashScreenActivity.this);
                            break;
                        case 200:
                            Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            break;
                        default:
                            // This reuses the intent variable declared under case 200; a switch
                            // body is one scope, so the name is visible here and is assigned
                            // fresh.
                            intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                    }
                }
            });
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
