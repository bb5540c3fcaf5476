package com.prideto.connect.model;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.prideto.connect.LoginActivity;
import com.prideto.connect.R;
import com.prideto.connect.helper.NetHelper;
import com.prideto.connect.sys.Application;
import com.facebook.login.LoginManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user in and out and keeps the signed-in user in memory. The session token itself is
 * stored by the Application. Results go to the caller's Handler: what is 200 on success, 0 when
 * offline, 520 on a local exception, and otherwise the HTTP status.
 */
public class UserManager {
    private Application app;
    private User user;

    public UserManager(Application app) {
        this.app = app;
    }

    /**
     * True while no session token is stored.
     */
    public boolean isGuest() {
        return app.getAccessToken() == null;
    }

    /**
     * Null until a login or loadUser succeeds, and again after logout.
     */
    public User getUser() {
        return user;
    }

    /**
     * On 200 the token is stored, the user kept, and msg.obj is a Boolean telling whether this is
     * the account's first login. A wrong password answers 401.
     */
    public void login(final Activity activity, String username, String password, final Handler handler) {
        if (!NetHelper.checkInternetConnection(activity, true)) {
            handler.sendEmptyMessage(0);
        } else {
            String url = "https://rest.app.example/v1/" + activity.getString(R.string.service_user_login);

            try {
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("username", username);
                jsonParams.put("password", password);

                postLogin(activity, url, jsonParams, handler);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(520);
            }
        }
    }

    /**
     * Same answer as login. An account not registered yet answers 404.
     */
    public void loginWithFacebook(final Activity activity, String accessToken, String email, final Handler handler) {
        if (!NetHelper.checkInternetConnection(activity, true)) {
            handler.sendEmptyMessage(0);
        } else {
            String url = "https://rest.app.example/v1/" + activity.getString(R.string.service_user_login_facebook);

            try {
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("accessToken", accessToken);
                jsonParams.put("email", email);

                postLogin(activity, url, jsonParams, handler);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(520);
            }
        }
    }

    /**
     * Sends a login body and handles the shared answer {"accessToken", "isFirstTimeLogin",
     * "user"}.
     */
    private void postLogin(final Activity activity, String url, JSONObject jsonParams, final Handler handler) {
        StringEntity entity = new StringEntity(jsonParams.toString(), ContentType.APPLICATION_JSON);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60 * 1000);

        client.post(activity, url, entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    User loggedInUser = parseUser(response.getJSONObject("user"));
                    boolean isFirstTimeLogin = response.optBoolean("isFirstTimeLogin");

                    app.setAccessToken(response.getString("accessToken"));
                    user = loggedInUser;

                    Message message = Message.obtain();
                    message.what = 200;
                    message.obj = Boolean.valueOf(isFirstTimeLogin);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(520);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Forwards the HTTP status as the message code.
                handler.sendEmptyMessage(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure whose body is not a JSON object lands here.
                handler.sendEmptyMessage(statusCode);
            }
        });
    }

    /**
     * Fetches the signed-in user with the stored token. On 200 the user is kept and msg.obj is
     * the User.
     */
    public void loadUser(final Activity activity, final Handler handler) {
        if (!NetHelper.checkInternetConnection(activity, true)) {
            handler.sendEmptyMessage(0);
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(60 * 1000);
            client.addHeader("Authorization", "Bearer " + app.getAccessToken());

            String url = "https://rest.app.example/v1/" + activity.getString(R.string.service_user_me);

            try {
                client.get(url, new UserResponseHandler(handler));
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(520);
            }
        }
    }

    /**
     * Sends the user's full name and phone, the password only when not empty, and the avatar only
     * when set. On 200 the user the server answers with is kept and msg.obj is that User.
     */
    public void updateUser(final Activity activity, User user, String password, final Handler handler) {
        if (!NetHelper.checkInternetConnection(activity, true)) {
            handler.sendEmptyMessage(0);
        } else {
            String url = "https://rest.app.example/v1/" + activity.getString(R.string.service_user_me);

            try {
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("fullName", user.getFullName());
                jsonParams.put("phone", user.getPhone());
                if (password != null && password.length() > 0) {
                    jsonParams.put("password", password);
                }
                if (user.getAvatar() != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    user.getAvatar().compress(Bitmap.CompressFormat.PNG, 100, stream);
                    jsonParams.put("avatar", Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));
                }

                StringEntity entity = new StringEntity(jsonParams.toString(), ContentType.APPLICATION_JSON);
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(60 * 1000);
                client.addHeader("Authorization", "Bearer " + app.getAccessToken());

                client.put(activity, url, entity, "application/json", new UserResponseHandler(handler));
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(520);
            }
        }
    }

    /**
     * Ends the session: token and user cleared, every manager's cached data dropped, Facebook
     * signed out, and LoginActivity opened on a new, cleared task.
     */
    public void logout(Activity activity) {
        app.setAccessToken(null);
        user = null;

        app.getBannerManager().dumpData();
        app.getNewsManager().dumpData();
        app.getArticleManager().dumpData();
        app.getProductManager().dumpData();
        app.getServiceManager().dumpData();

        LoginManager.getInstance().logOut();

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Handles an answer of the form {"user": {...}}: keeps the user and sends it with 200.
     */
    private class UserResponseHandler extends JsonHttpResponseHandler {
        private Handler handler;

        UserResponseHandler(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                user = parseUser(response.getJSONObject("user"));

                Message message = Message.obtain();
                message.what = 200;
                message.obj = user;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(520);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Forwards the HTTP status as the message code.
            handler.sendEmptyMessage(statusCode);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A failure whose body is not a JSON object lands here.
            handler.sendEmptyMessage(statusCode);
        }
    }

    /**
     * Full name, phone and avatar stay null when absent or JSON null. The avatar is a Base64 PNG.
     */
    private static User parseUser(JSONObject objUser) throws JSONException {
        User parsedUser = new User();
        parsedUser.setUsername(objUser.getString("username"));
        parsedUser.setEmail(objUser.getString("email"));
        parsedUser.setUnreadNewsCount(objUser.optInt("unreadNewsCount"));
        if (!objUser.isNull("fullName")) {
            parsedUser.setFullName(objUser.optString("fullName"));
        }
        if (!objUser.isNull("phone")) {
            parsedUser.setPhone(objUser.optString("phone"));
        }
        if (!objUser.isNull("avatar")) {
            byte[] avatarBytes = Base64.decode(objUser.optString("avatar"), Base64.DEFAULT);
            parsedUser.setAvatar(BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length));
        }

        return parsedUser;
    }
}
