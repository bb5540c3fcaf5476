/*
 * Reads the "message" field from a UTF-8 JSON response body, returning an empty string on any
 * failure, and checks text against the platform email pattern, where null gives false.
 */
package com.prideto.connect.helper;

import android.util.Patterns;

import org.json.JSONObject;

public class TextHelper {
    public static String getResponseMessage(byte[] responseBody) {
        String message = "";

        try {
            JSONObject objResponse = new JSONObject(new String(responseBody, "UTF-8"));
            message = objResponse.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    public static boolean isValidEmail(CharSequence target) {
        return (target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }
}
