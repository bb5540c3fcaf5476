/*
 * Checks the two fields, shows a loading overlay, and passes the credentials or a Facebook token
 * to the user manager, whose Handler reply carries a status code in msg.what. Both login paths
 * hide the overlay first and then branch. A 200 goes through onLoggedIn, which picks the terms
 * screen or home from msg.obj. Other codes show an alert, except a Facebook 404, which opens
 * registration. The remaining public methods are click targets that open the register,
 * forgot-password or home screens.
 */
package com.prideto.connect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.login.LoginManager;
import com.prideto.connect.helper.UiHelper;
import com.prideto.connect.sys.Application;
import com.prideto.connect.ui.CustomEditText;

/**
 * The guest entry screen: password login, Facebook login, registration, password reset, or
 * continuing as a guest. A first login passes through the terms and conditions before home.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Kept because inside the anonymous Handler classes below, this refers to the Handler, not the
     * activity.
     */
    private Activity activity;
    private Application app;

    @BindView(R.id.loading)
    View loading;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.username)
    CustomEditText edt_username;

    @BindView(R.id.password)
    CustomEditText edt_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // The cast throws ClassCastException unless the app's application object is this custom
        // Application class.
        app = (Application) getApplication();
        activity = this;

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);
    }

    public void login(View view) {
        String username = edt_username.getText().toString();
        String password = edt_password.getText().toString();

        // Both blank fields are flagged at once; nothing is sent until both are filled.
        boolean valid = true;
        // The username is trimmed before the check but the password is not, so a password made
        // only of spaces passes and is sent.
        if (username.trim().length() == 0) {
            edt_username.setError(this, getString(R.string.msg_err_user_username_blank));
            valid = false;
        }
        if (password.length() == 0) {
            edt_password.setError(this, getString(R.string.msg_err_user_password_blank));
            valid = false;
        }
        if (!valid)
            return;

        showLoading();
        // The no-argument Handler binds to the calling thread's looper, here the main thread, so
        // handleMessage may touch views.
        app.getUserManager().login(this, username, password, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                hideLoading();
                switch (msg.what) {
                    // Code 0 ends the request with no message; the overlay is already hidden.
                    case 0:
                        break;
                    case 200:
                        onLoggedIn(msg);
                        break;
                    case 401:
                        UiHelper.showAlertDialog(activity, getString(R.string.login_err_wrong_credentials));
                        break;
                    default:
                        UiHelper.showAlertDialog(activity, getString(R.string.msg_err_general));
                        break;
                }
            }
        });
    }

    public void loginWithFacebook(View view) {
        // Cancelling does nothing, and no overlay appears, since showLoading runs only after a
        // token arrives.
        LoginManager.getInstance().logIn(this, new LoginManager.Callback() {
            @Override
            public void onSuccess(String accessToken, String email) {
                loginWithFacebookToken(accessToken, email);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * A 404 means no account has this Facebook login yet, so registration opens with the email
     * and the token.
     */
    private void loginWithFacebookToken(final String accessToken, final String email) {
        showLoading();
        app.getUserManager().loginWithFacebook(this, accessToken, email, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                hideLoading();
                switch (msg.what) {
                    case 0:
                        break;
                    case 200:
                        onLoggedIn(msg);
                        break;
                    case 404:
                        // The email and token go as extras named email and accessToken, for the
                        // registration screen to read.
                        Intent intent = new Intent(activity, RegisterActivity.class);
                        intent.putExtra("email", email);
                        intent.putExtra("accessToken", accessToken);
                        startActivity(intent);
                        break;
                    default:
                        UiHelper.showAlertDialog(activity, getString(R.string.msg_err_general));
                        break;
                }
            }
        });
    }

    /**
     * msg.obj is a Boolean telling whether this is the account's first login.
     */
    private void onLoggedIn(Message msg) {
        // Boolean.TRUE.equals treats a null or non-Boolean obj as false, so such a reply goes
        // straight home.
        if (Boolean.TRUE.equals(msg.obj)) {
            Intent intent = new Intent(this, TermsAndConditionsActivity.class);
            intent.putExtra("isFirstTimeLogin", true);
            // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so back cannot
            // return to login.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            app.gotoHomePage(this);
        }
    }

    public void gotoRegisterPage(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    public void gotoForgotPasswordPage(View view) {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(intent);
    }

    public void continueAsGuest(View view) {
        // Home opens without any login call.
        app.gotoHomePage(this);
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }
}
