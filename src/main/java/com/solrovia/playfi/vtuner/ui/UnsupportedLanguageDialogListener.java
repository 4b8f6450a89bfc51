/*
 * Handles any button on the unsupported-language dialog. When the checkbox is ticked, it records
 * userAlreadyAgreedToUnsupportedLanguage as true in the application preferences, and it shows the
 * source chooser in either case.
 */
package com.solrovia.playfi.vtuner.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

class UnsupportedLanguageDialogListener implements DialogInterface.OnClickListener
{

    final VtunerActivity activity;
    final CheckBox checkBox;

    UnsupportedLanguageDialogListener( VtunerActivity activity, CheckBox checkBox )
    {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick( DialogInterface pDialogInterface, int pWhich )
    {
        if( checkBox.isChecked() )
        {
            SharedPreferences sharedPreferences = activity.getSharedPreferences( "com.philips.playfi.applicationpreferences", Context.MODE_PRIVATE );
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean( "userAlreadyAgreedToUnsupportedLanguage", true );
            // apply writes to disk in the background, so the chooser opens without waiting on
            // storage, while the in-memory preferences already hold the new value.
            editor.apply();
        }

        activity.showSourceChooser();
    }
}
