/*
 * Reports whether an active network is connected and available, with an overload for activities
 * that can also tell the user when it is not.
 */
package com.prideto.connect.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prideto.connect.R;

public class NetHelper {
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager conMgr =  (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnected() && netInfo.isAvailable();
    }

    /**
     * Returns the same result as the context check; the message is shown only when offline and
     * showNotification is true, and a toast is used if the dialog throws.
     */
    public static boolean checkInternetConnection(final Activity activity, boolean showNotification) {
        boolean isInternetAvailable = checkInternetConnection(activity);

        if (!isInternetAvailable && showNotification) {
            String message = activity.getResources().getString(R.string.msg_err_no_internet);
            try {
                UiHelper.showAlertDialog(activity, message);
            } catch (Exception ex) {
                UiHelper.showToast(activity, message);
            }
        }

        return isInternetAvailable;
    }
}
