/*
 * Keeps a ZoneModule's animationRunning flag in step with a transition's lifecycle. Start sets the
 * flag; end clears it and then calls handleTransitionEnd; cancel only clears it. Pause and resume
 * leave the flag as it was, so a paused transition still counts as running.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.Logger;
import com.transitionseverywhere.Transition;

class FadeChangeBoundsListener implements Transition.TransitionListener {

            /**
             * The module whose name labels each log line and whose flag these callbacks write.
             */
            final ZoneModule owner;

            FadeChangeBoundsListener(ZoneModule zoneModule) {
                owner = zoneModule;
            }

            @Override
            public void onTransitionStart(Transition transition) {
                Logger.verbose(owner.getModuleName(),"transitionFadeChangeBounds - onTransitionStart");
                owner.animationRunning = true;
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                Logger.verbose(owner.getModuleName(),"transitionFadeChangeBounds - onTransitionEnd");
                owner.animationRunning = false;
                // The flag is cleared first, so handleTransitionEnd already runs with
                // animationRunning false.
                owner.handleTransitionEnd();
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                Logger.verbose(owner.getModuleName(),"transitionFadeChangeBounds - onTransitionCancel");
                owner.animationRunning = false;
            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        }
