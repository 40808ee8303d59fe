/*
 * Shows a two-button alert dialog in one call; a null listener leaves that button only dismissing
 * the dialog, and the context must be able to show dialogs, such as an activity on the UI thread.
 */
package com.zalvitra.yiyuanxing.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

public class DialogUtil {
    public static void showDialog(Context context, String title, String message, String positive,
                                  OnClickListener positiveListener, String negative, OnClickListener negativeListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positive, positiveListener).setNegativeButton(negative, negativeListener).show();
    }
}
