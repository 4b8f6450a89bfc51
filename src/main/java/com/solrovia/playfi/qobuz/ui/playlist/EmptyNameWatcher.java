/*
 * Keeps the rename dialog's Save button enabled only while the name field holds non-whitespace
 * text, re-checking after each edit.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import android.app.Dialog;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;

class EmptyNameWatcher implements TextWatcher {
      final PlaylistEditDialogFragment dialog;

      EmptyNameWatcher(final PlaylistEditDialogFragment dialog) {
         this.dialog = dialog;
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
         // isBlank treats empty and whitespace-only text alike, so typing "   " disables the
         // button just as clearing the field does.
         if (!org.apache.commons.lang3.StringUtils.isBlank(s.toString())) {
            dialog.dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);
            // Below Lollipop the button is also dimmed to half alpha when disabled and restored to
            // full alpha when enabled, giving a visible disabled state.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
               dialog.dialog.getButton(Dialog.BUTTON_POSITIVE).setAlpha(1f);
            }
         } else {
            dialog.dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
               dialog.dialog.getButton(Dialog.BUTTON_POSITIVE).setAlpha(0.5f);
            }
         }
      }
   }
