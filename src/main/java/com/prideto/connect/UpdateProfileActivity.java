/*
 * Lets the signed-in user edit full name, phone, password and avatar. onCreate fills the form from
 * the user manager's current User. changeAvatar opens an image chooser, and onActivityResult
 * decodes the chosen image, downsampled toward the avatar size, into the preview and newAvatar.
 * submitData checks the two password fields, builds a new User holding only the edited values, and
 * sends it with the password through updateUser; the loading view stays up until that call's
 * Handler runs.
 */
package com.prideto.connect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prideto.connect.helper.UiHelper;
import com.prideto.connect.model.User;
import com.prideto.connect.sys.Application;
import com.prideto.connect.ui.CustomEditText;
import com.prideto.connect.ui.CustomTextView;

import java.io.InputStream;

public class UpdateProfileActivity extends AppCompatActivity {
    @BindView(R.id.loading)
    View loading;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.avatar)
    ImageView imv_avatar;
    @BindView(R.id.username)
    CustomTextView txv_username;
    @BindView(R.id.fullname)
    CustomEditText edt_fullName;
    @BindView(R.id.phone)
    CustomEditText edt_phone;
    @BindView(R.id.email)
    CustomTextView txv_email;
    @BindView(R.id.password)
    CustomEditText edt_password;
    @BindView(R.id.repeat_password)
    CustomEditText edt_repeatPassword;

    /**
     * Request code that onActivityResult matches to recognise the image chooser's result.
     */
    private final int PICK_IMAGE_REQUEST = 1;
    /**
     * Null until an image is picked and decoded; only then is an avatar put on the User sent to
     * updateUser.
     */
    private Bitmap newAvatar;
    Application app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        ButterKnife.bind(this);

        app = (Application) getApplication();

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });

        // setupUserUI calls getters on this User without a null check, so a user must be signed
        // in.
        setupUserUI(app.getUserManager().getUser());
    }

    private void setupUserUI(User user) {
        // Avatar, full name and phone are set only when present, leaving the layout defaults
        // otherwise; username and email are set without a check.
        if(user.getAvatar() != null) {
            imv_avatar.setImageBitmap(user.getAvatar());
        }
        txv_username.setText(user.getUsername());
        if(user.getFullName() != null) {
            edt_fullName.setText(user.getFullName());
        }
        if(user.getPhone() != null) {
            edt_phone.setText(user.getPhone());
        }
        txv_email.setText(user.getEmail());
    }

    public void changeAvatar(View view) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser wraps a GET_CONTENT request for any image type; its result arrives in
        // onActivityResult under PICK_IMAGE_REQUEST.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.profile_select_image)),
                PICK_IMAGE_REQUEST);
    }

    public void submitData(View view) {
        String password = edt_password.getText().toString();
        String repeatPassword = edt_repeatPassword.getText().toString();
        // When both fields are empty, the password is not being changed and the match check is
        // skipped. If either has text they must be equal; for example, "abc" and "" puts an error
        // on the repeat field and sends nothing.
        if(password.length() != 0 || repeatPassword.length() != 0) {
            if(!password.equals(repeatPassword)) {
                edt_repeatPassword.setError(this, getString(R.string.msg_err_password_not_match));
                return;
            }
        }

        showLoading();

        // A fresh User carries only full name, phone and, if one was picked, the avatar; username
        // and email are not set on it.
        User user = new User();
        user.setFullName(edt_fullName.getText().toString());
        user.setPhone(edt_phone.getText().toString());
        if(newAvatar != null) {
            user.setAvatar(newAvatar);
        }
        // The password goes separately and is the empty string when it is not being changed.
        app.getUserManager().updateUser(this, user, password, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                int status = msg.what;
                // 200 closes the screen, 401 logs out, 0 does nothing, and any other status shows
                // a general alert; hideLoading runs after each of these.
                switch (status) {
                    case 0:
                    break;
                    case 401:
                        app.getUserManager().logout(UpdateProfileActivity.this);
                        break;
                    case 200:
                        finish();
                        break;
                    default:
                        // general errors
                        UiHelper.showAlertDialog(UpdateProfileActivity.this, getString(R.string.msg_err_general));
                        break;
                }

                hideLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, other request codes and a null result intent are ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            if(data != null){
                try {
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass, with inJustDecodeBounds set, reads only the image size
                    // without building a bitmap; that size feeds calculateInSampleSize against the
                    // avatar width.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(inputStream, null, options);
                    int desireAvatarWidth = Math.round(getResources().getDimension(R.dimen.profile_avatar_width));
                    options.inSampleSize = UiHelper.calculateInSampleSize(options, desireAvatarWidth, desireAvatarWidth);
                    options.inJustDecodeBounds = false;
                    // The stream is closed and reopened because the first decode has already read
                    // it; the second pass decodes the real bitmap with the sample size applied.
                    inputStream.close();

                    inputStream = getContentResolver().openInputStream(data.getData());
                    Bitmap avatar = BitmapFactory.decodeStream(inputStream, null, options);
                    // A null result, meaning the data could not be decoded, leaves both the
                    // preview and newAvatar unchanged.
                    if(avatar != null) {
                        imv_avatar.setImageBitmap(avatar);
                        newAvatar = avatar;
                    }
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    UiHelper.showAlertDialog(this, getString(R.string.msg_err_general));
                }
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
