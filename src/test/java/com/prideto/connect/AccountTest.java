/*
 * Walks the account screens end to end through their views: password, guest and Facebook login,
 * registration, password reset, profile view and update, and the side menu. Each test builds a
 * screen, types into fields and clicks. It then uses next() to take the screen the app started,
 * and checks request counts and stored users through backend. Text is set straight on the fields,
 * and clicks go to views found by their shown text, so a hidden view can't be clicked. Dialog
 * messages are read after waitUntil, because server answers arrive later.
 */
package com.prideto.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends AppTestBase {
    private LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    /** Clicks the shown view whose text is the given one. */
    private static void click(Activity activity, String text) {
        // Searches from the window's root view; the first match in depth-first order wins, so an
        // earlier view with the same label takes the click.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        // performClick returns false when the view has no click listener, so a label without an
        // action fails the test here.
        assertTrue(view.performClick());
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree from the search, even children that
        // are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the characters of any CharSequence, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the side menu of a screen and picks an item. */
    private static void menu(Activity activity, String item) {
        // Fires the options item with this id, then picks the menu entry by its text.
        shadowOf(activity).clickMenuItem(R.id.action_menu);
        click(activity, item);
    }

    @Test
    public void passwordLoginReportsBlankFieldsAndWrongPasswordThenOpensHome() {
        LoginActivity login = openLogin();
        // Both fields are empty: each gets its own error, and no login request is sent.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Please enter a username.", error(login, R.id.username));
        assertEquals("Please enter a password.", error(login, R.id.password));
        assertEquals(0, backend.requests("users/login"));

        type(login, R.id.username, "somchai01");
        type(login, R.id.password, "wrong-password");
        login.findViewById(R.id.btn_login).performClick();
        // The login answer arrives later, so the test runs the main looper until a dialog shows.
        waitUntil(() -> alertMessage() != null);
        assertEquals("Wrong username or password.", alertMessage());
        // A refused login stores no session token.
        assertNull(app.getAccessToken());

        type(login, R.id.password, "password123");
        login.findViewById(R.id.btn_login).performClick();
        // next() takes the started intent and builds the home screen, failing if a different
        // screen was started.
        next(HomeActivity.class);
        assertFalse(app.getUserManager().isGuest());
        assertEquals("somchai01", app.getUserManager().getUser().getUsername());
    }

    @Test
    public void firstLoginShowsTermsThenAcceptOpensHome() {
        LoginActivity login = openLogin();
        type(login, R.id.username, "newuser01");
        type(login, R.id.password, "password123");
        login.findViewById(R.id.btn_login).performClick();

        TermsAndConditionsActivity terms = next(TermsAndConditionsActivity.class);
        // This user has not logged in before, so login opens the terms with the first-time flag
        // instead of home.
        assertTrue(terms.getIntent().getBooleanExtra("isFirstTimeLogin", false));
        String page = shadowOf((WebView) terms.findViewById(R.id.content)).getLastLoadedUrl();
        // The terms page is loaded over https from the conditions endpoint.
        assertTrue(page, page.startsWith("https://") && page.endsWith("/v1/conditions"));
        click(terms, "Accept");
        next(HomeActivity.class);
        // Accepting on first login marks the user as having logged in before.
        assertTrue(backend.findUser("newuser01").optBoolean("loggedInBefore"));
    }

    @Test
    public void guestOpensHomeAndNewsWithoutReadAll() {
        openLogin().findViewById(R.id.btn_guest).performClick();
        HomeActivity home = next(HomeActivity.class);
        assertTrue(app.getUserManager().isGuest());

        home.findViewById(R.id.btn_news).performClick();
        next(NewsListActivity.class);
        // Waits for the news request and all four items; the check below shows that a guest sends
        // no read-all request.
        waitUntil(() -> backend.requests("news") > 0 && app.getNewsManager().getNewsCollection().size() == 4);
        assertEquals(0, backend.requests("users/me/news/read"));
    }

    @Test
    public void facebookLoginOpensHomeForLinkedAccountAndCancelDoesNothing() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_facebook).performClick();
        // No account is set, because AppTestBase clears it before each test. Idling the looper
        // lets queued work run, then the test checks that nothing started and no login request was
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(0, backend.requests("users/login"));

        // With a token whose email matches an existing user, the same button logs straight in and
        // opens home.
        LoginManager.setAccount("fb-token-somchai", "somchai@example.com");
        login.findViewById(R.id.btn_facebook).performClick();
        next(HomeActivity.class);
        assertEquals("somchai01", app.getUserManager().getUser().getUsername());
    }

    @Test
    public void facebookUnknownAccountRegistersWithLockedEmailThenOpensHome() {
        LoginManager.setAccount("fb-token-new", "fb@example.com");
        openLogin().findViewById(R.id.btn_facebook).performClick();

        // An email with no matching account leads to registration instead.
        RegisterActivity register = next(RegisterActivity.class);
        TextView email = register.findViewById(R.id.email);
        assertEquals("fb@example.com", email.getText().toString());
        // The email comes from the Facebook account and is locked.
        assertFalse(email.isEnabled());
        type(register, R.id.username, "fbuser01");
        type(register, R.id.password, "password456");
        register.findViewById(R.id.btn_submit).performClick();

        RegisterSuccessActivity success = next(RegisterSuccessActivity.class);
        // Registration stores the Facebook token with the new user.
        assertEquals("fb-token-new", backend.findUser("fbuser01").optString("facebookToken"));
        // Done is pressed only once the new user has loaded, so home opens signed in.
        waitUntil(() -> app.getUserManager().getUser() != null);
        click(success, "Done");
        next(HomeActivity.class);
        assertEquals("fbuser01", app.getUserManager().getUser().getUsername());
        assertNotNull(app.getAccessToken());
    }

    @Test
    public void registerChecksUsernameLengthShowsServerMessageThenLogsIn() {
        openLogin().findViewById(R.id.btn_register).performClick();
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.username, "short");
        type(register, R.id.password, "password456");
        type(register, R.id.email, "someone@example.com");
        register.findViewById(R.id.btn_submit).performClick();
        // Five characters is below the six-character minimum, so the form is rejected before any
        // request.
        assertEquals("Username must be at least 6 characters.", error(register, R.id.username));
        assertEquals(0, backend.requests("users"));

        type(register, R.id.username, "somchai01");
        register.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> alertMessage() != null);
        // A taken username is refused by the server, and its message is shown as sent.
        assertEquals("This username is already taken", alertMessage());

        type(register, R.id.username, "someone01");
        // Phone is filled in here, and the check below shows it reaches the stored user.
        type(register, R.id.phone, "0899999999");
        register.findViewById(R.id.btn_submit).performClick();
        RegisterSuccessActivity success = next(RegisterSuccessActivity.class);
        assertEquals("0899999999", backend.findUser("someone01").optString("phone"));
        click(success, "Done");
        next(HomeActivity.class);
        assertEquals("someone@example.com", app.getUserManager().getUser().getEmail());
    }

    @Test
    public void forgotPasswordShowsServerMessageThenReachesSuccessScreen() {
        openLogin().findViewById(R.id.btn_forgot_password).performClick();
        ForgotPasswordActivity forgot = next(ForgotPasswordActivity.class);
        type(forgot, R.id.email, "not-an-email");
        click(forgot, "Submit");
        // A malformed email is caught on the field before anything is sent.
        assertEquals("Invalid email address.", error(forgot, R.id.email));

        type(forgot, R.id.email, "nobody@example.com");
        click(forgot, "Submit");
        waitUntil(() -> alertMessage() != null);
        // The server's answer for an unknown email is shown in a dialog.
        assertEquals("No account matches this username or email", alertMessage());

        type(forgot, R.id.email, "somchai@example.com");
        click(forgot, "Submit");
        ResetPasswordSuccessActivity success = next(ResetPasswordSuccessActivity.class);
        // Success replaces the form screen, and the success screen's Done button closes that
        // screen too.
        assertTrue(forgot.isFinishing());
        success.findViewById(R.id.btn_done).performClick();
        assertTrue(success.isFinishing());
    }

    @Test
    public void profileShowsUserAndUpdateChangesNameAndPassword() {
        signIn("somchai01", "password123");
        // signIn cleared the started intents, so home is built directly rather than taken with
        // next().
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        menu(home, "Profile");
        ProfileActivity profile = next(ProfileActivity.class);
        // Name, phone and email are shown texts next to each other, one per line.
        assertTrue(texts(profile).contains("Somchai Jaidee\n0812345678\nsomchai@example.com"));

        click(profile, "Edit Profile");
        UpdateProfileActivity update = next(UpdateProfileActivity.class);
        type(update, R.id.fullname, "Somchai Rakdee");
        type(update, R.id.password, "newpassword1");
        type(update, R.id.repeat_password, "newpassword2");
        click(update, "Save");
        // A mismatched repeat password is rejected locally, and no profile update request is
        // counted.
        assertEquals("Passwords do not match.", error(update, R.id.repeat_password));
        assertEquals(0, backend.requests("users/me"));

        Uri picked = Uri.parse("content://media/avatar.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 64×64 PNG is served for the picked content URI, so the screen reads a real image.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(update.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        click(update, "Change Photo");
        // Change Photo opens a chooser, and the picked URI is fed back as its result.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(update).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // Read before Save, so the comparison below shows that the photo was sent with the update.
        String oldAvatar = backend.findUser("somchai01").optString("avatar");

        type(update, R.id.repeat_password, "newpassword1");
        click(update, "Save");
        waitUntil(update::isFinishing);
        assertEquals("Somchai Rakdee", backend.findUser("somchai01").optString("fullName"));
        // A field left untouched, like phone, keeps its value.
        assertEquals("0812345678", backend.findUser("somchai01").optString("phone"));
        assertNotEquals(oldAvatar, backend.findUser("somchai01").optString("avatar"));
        // onStart is called by hand so the profile screen shows the new name.
        profile.onStart();
        assertTrue(texts(profile).contains("Somchai Rakdee"));

        // Logging in with the new password shows that the password changed.
        LoginActivity login = openLogin();
        type(login, R.id.username, "somchai01");
        type(login, R.id.password, "newpassword1");
        login.findViewById(R.id.btn_login).performClick();
        next(HomeActivity.class);
    }

    @Test
    public void profileLoadErrorIsShownAndHidesTheOverlay() {
        app.setAccessToken("seed-session-somchai01");
        // The profile request fails with status 500 while a seeded session is set.
        backend.setFailure("users/me", 500);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitUntil(() -> alertMessage() != null);
        assertEquals(app.getString(R.string.msg_err_cannot_load_data), alertMessage());
        // The error also hides the loading overlay.
        assertEquals(View.GONE, profile.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void profileWithRefusedSessionLogsOut() {
        // A token the server refuses sends the app back to login and clears the stored token.
        app.setAccessToken("expired");
        Robolectric.buildActivity(ProfileActivity.class).setup();
        next(LoginActivity.class);
        assertNull(app.getAccessToken());
    }

    @Test
    public void menuShowsTermsAndLogsOutClearingSessionAndCaches() {
        signIn("somchai01", "password123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The banner files have all arrived once the loading overlay hides.
        waitUntil(() -> home.findViewById(R.id.loading).getVisibility() == View.GONE);

        menu(home, "Terms and conditions");
        TermsAndConditionsActivity terms = next(TermsAndConditionsActivity.class);
        click(terms, "Accept");
        assertTrue(terms.isFinishing());
        // Accept on terms opened from the menu only closes that screen; unlike first login, it
        // starts nothing.
        assertNull(shadowOf(app).peekNextStartedActivity());

        menu(home, "Log out");
        next(LoginActivity.class);
        // Log out clears the session token, the loaded user and the home banner cache.
        assertNull(app.getAccessToken());
        assertNull(app.getUserManager().getUser());
        assertNull(app.getBannerManager().getHomeBannerCollection());
    }
}
