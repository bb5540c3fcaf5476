/*
 * Shows the signed-in user's avatar, username, full name, phone and email from the user manager's
 * cached user. onCreate calls setupData, which either shows the cached user at once or, when none
 * is cached or the user pulls to refresh, loads the user and handles the result status in a
 * Handler. onStart shows the cached user again each time the screen starts, so values cached while
 * the screen was away, for example after UpdateProfileActivity, are redisplayed. Each status the
 * handler handles ends with the loading overlay hidden.
 */
package com.prideto.connect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prideto.connect.helper.UiHelper;
import com.prideto.connect.model.User;
import com.prideto.connect.sys.Application;
import com.prideto.connect.ui.CustomTextView;

public class ProfileActivity extends AppCompatActivity {
    Application app;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swp_refresh;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.loading)
    View loading;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.avatar)
    ImageView imv_avatar;
    @BindView(R.id.username)
    CustomTextView txv_username;
    @BindView(R.id.fullname)
    CustomTextView txv_fullName;
    @BindView(R.id.phone)
    CustomTextView txv_phone;
    @BindView(R.id.email)
    CustomTextView txv_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);

        // init variables
        app = (Application) getApplication();

        // prepare toolbar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(v -> finish());

        swp_refresh.setOnRefreshListener(() -> {
            setupData(true);
            // The swipe indicator is cleared at once; the loading overlay shows the progress
            // instead.
            swp_refresh.setRefreshing(false);
        });
        // allow pull-to-refresh only while the scroll view is at the top
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // canScrollVertically(-1) is true while there is content above the top edge, so
            // refresh works only when the view is fully scrolled up.
            swp_refresh.setEnabled(!scrollView.canScrollVertically(-1));
        });

        setupData(false);
    }


    @Override
    public void onStart() {
        super.onStart();

        // On the first start this repeats what setupData showed from the cache. With nothing
        // cached it does nothing, and setupData's load fills the views.
        User user = app.getUserManager().getUser();
        if (user != null) {
            setupUserUI(user);
        }
    }


    /**
     * With reload set or no cached user, the user is fetched; otherwise cached values are shown at
     * once. setupUserUI, or a failed load, hides the loading overlay.
     */
    private void setupData(boolean reload) {
        showLoading();

        final User user = app.getUserManager().getUser();
        if (reload || user == null) {
            app.getUserManager().loadUser(this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    int status = msg.what;
                    switch (status) {
                        case 200:
                            // For status 200, msg.obj carries the loaded User.
                            User user = (User) msg.obj;
                            setupUserUI(user);
                            break;
                        // A 401 has no break, so after logging out it falls into case 0 and also
                        // hides the overlay.
                        case 401:
                            // invalid token
                            app.getUserManager().logout(ProfileActivity.this);
                        // Status 0 hides the overlay without an alert.
                        case 0:
                            hideLoading();
                            break;
                        default:
                            // other failure status code
                            hideLoading();
                            UiHelper.showAlertDialog(ProfileActivity.this, getString(R.string.msg_err_cannot_load_data));
                            break;
                    }
                }
            });
        }
        else {
            setupUserUI(user);
        }
    }


    private void setupUserUI(User user) {
        // set avatar
        if (user.getAvatar() != null) {
            imv_avatar.setImageBitmap(user.getAvatar());
        }

        // set username
        txv_username.setText(user.getUsername());

        // set full name
        if (user.getFullName() != null) {
            txv_fullName.setText(user.getFullName());
        }

        // set phone
        if (user.getPhone() != null) {
            txv_phone.setText(user.getPhone());
        }

        // set email
        txv_email.setText(user.getEmail());

        hideLoading();
    }


    /**
     * These public methods take a View, the signature that a layout's android:onClick attribute
     * calls.
     */
    public void gotoUpdateProfile(View view) {
        Intent intent = new Intent(this, UpdateProfileActivity.class);
        startActivity(intent);
    }


    public void goBack(View view) {
        finish();
    }


    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }


    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }
}
