/*
 * Builds and shows modal, non-cancelable alert dialogs with the alert icon. confirmDialog offers
 * Yes and No, showDialog a single positive button, and the optional IDialog callback runs only on
 * the positive button.
 */
package com.garmerel.palsons_derma.novalesnc.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import com.garmerel.palsons_derma.novalesnc.R;

public class Dialogs {
    public static void confirmDialog(Context context, String title, String message, final IDialog callback){
        AlertDialog.Builder builder;
        // The AlertDialogs style is applied only from Lollipop on; older versions get the default
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, R.style.AlertDialogs);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        builder.setTitle(title).setMessage(message).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With a null callback, Yes only closes the dialog.
                if (callback != null){
                    callback.DialogCallback();
                }
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            // No does nothing beyond the dialog's automatic dismissal.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setCancelable(false).setIcon(R.drawable.ic_alert).create().show();
    }

    public static void showDialog(Context context, String title, String message, final IDialog callback){
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, R.style.AlertDialogs);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        // The single button is labelled with the platform's yes string resource.
        builder.setTitle(title).setMessage(message).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null){
                    callback.DialogCallback();
                }
            }
        }).setCancelable(false).setIcon(R.drawable.ic_alert).create().show();
    }
}
