/*
 * Gathers helpers shared across screens: toasts, one app-wide progress dialog, confirm dialogs,
 * hiding the keyboard, turning request errors into toasts, cropping bitmaps to circles and
 * converting server times. The progress dialog lives in a static field, so showError or
 * dismissDialog from any screen closes a dialog opened by another call. Server times are read as
 * UTC and written back in the phone's zone with the same pattern.
 */
package com.fenmenix.alkolarm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fenmenix.alkolarm.R;
import com.fenmenix.alkolarm.constant.ErrorMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.RetrofitError;

public class Utils {
    /** The server's time format; its times are UTC. */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * The one dialog opened by showProgressDialog, or null; shared by every caller in the process.
     */
    private static ProgressDialog progressDialog;

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showTopToastMessage(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    /** One progress dialog at a time; a new one replaces the one showing. */
    public static void showProgressDialog(Context context, String message) {
        dismissDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Not cancelable, so Back cannot close it; it stays until dismissDialog or showError runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignore) {
            // its window is already gone with its activity
        }
        // Cleared even when dismiss threw, so the next call starts with no dialog.
        progressDialog = null;
    }

    public static void showConfirmDialog(Context context, int messageId, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(R.string.s_ok, okListener)
                .setNegativeButton(R.string.s_cancel, null)
                .show();
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Ends the request's progress dialog and shows the server's error text for its status, or the
     * error's own message when the status has none or no answer came.
     */
    public static void showError(Context context, RetrofitError error) {
        dismissDialog();
        String message = null;
        // A failure with no response, such as a lost connection, has no status to look up.
        if (error.getResponse() != null) {
            // A 803 status, for example, gives that code's text from ErrorMessage; a status with
            // no text gives null and falls through to the error's own message.
            message = ErrorMessage.getErrorMessage(error.getResponse().getStatus());
        }
        if (message == null) {
            message = error.getMessage();
        }
        showLongToast(context, message);
    }

    public static Bitmap getRoundBitmap(Bitmap bitmap) {
        // Cuts a centred square from the source: for 300 by 200 the side is 200 and the cut starts
        // at x 50, y 0, and then a circle of radius 100 centred at (100, 100) is painted from it
        // onto a new transparent bitmap.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // createBitmap can hand back the source itself when the cut covers the whole image, so
        // only a separate copy is recycled here; the caller's bitmap is left to the caller.
        if (square != bitmap) {
            square.recycle();
        }
        return result;
    }

    /** A server time in this phone's time zone; any other text comes back unchanged. */
    public static String getDateAccordingToTimeZone(String serverTime) {
        Calendar calendar = getDateFromString(serverTime);
        if (calendar == null) {
            return serverTime;
        }
        // No zone is set on this formatter, so it writes in the phone's default zone: 12:00:00
        // from the server shows as 13:00:00 in a zone one hour ahead of UTC.
        SimpleDateFormat local = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        return local.format(calendar.getTime());
    }

    /** A server time as a Calendar, or null when the text is not one. */
    public static Calendar getDateFromString(String serverTime) {
        if (serverTime == null) {
            return null;
        }
        SimpleDateFormat utc = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Strict parsing rejects out-of-range fields, such as a 25th hour, instead of rolling them
        // over into the next day.
        utc.setLenient(false);
        try {
            // Calendar.getInstance uses the default zone, but the Calendar holds the parsed
            // instant, so the UTC reading is kept.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(utc.parse(serverTime.trim()));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }
}
