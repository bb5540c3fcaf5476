/*
 * Static helpers for alerts, toasts, screen size, dp conversion and bitmap sizing, holding no
 * state of their own. The activities here call showAlertDialog for errors, and NewsActivity sizes
 * its banner from getScreenDimension.
 */
package com.prideto.connect.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

public class UiHelper {
    /**
     * A mutable pair of pixel sizes, filled by getScreenDimension.
     */
    public static class ScreenDimension {
        public int width;
        public int height;
    }

    public static void showAlertDialog(Context context, String message) {
        showAlertDialog(context, message, null);
    }

    /**
     * onDismiss runs when the dialog closes, by its OK button or otherwise. It may be null.
     */
    public static void showAlertDialog(Context context, String message, DialogInterface.OnDismissListener onDismiss) {
        // The OK button has no click listener; it only closes the dialog, which then fires
        // onDismiss.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(onDismiss)
                .show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Scales to the given width and keeps the aspect ratio. null stays null.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width) {
        if (bitmap == null || bitmap.getWidth() == 0) {
            return bitmap;
        }
        // For example, 400×300 scaled to width 200 gives 300 × 200 / 400 = 150. Math.max keeps a
        // very wide image at least 1 pixel high: 1000×1 scaled to width 100 gives 0.1, which
        // rounds to 0 and is raised to 1.
        int height = Math.max(1, Math.round(bitmap.getHeight() * width / (float) bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static ScreenDimension getScreenDimension(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        ScreenDimension dimension = new ScreenDimension();
        dimension.width = metrics.widthPixels;
        dimension.height = metrics.heightPixels;
        return dimension;
    }

    public static int dpToPx(Context context, int dp) {
        // Scales by the display density, so 16 dp is 32 px at density 2.0.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * The largest power of two that keeps both sides at least as large as requested.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // For example, take a 4000×3000 image with a 1000×700 request. Factor 2 gives 2000×1500
        // and factor 4 gives 1000×750, both large enough, while factor 8 gives a width of 500, so
        // the result is 4.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
