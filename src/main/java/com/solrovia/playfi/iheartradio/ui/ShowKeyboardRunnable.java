/*
 * When run, asks the input method manager of the focus listener's owner to show the soft keyboard
 * for that listener's edit text.
 */
package com.solrovia.playfi.iheartradio.ui;

class ShowKeyboardRunnable implements Runnable {

    final ZipCodeFocusListener focusListener;

    ShowKeyboardRunnable(ZipCodeFocusListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    public void run() {
        focusListener.owner.inputMethodManager.showSoftInput(focusListener.editText, 1);
    }
}
