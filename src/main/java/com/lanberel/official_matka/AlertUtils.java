/*
 * Two stateless static helpers that screens share: one checks whether the device has a connected
 * active network, the other shows a modal one-button alert. Callers supply their own Context and
 * decide what to do on a false result or a button press.
 */
package com.lanberel.official_matka;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

public class AlertUtils {

    /**
     * Returns false both when there is no active network at all, where getActiveNetworkInfo gives
     * null, and when one exists but is not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showAlert(Context context, int title, String message, String button,
                                 DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, listener)
                .show();
    }
}
