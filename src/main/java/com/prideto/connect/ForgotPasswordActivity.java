/*
 * Lets a user ask for a password reset by username, by email, or by both. submitPasswordReset
 * checks the fields and the connection, then posts a JSON body to the reset-password service while
 * a loading overlay is shown. On success it opens ResetPasswordSuccessActivity and closes this
 * screen. A 404 shows the server's message, and any other failure shows a general error.
 */
package com.prideto.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prideto.connect.helper.NetHelper;
import com.prideto.connect.helper.TextHelper;
import com.prideto.connect.helper.UiHelper;
import com.prideto.connect.ui.CustomButton;
import com.prideto.connect.ui.CustomEditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.username)
    CustomEditText edt_username;

    @BindView(R.id.email)
    CustomEditText edt_email;

    @BindView(R.id.btn_submit)
    CustomButton btn_submit;

    @BindView(R.id.loading)
    View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    public void submitPasswordReset(View view) {
        final Context context = this;

        // Only the email is trimmed, so a username made only of spaces counts as filled in and is
        // sent as typed.
        String username = edt_username.getText().toString();
        String email = edt_email.getText().toString().trim();

        // At least one field must be filled. A blank form is reported before the email format is
        // ever checked.
        if (username.length() == 0 && email.length() == 0) {
            UiHelper.showAlertDialog(this, getString(R.string.msg_err_forgot_password_blank));
        }
        else if (email.length() != 0 && !TextHelper.isValidEmail(email)) {
            edt_email.setError(this, getString(R.string.msg_err_email_invalid));
        }
        else if (NetHelper.checkInternetConnection(this, true)) {
            String host = "https://rest.portal.example/v1/";
            String url = host + getString(R.string.service_user_reset_password);
            JSONObject jsonParams = new JSONObject();

            try  {
                // Only non-empty fields are added, so the body holds username, email, or both.
                if (username.length() != 0)
                    jsonParams.put("username", username);
                if (email.length() != 0)
                    jsonParams.put("email", email);

                StringEntity entity = new StringEntity(jsonParams.toString(), ContentType.APPLICATION_JSON);

                AsyncHttpClient client = new AsyncHttpClient();
                // The timeout is in milliseconds, so 60000 allows one minute.
                client.setTimeout(60000);
                client.post(this, url, entity, "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        hideLoading();

                        // The outer context is used because "this" inside the handler is the
                        // handler itself, not the activity.
                        Intent intent = new Intent(context, ResetPasswordSuccessActivity.class);
                        startActivity(intent);

                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        hideLoading();

                        // For a 404, TextHelper.getResponseMessage turns the response body into
                        // the dialog text; every other status gets the general message.
                        if (statusCode == 404)
                            UiHelper.showAlertDialog(context, TextHelper.getResponseMessage(responseBody));
                        else
                            UiHelper.showAlertDialog(context, getString(R.string.msg_err_general));
                    }
                });
            }
            catch (Exception e) {
                // This is reached if building the JSON body, the entity or the request throws. The
                // error is logged and the user sees the general message.
                e.printStackTrace();
                UiHelper.showAlertDialog(this, getString(R.string.msg_err_general));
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
