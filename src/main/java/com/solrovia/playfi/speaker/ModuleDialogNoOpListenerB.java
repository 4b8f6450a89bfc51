/*
 * Dialog click handler that holds a ModuleFragment; its onClick is empty, so a click on any button
 * runs no code here.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class ModuleDialogNoOpListenerB implements DialogInterface.OnClickListener {
    final ModuleFragment fragment;

    ModuleDialogNoOpListenerB(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
