/*
 * Mutable profile record that UserManager builds from the server's user object and also sends back
 * when the profile is updated.
 */
package com.prideto.connect.model;

import android.graphics.Bitmap;

/**
 * The signed-in user's profile. Full name, phone and avatar may be null.
 */
public class User {
    /**
     * Username and email are required in the server answer; when either is missing, parsing throws
     * and the caller gets 520.
     */
    private String username;
    private String fullName;
    private String phone;
    private String email;
    /**
     * On update this is sent as a Base64 PNG, and left out of the request when null.
     */
    private Bitmap avatar;
    /**
     * Read with optInt, so an absent value becomes 0.
     */
    private int unreadNewsCount;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    public int getUnreadNewsCount() {
        return unreadNewsCount;
    }

    public void setUnreadNewsCount(int unreadNewsCount) {
        this.unreadNewsCount = unreadNewsCount;
    }
}
