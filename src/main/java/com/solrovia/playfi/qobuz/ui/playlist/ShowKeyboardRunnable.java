/*
 * Shows the soft keyboard for the name field through the input method service taken from the
 * dialog fragment's theme context. NameFieldFocusListener posts it, so it runs later from the
 * field's message queue.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {

	final NameFieldFocusListener focusListener;

	ShowKeyboardRunnable(NameFieldFocusListener focusListener) {
		this.focusListener = focusListener;
	}

	@Override
	public void run() {
		final InputMethodManager inputMethodManager = (InputMethodManager) focusListener.dialog.getThemeContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(focusListener.nameInput, InputMethodManager.SHOW_IMPLICIT);
	}

}
