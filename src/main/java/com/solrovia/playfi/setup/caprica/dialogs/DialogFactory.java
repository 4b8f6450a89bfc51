/*
 * Builds the AlertDialogs used by the setup screens. Three of them are fixed and differ only in
 * title, message, icon and button text. The fourth is a confirm dialog whose texts and listeners
 * come from the caller. Each method returns a new dialog that is not yet shown, so the caller must
 * call show() and keep the reference if it later needs to check or dismiss it.
 */
package com.solrovia.playfi.setup.caprica.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;

public class DialogFactory {

    public static AlertDialog createDisconnectDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Setup_Disconnect_To_Cancel_Setup);
        builder.setMessage(R.string.Setup_Disconnect_To_Cancel_Setup_Message);
        builder.setIcon(R.drawable.list_item_context_info);

        // Cancelable means the back key closes the dialog as well as the Done button.
        builder.setCancelable(true);
        // Consume the first press of the search key
        builder.setOnKeyListener((DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) -> {
            return keyCode == KeyEvent.KEYCODE_SEARCH
                    && keyEvent.getRepeatCount() == 0;
        });
        // A null listener means the button only dismisses the dialog and runs no other code.
        builder.setPositiveButton(R.string.Done, null);

        return builder.create();
    }

    public static AlertDialog createMinPasswordDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Setup_Min_Password_Length_Title);
        builder.setMessage(R.string.Setup_Min_Password_Length_Message);
        builder.setIcon(R.drawable.list_item_context_info);

        builder.setCancelable(true);
        // This uses the same search-key rule as the disconnect dialog. Only a non-repeated search
        // press returns true and is kept from default handling; every other key returns false.
        builder.setOnKeyListener((DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) -> {
            return keyCode == KeyEvent.KEYCODE_SEARCH
                    && keyEvent.getRepeatCount() == 0;
        });
        builder.setPositiveButton(R.string.OK, null);

        return builder.create();
    }

    /**
     * This dialog has a title but no message, and it uses the warning icon instead of the info
     * icon.
     */
    public static AlertDialog createEmptyPasswordDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Please_Enter_A_Password);
        builder.setIcon(R.drawable.warning_icon_yellow);

        builder.setCancelable(true);
        builder.setOnKeyListener((DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) -> {
            return keyCode == KeyEvent.KEYCODE_SEARCH
                    && keyEvent.getRepeatCount() == 0;
        });
        builder.setPositiveButton(R.string.OK, null);

        return builder.create();
    }

    /**
     * Unlike the fixed dialogs, this one is not cancelable, so back does not close it and only one
     * of the two buttons ends it. Each listener gets the button click, and the AlertDialog then
     * dismisses itself.
     */
    public static AlertDialog createConfirmDialog(Activity activity,
                                                  String title,
                                                  String message,
                                                  String positiveButtonText,
                                                  DialogInterface.OnClickListener positiveListener,
                                                  String negativeButtonText,
                                                  DialogInterface.OnClickListener negativeListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveButtonText, positiveListener);
        builder.setNegativeButton(negativeButtonText, negativeListener);

        return builder.create();
    }

}
