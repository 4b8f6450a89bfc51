/*
 * Advances the fragment's setup state machine one step per run. It looks up the successor in
 * nextStates, lets the fragment react through onEnterState, updates the UI when allowed, and
 * reposts itself on the fragment's handler after the new state's delay from stateDelays. The chain
 * ends when the new state has no successor.
 */
package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.Logger;

class StateTransitionRunnable implements Runnable {
    final RearChannelSetupFragment2 fragment;

    StateTransitionRunnable(RearChannelSetupFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        RearChannelSetupFragment2.SetupState nextState =
                RearChannelSetupFragment2.nextStates.get(fragment.currentState);
        Logger.debug(
                fragment.logTag,
                "State Transition [" + fragment.currentState + "] Next State [" + nextState + "]"
        );

        boolean suppress = fragment.onEnterState(nextState);

        // The UI is updated only when the fragment is resumed and onEnterState did not suppress it;
        // currentState advances either way.
        if (fragment.isResumed() && !suppress) {
            fragment.applyStateUi(nextState, -1L, false);
        }

        fragment.currentState = nextState;

        // A state with no entry in nextStates is terminal, so nothing more is posted; every state
        // that has a successor needs an entry in stateDelays, because unboxing a missing delay
        // throws.
        if (RearChannelSetupFragment2.nextStates.get(nextState) != null) {
            int delaySeconds = RearChannelSetupFragment2.stateDelays.get(nextState);
            // The delay is in seconds: a value of 5 posts the next step 5000 ms later.
            fragment.handler.postDelayed(this, delaySeconds * 1000);
        }
    }
}
