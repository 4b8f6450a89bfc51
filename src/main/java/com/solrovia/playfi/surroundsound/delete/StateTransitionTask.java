package com.solrovia.playfi.surroundsound.delete;

import static com.solrovia.playfi.Logger.debug;

/**
 * Runnable that handles UI updates and tasks during state transitions.
 */
class StateTransitionTask implements Runnable {

    final RearDeleteFragment owner;

    StateTransitionTask(RearDeleteFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        // Retrieve the next state in the sequence
        RearDeleteFragment.DeleteState theNextState =
                (RearDeleteFragment.DeleteState) RearDeleteFragment.nextStates.get(owner.state);
        debug(owner.tag, "State Transition [" + owner.state + "] Next State [" + theNextState + "]");

        // Check if transition is handled
        boolean handled = owner.handleTerminalState(theNextState);

        // Perform transition
        if (owner.isAdded() && !handled) {
            owner.updateForState(theNextState);
        }

        // Switch state
        owner.state = theNextState;

        // Schedule transition to the next stage
        if (RearDeleteFragment.nextStates.get(theNextState) != null) {
            // Delays are in seconds, so 3 becomes 3000 ms. Every state that has a successor needs
            // a stateDelays entry, otherwise unboxing fails.
            int delay = (Integer) RearDeleteFragment.stateDelays.get(theNextState);
            owner.handler.postDelayed(this, delay * 1000);
        }
    }

}
