/*
 * Shows an alert titled with the app name, holding the given text and one OK button that only
 * closes it.
 */
package com.fenmenix.alkolarm.util;

import android.app.AlertDialog;
import android.content.Context;

import com.fenmenix.alkolarm.R;

public class MessageDialog {
    public static void showAlarmAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(R.string.s_ok, null)
                .show();
    }
}
