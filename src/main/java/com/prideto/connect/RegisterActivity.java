/*
 * Registers a new account from a form with username, password, email and an optional phone,
 * possibly for a user who arrived through a Facebook sign-in. The submit button runs the Saripaar
 * validator over the annotated fields; onValidationSucceeded calls register, and
 * onValidationFailed puts a message on each failing field. register posts the fields as JSON and,
 * on success, opens RegisterSuccessActivity in a fresh task with the credentials. An email and a
 * Facebook access token may arrive as intent extras: the email is locked into its box and the
 * token is sent as a bearer header. Unless registration succeeded, stopping the screen logs out of
 * Facebook.
 */
package com.prideto.connect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prideto.connect.helper.NetHelper;
import com.prideto.connect.helper.TextHelper;
import com.prideto.connect.helper.UiHelper;
import com.prideto.connect.ui.CustomButton;
import com.prideto.connect.ui.CustomEditText;
import com.prideto.connect.ui.CustomToast;
import com.facebook.login.LoginManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.List;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements Validator.ValidationListener {
    private String accessToken;
    /**
     * Set only after a successful response; onStop reads it to decide whether to keep the Facebook
     * session.
     */
    private boolean facebookRegistered = false;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.loading)
    View loading;

    /**
     * The sequence values order each field's rules, with the blank check first and the length,
     * password or email check second.
     */
    @Length(min = 6, sequence = 2, messageResId = R.string.msg_err_user_username_length)
    @NotEmpty(sequence = 1, trim = true, messageResId = R.string.msg_err_user_username_blank)
    @BindView(R.id.username)
    CustomEditText edt_username;

    @NotEmpty(sequence = 1, messageResId = R.string.msg_err_user_password_blank)
    @Password(min = 8, sequence = 2, messageResId = R.string.msg_err_user_password_length)
    @BindView(R.id.password)
    CustomEditText edt_password;

    @Email(sequence = 2, messageResId = R.string.msg_err_user_email_invalid)
    @NotEmpty(sequence = 1, trim = true, messageResId = R.string.msg_err_field_blank)
    @BindView(R.id.email)
    CustomEditText edt_email;


    /**
     * Phone has no rules, so it is optional; register sends it only when it is non-blank after
     * trimming.
     */
    @BindView(R.id.phone)
    CustomEditText edt_phone;

    @BindView(R.id.btn_submit)
    CustomButton btn_submit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);

        // prep toolbar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(v -> finish());

        // init a form validator
        final Validator validator = new Validator(this);
        validator.setValidationListener(this);

        // validate() reports back to this activity, set as the listener above, through
        // onValidationSucceeded or onValidationFailed.
        btn_submit.setOnClickListener(v -> validator.validate());

        // get email from intent
        Intent intent = getIntent();
        String email = intent.getStringExtra("email");
        // When an email extra is present, the box is filled and locked, and validation checks that
        // value.
        if (email != null)
            setupEmailBox(email);

        // get Facebook's access token from intent
        accessToken = intent.getStringExtra("accessToken");

        Log.d("me", "access token present: " + (accessToken != null));
    }


    @Override
    public void onStop() {
        super.onStop();

        // onStop runs whenever the screen leaves view, so leaving without a successful
        // registration, including sending the app to the background, ends the Facebook session.
        if (!facebookRegistered) {
            LoginManager.getInstance().logOut();
        }
    }


    @Override
    public void onValidationSucceeded() {
        register();
    }


    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error: errors) {
            List<Rule> failedRules = error.getFailedRules();
            String message = "";
            // Only the first failed rule's message is shown for each field; an error with no
            // failed rules gets an empty message.
            if (failedRules.size() > 0)
                message = failedRules.get(0).getMessage(this);

            View view = error.getView();
            // CustomEditText uses its own setError, which takes the context; a plain EditText uses
            // the platform error; any other view gets a toast.
            if (view instanceof CustomEditText) {
                ((CustomEditText) view).setError(this, message);
            }
            else {
                if (view instanceof EditText) {
                    ((EditText) view).setError(message);
                }
                else {
                    CustomToast toast = new CustomToast(this);
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }


    private void setupEmailBox(String email) {
        // Disabled and not focusable, so the email from the intent cannot be edited.
        edt_email.setEnabled(false);
        edt_email.setFocusable(false);
        edt_email.setText(email);
    }


    private void register() {
        // Nothing is built or sent without an internet connection.
        if (NetHelper.checkInternetConnection(this, true)) {
            // Username and password are sent exactly as typed, while email and phone are trimmed.
            final String username = edt_username.getText().toString();
            final String password = edt_password.getText().toString();
            final String email = edt_email.getText().toString().trim();
            final String phone = edt_phone.getText().toString().trim();

            // setup parameter and http client
            String url = "https://api.example/v1/" + getString(R.string.service_user_register);
            final JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("username", username);
                jsonParams.put("password", password);
                jsonParams.put("email", email);
                if (phone.length() > 0)
                    jsonParams.put("phone", phone);
                StringEntity entity = new StringEntity(jsonParams.toString(), ContentType.APPLICATION_JSON);
                AsyncHttpClient client = new AsyncHttpClient();
                // 60 * 1000 milliseconds gives a 60-second timeout.
                client.setTimeout(60 * 1000);
                // A Facebook token from the intent goes out as a bearer token in the Authorization
                // header.
                if(accessToken != null) {
                    client.addHeader("Authorization","Bearer "+accessToken);
                }

                // send http request
                client.post(this, url, entity, "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        hideLoading();

                        // Set on any success, with or without a token, so onStop keeps the
                        // Facebook session.
                        facebookRegistered = true;

                        Intent intent = new Intent(RegisterActivity.this, RegisterSuccessActivity.class);
                        intent.putExtra("username", username);
                        intent.putExtra("password", password);
                        intent.putExtra("email", email);
                        if (accessToken != null)
                            intent.putExtra("accessToken", accessToken);
                        // NEW_TASK together with CLEAR_TASK empties the existing task, so Back
                        // cannot return to this form.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        hideLoading();

                        switch (statusCode) {
                            // A 400 shows the message taken from the response body; any other
                            // failure status shows the general error.
                            case 400:
                                UiHelper.showAlertDialog(RegisterActivity.this, TextHelper.getResponseMessage(responseBody));
                                break;
                            default:
                                UiHelper.showAlertDialog(RegisterActivity.this, getString(R.string.msg_err_general));
                                break;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }


    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }
}
