/*
 * Closes the save preset dialog once its transition stops. Cancel and pause dismiss it at once,
 * while a normal end sets transitionEnded and dismisses it a second later through the fragment's
 * handler.
 */
package com.solrovia.playfi.preset.ui;

import com.transitionseverywhere.Transition;

/**
 * TransitionListener that dismisses the save preset dialog once the transition stops.
 */

class SavePresetTransitionListener implements Transition.TransitionListener {
    final SavePresetDialogFragment fragment;

    SavePresetTransitionListener(SavePresetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTransitionCancel(Transition transition) {
        fragment.dismissAfterTransition();
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        fragment.transitionEnded = true;
        // postDelayed takes milliseconds, so DismissRunnable runs 1000 ms after the end.
        fragment.handler.postDelayed(new DismissRunnable(this), 1000L);
    }

    @Override
    public void onTransitionPause(Transition transition) {
        fragment.dismissAfterTransition();
    }

    @Override
    public void onTransitionResume(Transition transition) { }

    @Override
    public void onTransitionStart(Transition transition) { }
}
