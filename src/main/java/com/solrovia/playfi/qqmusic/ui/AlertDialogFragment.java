package com.solrovia.playfi.qqmusic.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.qqmusic.LibraryManager;

/**
 * Confirmation dialog whose positive button runs the AlertTask stored under
 * "alert_dialog_taskenum" in Z(). The negative button only dismisses.
 */
public class AlertDialogFragment extends androidx.fragment.app.d_2 {

    private String alertTitle;
    private String alertMessage;
    private String positiveButtonText;
    private String negativeButtonText;
    AlertTask task;
    b.n.a.b_2 localBroadcastManager;
    androidx.appcompat.app.k alertDialog;
    private LibraryManager accountManager;

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        if (Z() != null) {
            alertTitle = Z().getString("alert_dialog_title");
            alertMessage = Z().getString("alert_dialog_message");
            positiveButtonText = Z().getString("alert_dialog_positive_button_text");
            negativeButtonText = Z().getString("alert_dialog_negative_button_text");
            // A missing entry leaves task null. The positive button then only resets the
            // sign-in-cancelled flag and dismisses.
            task = (AlertTask) Z().getSerializable("alert_dialog_taskenum");
        }

        accountManager = LibraryManager.getInstance();
    }

    @Override
    public Dialog o(Bundle savedInstanceState) {

        androidx.appcompat.app.k.a_2 alertDialogBuilder = new androidx.appcompat.app.k.a_2(U(),
                R.style.QQMusic_AlertDialogStyle);
        alertDialogBuilder.b(this.alertTitle);
        alertDialogBuilder.a(this.alertMessage);
        alertDialogBuilder.b(positiveButtonText, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reset on every positive click, whatever the task is, including none.
                QQMusicActivity.isSignInCancelled = false;

                if (task != null) {
                    switch (task) {
                        case SIGNIN:
                            QQMusicLoginAuthActivity.clearCookies();
                            Intent intent = new Intent(U(), QQMusicLoginAuthActivity.class);
                            startActivity(intent);
                            break;
                        case LOGOUT:
                            accountManager.logOut();
                            break;
                        case REMOVE_FROM_FAVORITE:
                            if(Z() != null){
                                Intent deleteFavorite = new Intent();
                                deleteFavorite.setAction(QQMusicConstants.ACTION_DELETE_FAVORITE);
                                // The whole Z() bundle that built this dialog is forwarded, so the
                                // delete-favorite receiver reads its item data from these same
                                // extras.
                                deleteFavorite.putExtras(Z());
                                // localBroadcastManager is assigned in a(Activity).
                                localBroadcastManager.a(deleteFavorite);
                            }
                            break;
                        default:
                            break;

                    }
                }
                // Dismissed after every task, and also when task is null.
                AlertDialogFragment.this.dismiss();
            }
        });

        alertDialogBuilder.a(negativeButtonText, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialogFragment.this.dismiss();
            }
        });
        alertDialog = alertDialogBuilder.a();
        return alertDialog;
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        localBroadcastManager = b.n.a.b_2.a(activity);
    }

    public enum AlertTask {
        LOGOUT,
        SIGNIN,
        REMOVE_FROM_FAVORITE
    }
}
