/*
 * Creates and shows an indeterminate progress dialog in a single call.
 */
package com.fy.common.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog shown while work is under way.
 */
public class LoadingProgressDialog extends ProgressDialog {

    public LoadingProgressDialog(Context context) {
        super(context);
    }

    public static LoadingProgressDialog show(Context context, CharSequence title, CharSequence message) {
        LoadingProgressDialog dialog = new LoadingProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        // The dialog is not cancelable, so the back key cannot close it. The caller must keep the
        // returned dialog and dismiss it when the work ends.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
