package com.solrovia.playfi.speaker.stereo;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    final StereoNameFragment fragment;

    ShowKeyboardRunnable(StereoNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Skips when getActivity() returns null at run time, because there is then no service to ask for the
        // keyboard.
        if (fragment.getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(fragment.nameEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
