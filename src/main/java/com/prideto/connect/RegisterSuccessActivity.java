/*
 * Shows the screen that follows registration and finishes signing the new user in. The
 * registration details arrive as intent extras, and if the username, password or email is missing,
 * the error path sends the user back to the login screen. When an access token is present, a
 * Facebook token login starts at once in onCreate, and the Done button later goes straight to the
 * home screen. Without a token, pressing Done starts a username and password login instead.
 */
package com.prideto.connect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prideto.connect.helper.UiHelper;
import com.prideto.connect.sys.Application;

public class RegisterSuccessActivity extends AppCompatActivity {

    private Application app;

    @BindView(R.id.loading)
    View loading;

    private String username;
    private String password;
    private String email;
    private String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);

        ButterKnife.bind(this);
        app = (Application) getApplication();

        Intent caller = getIntent();
        username = caller.getStringExtra("username");
        password = caller.getStringExtra("password");
        email = caller.getStringExtra("email");
        accessToken = caller.getStringExtra("accessToken");
        // accessToken is not checked here because a null token is valid and selects the username
        // and password path in login().
        if (username == null || password == null || email == null) {
            handleError();
            // Returning here keeps onCreate from starting a login with incomplete details while
            // the error alert is showing.
            return;
        }

        if (accessToken != null) {
            login();
        }
    }

    /**
     * This mirrors onCreate: with a token the login already ran there, so Done only moves on, and
     * without a token this is where the login starts.
     */
    public void onDoneButtonClicked(View v) {
        if (accessToken == null) {
            login();
        }
        else {
            Intent it = new Intent(this, HomeActivity.class);
            // Clearing the task removes the registration screens from the back stack, so Back from
            // the home screen does not return here.
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        }
    }

    /**
     * The login call is chosen by accessToken: null uses the username and password, otherwise the
     * token and email are sent. Each result arrives as a status in msg.what on a Handler tied to
     * the calling thread's Looper, so the callbacks run on the UI thread that calls login().
     */
    private void login() {
        showLoading();

        if (accessToken == null) {
            Log.d("me", "Normal Login");
            app.getUserManager().login(this, username, password, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    int status = msg.what;
                    switch (status) {
                        case 200:
                            Intent it = new Intent(RegisterSuccessActivity.this, HomeActivity.class);
                            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(it);
                            break;

                        // Status 0 leads to neither navigation nor an alert; only the loading view
                        // is hidden below.
                        case 0:
                            break;

                        default:
                            handleError();
                            break;
                    }
                    Log.d("me", "login status: " + status);

                    // This runs for every status, so the loading view is hidden even after
                    // navigating or showing the error alert.
                    hideLoading();
                }
            });
        }
        else {
            app.getUserManager().loginWithFacebook(this, accessToken, email, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    int status = msg.what;
                    switch (status) {
                        // Success does not navigate here; the user stays until pressing Done,
                        // which then opens the home screen because accessToken is set.
                        case 200:
                            break;

                        case 0:
                            break;

                        default:
                            handleError();
                            break;
                    }

                    hideLoading();
                }
            });
        }
    }

    /**
     * Shows a general error alert whose callback opens the login screen in a fresh task, dropping
     * this screen and everything below it.
     */
    private void handleError() {
        UiHelper.showAlertDialog(this, getString(R.string.msg_err_general), (dialog) -> {
            Intent it = new Intent(this, LoginActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        });
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }
    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }
}
