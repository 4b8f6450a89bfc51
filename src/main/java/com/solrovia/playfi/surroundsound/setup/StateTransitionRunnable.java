package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.Logger;

/**
 * Moves currentState along nextStates and reposts itself after stateDelays seconds. It stops at a
 * state that has no successor.
 */
class StateTransitionRunnable implements Runnable {
    final SurroundSetupProgressFragment fragment;

    StateTransitionRunnable(SurroundSetupProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        SurroundSetupProgressFragment.SetupState nextState =
                SurroundSetupProgressFragment.nextStates.get(fragment.currentState);
        Logger.log(
                fragment.logTag,
                "State Transition [" + fragment.currentState + "] Next State [" + nextState + "]"
        );

        boolean suppress = fragment.onEnterState(nextState);

        // The UI is updated only when Ha() holds and onEnterState did not suppress it;
        // currentState advances either way.
        if (fragment.Ha() && !suppress) {
            fragment.applyStateUi(nextState, -1L, false);
        }

        fragment.currentState = nextState;

        if (SurroundSetupProgressFragment.nextStates.get(nextState) != null) {
            // Every state with a successor needs an entry in stateDelays, or unboxing fails.
            int delaySeconds = SurroundSetupProgressFragment.stateDelays.get(nextState);
            fragment.handler.postDelayed(this, delaySeconds * 1000);
        }
    }
}
